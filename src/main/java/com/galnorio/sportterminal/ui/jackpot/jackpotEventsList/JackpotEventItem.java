/*
 * Binds one jackpot list row to a pool Game read from Realm by id. Each item is either a header,
 * which shows the sport and bet type with a sport icon, or a body, which shows the game's id,
 * name, first prize, and either play-now and close time or a results status, depending on the
 * jackpot manager's current view type. The item keeps only the game id, so every bind opens a
 * Realm, queries the game fresh and closes the Realm in the finally block. The row layout holds
 * both a header and a body section, and binding toggles which one is visible.
 */
package com.galnorio.sportterminal.ui.jackpot.jackpotEventsList;

import androidx.core.content.res.ResourcesCompat;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galnorio.common.model.pool.Game;
import com.galnorio.common.model.pool.Prize;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.R;


import app.data.RealmProvider;
import app.data.DateFormatter;

import io.realm.Realm;

import java.text.NumberFormat;
import java.util.Locale;

public class JackpotEventItem {
    /**
     * Only the id is kept; the Game is looked up again on each bind, so the row reflects whatever
     * Realm holds at that moment.
     */
    private final Long m_gameId;
    private final EJackpotEventItemType m_jackpotEventItemType;
    /**
     * Decides whether a body row shows the game id; it is fixed when the item is built.
     */
    private final Boolean hasHardwareKeys;

    public JackpotEventItem(Long l_gameId, EJackpotEventItemType jackpotEventItemType, boolean hasHardwareKeys) {
        m_gameId = l_gameId;
        m_jackpotEventItemType = jackpotEventItemType;
        this.hasHardwareKeys = hasHardwareKeys;
    }

    /**
     * Picks the header icon by an exact, case-sensitive match on the sport type name; a name with
     * no matching case leaves the image view's background as it was.
     */
    private void setHeaderIcon(ConstraintLayout constraintLayout, Game pool_game) {
        Resources resources = constraintLayout.getResources();
        ImageView imageView = constraintLayout.findViewById(R.id.jackpot_item_header_icon);
        switch (pool_game.getSportTypeName()) {
            case "Soccer":
                imageView.setBackground(ResourcesCompat.getDrawable(resources, R.mipmap.soccer, null));
                break;
            case "Tennis":
                imageView.setBackground(ResourcesCompat.getDrawable(resources, R.mipmap.tennis, null));
                break;
            case "Baseball":
                imageView.setBackground(ResourcesCompat.getDrawable(resources, R.mipmap.baseball, null));
                break;
            case "Basketball":
                imageView.setBackground(ResourcesCompat.getDrawable(resources, R.mipmap.basket_ball, null));
                break;
            case "Motor sport":
                imageView.setBackground(ResourcesCompat.getDrawable(resources, R.mipmap.motor_sport, null));
                break;
            case "IceHokey":
                imageView.setBackground(ResourcesCompat.getDrawable(resources, R.mipmap.ice_hockey, null));
                break;
            case "Snooker":
                imageView.setBackground(ResourcesCompat.getDrawable(resources, R.mipmap.snooker, null));
                break;
            case "Badminton":
                imageView.setBackground(ResourcesCompat.getDrawable(resources, R.mipmap.badminton, null));
                break;
            case "F1":
                imageView.setBackground(ResourcesCompat.getDrawable(resources, R.mipmap.f_one, null));
                break;
            case "Golf":
                imageView.setBackground(ResourcesCompat.getDrawable(resources, R.mipmap.golf, null));
                break;
            case "Bowls":
                imageView.setBackground(ResourcesCompat.getDrawable(resources, R.mipmap.bowls, null));
                break;
            case "Rugby":
                imageView.setBackground(ResourcesCompat.getDrawable(resources, R.mipmap.rugby, null));
                break;
            case "Football":
                imageView.setBackground(ResourcesCompat.getDrawable(resources, R.mipmap.football, null));
                break;
            case "Volleyball":
                imageView.setBackground(ResourcesCompat.getDrawable(resources, R.mipmap.volleyball, null));
                break;
            case "Boxing":
                imageView.setBackground(ResourcesCompat.getDrawable(resources, R.mipmap.boxing, null));
                break;
        }
    }

