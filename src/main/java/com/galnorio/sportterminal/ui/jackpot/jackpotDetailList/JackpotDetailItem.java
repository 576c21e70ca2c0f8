/*
 * Models one row of the jackpot detail list, either a pool event or a section header, and draws it
 * into a row view supplied by the adapter. For an event row it looks the event up by id in
 * BettingConfig's current game, fills the id, time, league and team texts, then rebuilds the odds
 * grid. Odds are grouped into columns by orderCol and stacked by orderRow, each showing an
 * optional shortcut key, the odd name and its price. Chosen odds are highlighted from
 * GSportJackpotManager's selected odds, and clickable views carry this item as their tag so one
 * shared listener can tell which row was tapped.
 */
package com.galnorio.sportterminal.ui.jackpot.jackpotDetailList;

import androidx.core.content.res.ResourcesCompat;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.data.DateFormatter;

import com.galnorio.common.model.pool.Game;
import com.galnorio.common.model.pool.PoolEvent;
import com.galnorio.common.model.pool.PoolOdd;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.util.CommonUtils;


import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Map;

import config.BettingConfig;

public class JackpotDetailItem {
    public enum EType {
        item,
        header,
        headerReserve
    }

    /**
     * Fixed per item; configureCellView uses it to draw the row either as an event or as one of
     * the two header kinds.
     */
    private final EType m_itemType;
    /**
     * Looked up among the current game's events; the adapter also compares it with the selected
     * item's id to highlight the row.
     */
    private final Long m_poolEventId;
    /**
     * When true, each odd gets a shortcut key view in front of its name.
     */
    private boolean showShortcutBtn;

    public JackpotDetailItem(Long poolEventId, EType anItemType, boolean showShortcutBtn) {
        m_itemType = anItemType;
        m_poolEventId = poolEventId;

        this.showShortcutBtn = showShortcutBtn;
    }

    public void configureCellView(LinearLayout customLayout, View.OnClickListener buttonJackpotOddItemListener) {
        // The row layout holds both the section title and the item block; visibility is set on
        // every call because a recycled row may have shown the other kind.
        if (m_itemType == EType.item) {
            customLayout.findViewById(R.id.jackpot_detail_section_title).setVisibility(View.GONE);
            customLayout.findViewById(R.id.jackpot_detail_item).setVisibility(View.VISIBLE);

            PoolEvent poolEvent = null;
            Game selectedGame = BettingConfig.instance.currentGame;
            // With no current game or no event with this id, none of the texts below are set and
            // the row keeps what it showed before.
            if(selectedGame != null) poolEvent = selectedGame.getEvents().where().equalTo("id", m_poolEventId).findFirst();
            if(poolEvent != null) {
                TextView textView = customLayout.findViewById(R.id.jackpot_detail_item_id);
                textView.setText(String.valueOf(poolEvent.getShowOrder()));

                textView = customLayout.findViewById(R.id.jackpot_detail_item_end_time);
                textView.setText(DateFormatter.format(poolEvent.getEventDate()));

                textView = customLayout.findViewById(R.id.jackpot_detail_item_league);
                textView.setText(poolEvent.getLeagueName());

                textView = customLayout.findViewById(R.id.jackpot_detail_item_teams);
                textView.setText(String.format("%s vs %s", poolEvent.getHomeTeamName(), poolEvent.getAwayTeamName()));

                createPoolEventOddsLayout(customLayout, buttonJackpotOddItemListener, poolEvent);
            }
        } else {
            // Headers also hide the status indicator, which is otherwise shown only for events
            // with status id 3.
            customLayout.findViewById(R.id.event_item_status).setVisibility(View.GONE);
            customLayout.findViewById(R.id.jackpot_detail_section_title).setVisibility(View.VISIBLE);
            customLayout.findViewById(R.id.jackpot_detail_item).setVisibility(View.GONE);

            // Set title of section
            if (m_itemType == EType.header && BettingConfig.instance.currentGame != null) {
                TextView textView = customLayout.findViewById(R.id.jackpot_detail_section_title);
                textView.setText(String.format("%s %s", customLayout.getContext().getString(R.string.closes_on), DateFormatter.format(BettingConfig.instance.currentGame.getCloseDate())));
            } else if (m_itemType == EType.headerReserve) {
                TextView textView = customLayout.findViewById(R.id.jackpot_detail_section_title);
                textView.setText(customLayout.getContext().getString(R.string.reserved_games));
            }
        }
    }

