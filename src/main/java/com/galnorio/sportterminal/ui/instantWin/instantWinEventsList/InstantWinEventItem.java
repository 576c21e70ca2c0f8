/*
 * Holds the id of one instant-win game and fills a list row with that game's details.
 * configureCellView looks up the FastGame in Realm by id and closes the Realm. It then writes the
 * id, name, type label, price with currency code and a play-now label into the row's text views. A
 * null view, context, provider, id or game, or any exception, leaves the row as it was.
 */
package com.galnorio.sportterminal.ui.instantWin.instantWinEventsList;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.data.RealmProvider;

import com.galnorio.common.model.instantWin.FastGame;
import com.galnorio.sportterminal.R;

import io.realm.Realm;

import java.text.Format;
import java.text.NumberFormat;
import java.util.Locale;

public class InstantWinEventItem {
    private final Long m_fastGameId;
    private final Boolean hasHardwareKeys;

    public InstantWinEventItem(Long gameId, boolean hasHardwareKeys) {
        m_fastGameId = gameId;
        this.hasHardwareKeys = hasHardwareKeys;
    }

    public void configureCellView(ConstraintLayout view) {
        if (view == null)
            return;
        Context context = view.getContext();
        if (context == null)
            return;

        Realm realm = null;
        FastGame game = null;

        try {
            RealmProvider provider = RealmProvider.getInstance();
            if (provider == null) return;
            realm = provider.getRealm();
            if (m_fastGameId != null) {
                game = realm.where(FastGame.class).equalTo("id", m_fastGameId).findFirst();
                if (game != null) {
                    // An unmanaged copy is needed because managed Realm objects become invalid
                    // once the finally block closes the Realm.
                    game = realm.copyFromRealm(game);
                }
            }
        } catch (Exception ignored) {
        } finally {
            // The close runs even when the query throws, and the guard avoids closing an instance
            // that is already closed.
            if (realm != null && !realm.isClosed()) {
                realm.close();
            }
        }

        if (game == null)
            return;
        try {
            ConstraintLayout instantWinItem = view.findViewById(R.id.instant_win_item);
            TextView instantWinItemID = view.findViewById(R.id.instant_win_item_id);
            TextView instantWinItemName = view.findViewById(R.id.instant_win_item_name);
            TextView instantWinItemType = view.findViewById(R.id.instant_win_item_type);
            TextView instantWinItemAmount = view.findViewById(R.id.instant_win_item_amount);
            TextView instantWinItemPlayNow = view.findViewById(R.id.instant_win_item_play_now);


            // If any expected child view is absent, nothing is written rather than filling the row
            // partly.
            if (instantWinItemID == null || instantWinItemName == null || instantWinItemType == null || instantWinItemAmount == null || instantWinItemPlayNow == null)
                return;

            Format format = NumberFormat.getInstance(Locale.US);

            instantWinItemID.setVisibility(View.VISIBLE);
            instantWinItemID.setText(String.valueOf(game.getId()));

            instantWinItemName.setText(game.getName());
            // Type id 1 shows the numbers label; every other type id shows the images label.
            instantWinItemType.setText((game.getTypeId() == 1) ? context.getString(R.string.numbers) : context.getString(R.string.images));
            // With currency code EUR and ticket price 1234.5 this gives "EUR 1,234.5"; the US
            // locale fixes comma grouping and a dot decimal on every device.
            instantWinItemAmount.setText(String.format("%s %s", game.getCurrencyCode(), format.format(game.getTicketPrice())));

            instantWinItemPlayNow.setText(context.getString(R.string.play_now));

        } catch (Exception ignored) {
        }
    }

    public Long getInstantWinGameId (){
        return m_fastGameId;
    }
}