    /**
     * Expects a view inflated from the row layout, since it finds the header, body and text views
     * by id. When no Realm is available or no game matches the id, it returns without touching the
     * views.
     */
    public void configureCellView(ConstraintLayout constraintLayout) {
        Realm realm = null;

        try {
            realm = RealmProvider.getInstance().openRealm();

            if (realm == null) {
                return;
            }

            // Querying the "id" field with findFirst gives null rather than an error when no game
            // has that id.
            Game pool_game = realm.where(Game.class).equalTo("id", m_gameId).findFirst();

            if (pool_game == null) {
                return;
            }

            ConstraintLayout headerConstraintLayout = constraintLayout.findViewById(R.id.jackpot_item_header);
            ConstraintLayout bodyConstraintLayout = constraintLayout.findViewById(R.id.jackpot_item_body);

            switch (m_jackpotEventItemType) {

                case header:
                    // Header and body share one layout, so each branch shows its own section and
                    // hides the other; without this a recycled view would keep the previous row's
                    // section.
                    headerConstraintLayout.setVisibility(View.VISIBLE);
                    bodyConstraintLayout.setVisibility(View.GONE);

                    TextView jackpotHeaderTitle = constraintLayout.findViewById(R.id.jackpot_header_item_title);
                    // For example sport "Soccer" and bet type "Win" give the title "Soccer - Win".
                    jackpotHeaderTitle.setText(String.format("%s - %s", pool_game.getSportTypeName(), pool_game.getBetTypeName()));

                    setHeaderIcon(constraintLayout, pool_game);
                    break;

                case body:
                    headerConstraintLayout.setVisibility(View.GONE);
                    bodyConstraintLayout.setVisibility(View.VISIBLE);

                    // The US locale fixes the grouping separator to a comma whatever the device
                    // locale, so 12500 formats as "12,500".
                    NumberFormat decimalFormat = NumberFormat.getInstance(Locale.US);

                    TextView jackpotId = constraintLayout.findViewById(R.id.jackpot_item_id);
                    TextView jackpotName = constraintLayout.findViewById(R.id.jackpot_item_name);
                    TextView jackpotAmount = constraintLayout.findViewById(R.id.jackpot_item_amount);
                    TextView jackpotPlayNow = constraintLayout.findViewById(R.id.jackpot_item_play_now);
                    TextView jackpotEndTime = constraintLayout.findViewById(R.id.jackpot_item_end_time);

                    // The item id is shown only when hardware keys are available
                    if (hasHardwareKeys) {
                        jackpotId.setVisibility(View.VISIBLE);
                    } else {
                        jackpotId.setVisibility(View.GONE);
                    }

                    jackpotId.setText(String.valueOf(pool_game.getId()));
                    jackpotName.setText(pool_game.getName());

                    // Only the first prize is shown. With no prizes, or a null first prize, the
                    // amount is left empty.
                    jackpotAmount.setText("");
                    if (pool_game.getPrizes() != null && !pool_game.getPrizes().isEmpty()) {
                        Prize prize = pool_game.getPrizes().get(0);
                        if (prize != null) {
                            // With currency code "EUR" and a current prize of 12500 this shows
                            // "EUR 12,500".
                            jackpotAmount.setText(String.format("%s %s", pool_game.getCurrencyCode(), decimalFormat.format(prize.getCurrentPrize())));
                        }
                    }

                    // The view type is read from the manager at bind time, so rows rebuilt after a
                    // mode change pick up the new labels.
                    if (GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools) {
                        jackpotPlayNow.setText(constraintLayout.getContext().getString(R.string.play_now));
                        jackpotEndTime.setText(DateFormatter.formatDate(pool_game.getCloseDate()));
                    } else {
                        // The status view is only made visible in results mode; in pools mode its
                        // visibility is left as the layout or an earlier bind set it.
                        TextView jackpotStatus = constraintLayout.findViewById(R.id.jackpot_item_status);

                        jackpotStatus.setVisibility(View.VISIBLE);
                        // A game with no settle date counts as in progress, and one with any
                        // settle date as completed.
                        if (pool_game.getSettleDate() == null) {
                            jackpotStatus.setText(constraintLayout.getContext().getString(R.string.in_progress));
                        } else {
                            jackpotStatus.setText(constraintLayout.getContext().getString(R.string.completed));
                        }

                        jackpotPlayNow.setText(constraintLayout.getContext().getString(R.string.view_results));
                        // With a close_time label of "Close time" this shows "Close time: "
                        // followed by the formatted close date.
                        jackpotEndTime.setText(String.format("%s: %s",
                                constraintLayout.getContext().getString(R.string.close_time),
                                DateFormatter.formatDate(pool_game.getCloseDate()))
                        );
                    }

                    break;
            }

        } catch (Exception e) {
        } finally {
            // Runs on every path, including the early returns, so each Realm opened here is handed
            // back to the provider.
            RealmProvider.closeRealm(realm);
        }
    }

    public EJackpotEventItemType getJackpotEventItemType() {
        return m_jackpotEventItemType;
    }

    public Long getPoolGameId() {
        return m_gameId;
    }

    /**
     * Header items title a group of games; body items stand for one game each.
     */
    public enum EJackpotEventItemType {
        header,
        body,
    }
}