    private void createPoolEventOddsLayout(final LinearLayout customLayout, View.OnClickListener buttonJackpotOddItemListener, PoolEvent poolEvent) {
        // The body is emptied first so that rebinding a recycled row rebuilds the grid instead of
        // appending a second one.
        LinearLayout body = customLayout.findViewById(R.id.jackpot_detail_body_item);
        ConstraintLayout outsideLayout= customLayout.findViewById(R.id.jackpot_detail_item);
        body.removeAllViews();
        // An event with status id 3 shows the status indicator, is drawn at 40% opacity and,
        // further down, gets no click listeners on its odds.
        if(poolEvent.getEventStatusId() != 3L) {
            customLayout.findViewById(R.id.event_item_status).setVisibility(View.GONE);
            outsideLayout.setAlpha(1);
        } else {
            customLayout.findViewById(R.id.event_item_status).setVisibility(View.VISIBLE);
            outsideLayout.setAlpha(0.4f);
        }

        // The column count is the highest orderCol among the odds. An event with no odds is left
        // with an empty body.
        Number maxCol = poolEvent.getOdds().where().max("orderCol");
        if (maxCol == null) return;
        // Each column gets weight 1/colNumber, so with odds in columns 1 and 2 each column takes
        // half of the body's width.
        int colNumber = maxCol.intValue();

        // Layout 1 pour les 1-2 ...
        LinearLayout.LayoutParams linearLayoutParamsStretch = new LinearLayout.LayoutParams(0,  LinearLayout.LayoutParams.WRAP_CONTENT, 1f/colNumber);
        // Each of these parameter objects is shared by every view of its kind in the grid, so
        // changing one changes them all.
        linearLayoutParamsStretch.setMargins(10,0,10,5);
        linearLayoutParamsStretch.gravity = Gravity.CENTER_HORIZONTAL;


        LinearLayout.LayoutParams linearLayoutParamsOddRow = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        linearLayoutParamsOddRow.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayoutParamsOddRow.setMargins(0, 4, 0, 5);

        LinearLayout.LayoutParams linearLayoutParamsEqual = new LinearLayout.LayoutParams(0,  LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        linearLayoutParamsEqual.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams linearLayoutParamsKeyCode = new LinearLayout.LayoutParams(
                (int) customLayout.getResources().getDimension(R.dimen.odd_options_key_code_width),
                (int) customLayout.getResources().getDimension(R.dimen.odd_options_key_code_height) );
        linearLayoutParamsKeyCode.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams linearLayoutParamsNameWidth = new LinearLayout.LayoutParams(
                0,
                (int) customLayout.getResources().getDimension(R.dimen.odd_options_key_code_height),
                1f);
        linearLayoutParamsNameWidth.setMarginStart(5);
        linearLayoutParamsNameWidth.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams linearLayoutParamsAmountWidth = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) customLayout.getResources().getDimension(R.dimen.odd_options_key_code_height) );
        linearLayoutParamsAmountWidth.setMarginStart(2);
        linearLayoutParamsAmountWidth.gravity = Gravity.CENTER_VERTICAL;

        // Create layout column
        LinearLayout newLayoutColumnLayout = new LinearLayout(customLayout.getContext());
        newLayoutColumnLayout.setOrientation(LinearLayout.VERTICAL);
        newLayoutColumnLayout.setLayoutParams(linearLayoutParamsStretch);

        // Boucle sur les séléctions
        RealmResults<PoolOdd> odds = poolEvent.getOdds().where().sort(new String[]{"orderCol", "orderRow"}, new Sort[]{Sort.ASCENDING, Sort.ASCENDING}).findAll();
        // Starts at 1 to match the column created above; if the first odd's orderCol is not 1,
        // that empty column is added to the body ahead of the odd's own column.
        int currentCol = 1;
        for (int y = 0; y < odds.size(); y++) {
            PoolOdd oddItem = odds.get(y);

            // Nouvelle col
            if (oddItem.getOrderCol() != currentCol) {
                // A finished column is attached only when an odd from the next column appears; the
                // last column is attached after the loop.
                body.addView(newLayoutColumnLayout);
                currentCol = oddItem.getOrderCol();
                newLayoutColumnLayout = new LinearLayout(customLayout.getContext());
                newLayoutColumnLayout.setOrientation(LinearLayout.VERTICAL);
                newLayoutColumnLayout.setLayoutParams(linearLayoutParamsStretch);
            }

            // Layout tout le cadre de l'item
            LinearLayout newLayoutRow = new LinearLayout(customLayout.getContext());
            newLayoutRow.setOrientation(LinearLayout.HORIZONTAL);
            newLayoutRow.setLayoutParams(linearLayoutParamsOddRow);
            newLayoutColumnLayout.addView(newLayoutRow);

            // Item prix
            LinearLayout oddItemLayout = new LinearLayout(customLayout.getContext());
            oddItemLayout.setOrientation(LinearLayout.HORIZONTAL);
            oddItemLayout.setLayoutParams(linearLayoutParamsEqual);
            // Tagged with the odd id, so each odd's layout can be found by tag within the row.
            oddItemLayout.setTag("jackpotOddViewLayout" + oddItem.getId());

            // Nom de l'option
            TextView selectionNameView = new TextView(customLayout.getContext());
            // Every name view in the grid gets this same id.
            selectionNameView.setId(R.id.jackpot_detail_odd_name);
            selectionNameView.setText(oddItem.getDisplayName());
            selectionNameView.setTextColor(Color.WHITE);
            selectionNameView.setGravity(Gravity.CENTER);
            selectionNameView.setMaxLines(1);
            selectionNameView.setEllipsize(TextUtils.TruncateAt.END);

            // Prix
            TextView priceView = new TextView(customLayout.getContext());
            // A missing price shows "*", a price of exactly 100 shows "100" with no decimals, and
            // any other value goes through CommonUtils' odd formatting.
            if (oddItem.getPrice() == null) {
                priceView.setText("*");
            } else if (oddItem.getPrice().floatValue() == 100.0) {
                priceView.setText("100");
            } else {
                priceView.setText(CommonUtils.getDecimalFormattedOddNumber(oddItem.getPrice().toString()));
            }
            priceView.setTextColor(ResourcesCompat.getColor(customLayout.getResources(), R.color.yellow, null));
            priceView.setLayoutParams(linearLayoutParamsAmountWidth);
            priceView.setGravity(Gravity.CENTER);
            priceView.setPadding(5, 0, 5, 0);

            // Selected odds are keyed first by the event's getEventId value, not the pool event
            // id, and then by odd name; a match paints the name and price light grey with black
            // name text.
            LongSparseArray<Map<String, String>> selectedJackpotOdds = GSportJackpotManager.getInstance().getSelectedJackpotOdds();
            if (selectedJackpotOdds.get(poolEvent.getEventId()) != null
                    && selectedJackpotOdds.get(poolEvent.getEventId()).containsKey(oddItem.getName())) {
                selectionNameView.setBackground(ResourcesCompat.getDrawable(customLayout.getResources(), R.drawable.light_grey_bg_rectangle, null));
                selectionNameView.setTextColor(Color.BLACK);
                priceView.setBackground(ResourcesCompat.getDrawable(customLayout.getResources(), R.drawable.light_grey_bg_rectangle, null));
            } else {
                selectionNameView.setBackground(ResourcesCompat.getDrawable(customLayout.getResources(), R.drawable.dark_grey_background_rectangle, null));
                selectionNameView.setTextColor(Color.WHITE);
                priceView.setBackground(ResourcesCompat.getDrawable(customLayout.getResources(), R.drawable.dark_grey_background_rectangle, null));
            }

            // Add click action
            if (buttonJackpotOddItemListener != null && poolEvent.getEventStatusId() != 3L) {
                // The item itself is set as the tag so the shared listener can get from the tapped
                // view back to this row; no listener is set when none was given or the event has
                // status id 3.
                selectionNameView.setOnClickListener(buttonJackpotOddItemListener);
                selectionNameView.setTag(this);
            }

            if(showShortcutBtn) {
                // Add shortcut key
                TextView keyCodeView = new TextView(customLayout.getContext());
                keyCodeView.setBackground(ResourcesCompat.getDrawable(customLayout.getResources(), R.drawable.blue_background_item, null));
                keyCodeView.setTextColor(Color.WHITE);
                // A null or empty shortcut shows "-", so the key box is still drawn.
                if (oddItem.getShortcut() == null || oddItem.getShortcut().isEmpty()) {
                    keyCodeView.setText("-");
                } else {
                    keyCodeView.setText(oddItem.getShortcut());
                }
                keyCodeView.setLayoutParams(linearLayoutParamsKeyCode);
                keyCodeView.setGravity(Gravity.CENTER);

                // Add click action
                if (buttonJackpotOddItemListener != null && poolEvent.getEventStatusId() != 3L) {
                    keyCodeView.setOnClickListener(buttonJackpotOddItemListener);
                    keyCodeView.setTag(this);
                }

                // Children are added in the order key, name, price, so the shortcut key sits left
                // of the name when shown.
                oddItemLayout.addView(keyCodeView, linearLayoutParamsKeyCode);
            }

            // Add name view
            oddItemLayout.addView(selectionNameView, linearLayoutParamsNameWidth);

            // Add price
            oddItemLayout.addView(priceView, linearLayoutParamsAmountWidth);

            newLayoutRow.addView(oddItemLayout);
        }

        // Attaches the last column, which the loop itself never adds.
        body.addView(newLayoutColumnLayout);
    }

    public Long getPoolEventId() {
        return m_poolEventId;
    }

    public EType getItemType() {
        return m_itemType;
    }
}
