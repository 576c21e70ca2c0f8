/*
 * Describes one row of a bet's odd options and builds its views into a recycled cell. A header row
 * shows the bet name, while a body row shows an optional line cell plus one subcell per (odd name,
 * line) pair. Each subcell's odd is looked up among the bet's odds by the "n" and "l" fields.
 * Subcells are tagged "oddViewLayout" plus their pair index, and the adapter finds them by that
 * tag to highlight a selection. Clickable views carry the item itself as their tag, so a click
 * handler can recover the row. For French or Chinese display, names come from string resources
 * when one exists.
 */
package com.galnorio.sportterminal.ui.sport.sportEventsList.oddOptions;

import androidx.core.content.res.ResourcesCompat;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnorio.common.Consts;
import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Odd;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.customviews.BoundedLinearLayout;
import com.galnorio.sportterminal.util.CommonUtils;


import app.data.TerminalSession;

import java.util.List;

public class SportEventOddOptionsItem {

    /**
     * Each pair's first value is the odd name and its second the line; a null or empty line means
     * the odd whose "l" is null.
     */
    private final List<Pair<String, String>> m_oddNameLinePairList;
    private final Bt m_bet;
    private final String m_eventId;
    /**
     * Text for a leading line cell; when null, no line cell is added.
     */
    private final String m_oddLine;
    private final boolean m_isHeader;


    public SportEventOddOptionsItem(Bt bet, List<Pair<String, String>> oddNameLinePairList, String eventId,
                                    String line, boolean isHeader) {
        m_bet = bet;
        m_oddNameLinePairList = oddNameLinePairList;
        m_eventId = eventId;
        m_isHeader = isHeader;
        m_oddLine = line;
    }

    /**
     * Hides the header and clears the body first, because cells are recycled and would otherwise
     * keep old subcells.
     */
    private void configureBodyCellView(boolean canShowShortcuts, LinearLayout linearLayout, View.OnClickListener oddOptionItemListener) {
        linearLayout.findViewById(R.id.event_odd_options_item_header).setVisibility(View.GONE);

        LinearLayout  bodyLayout = (LinearLayout) linearLayout.findViewById(R.id.event_odd_options_item_body);
        bodyLayout.setVisibility(View.VISIBLE);
        bodyLayout.removeAllViews();

        LinearLayout.LayoutParams subcellLayoutParams;
        if(m_oddLine != null){

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) linearLayout.getResources().getDimension(R.dimen.odd_options_line_width),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;

            TextView line = new TextView(linearLayout.getContext());
            line.setMinimumHeight((int) linearLayout.getResources().getDimension(R.dimen.option_custom_height));

            line.setBackground(ResourcesCompat.getDrawable(linearLayout.getResources(), R.drawable.line_highlighted_backg, null));
            line.setTextColor(Color.WHITE);
            line.setPadding(10,0,5,0);

            line.setLayoutParams(layoutParams);
            line.setGravity(Gravity.CENTER);

            // The line cell carries the item as its tag, but no listener is set on it.
            line.setTag(this);
            line.setText(m_oddLine);

            bodyLayout.addView(line);
        }
        // Column weights keep rows aligned to thirds. With two pairs there are three 0.5 cells
        // (first, spacer, second); with one pair there are three 0.5 cells (pair, two spacers);
        // with three pairs there are three 0.33 cells. With four or more pairs, each gets an equal
        // 0.5 share.
        switch (m_oddNameLinePairList.size()) {
            case 2: {
                subcellLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
                subcellLayoutParams.setMargins(3, 0, 3 , 0);
                subcellLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                break;
            }
            case 3: {
                subcellLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.33f);
                subcellLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                subcellLayoutParams.setMargins(3, 0, 3 , 0);
                break;
            }
            default: {
                subcellLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
                subcellLayoutParams.setMargins(3, 0, 3 , 0);
                subcellLayoutParams.gravity = Gravity.CENTER;
                break;
            }
        }

        // Shared by all odd boxes; weight 1 lets the box fill what the shortcut label leaves in
        // its subcell.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        linearLayoutParams.setMarginEnd(7);
        linearLayoutParams.setMarginStart(3);
        linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams oddNameLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) linearLayout.getResources().getDimension(R.dimen.option_custom_height));
        oddNameLayoutParams.setMarginStart(5);
        oddNameLayoutParams.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams oddNameTextParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        oddNameTextParams.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams oddValueParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) linearLayout.getResources().getDimension(R.dimen.option_custom_height));
        oddValueParams.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams notAvailableParams = new LinearLayout.LayoutParams(0,
                (int) linearLayout.getResources().getDimension(R.dimen.option_custom_height), 1.0f);
        notAvailableParams.gravity = Gravity.CENTER_VERTICAL;

        for (int i = 0; i < m_oddNameLinePairList.size(); ++i) {

            LinearLayout subcellLayout = new LinearLayout(linearLayout.getContext());
            // The tag uses the pair index even when earlier odds were skipped, so tag numbers can
            // have gaps.
            subcellLayout.setTag("oddViewLayout"+i);
            subcellLayout.setOrientation(LinearLayout.HORIZONTAL);

            subcellLayout.setLayoutParams(subcellLayoutParams);
            subcellLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            TextView oddName = new TextView(linearLayout.getContext());
            oddName.setBackground(ResourcesCompat.getDrawable(linearLayout.getResources(), R.drawable.blue_background_item, null));
            oddName.setTextColor(Color.WHITE);
            oddName.setPadding(7, 0, 7,0);

            Odd odd;
            // A non-empty line must match "l" exactly; otherwise only odds with a null "l" are
            // matched.
            if(m_oddNameLinePairList.get(i).second != null && !m_oddNameLinePairList.get(i).second.isEmpty()){
                odd = m_bet.getOdds().where().
                        equalTo("n", m_oddNameLinePairList.get(i).first).
                        and().equalTo("l",m_oddNameLinePairList.get(i).second).findFirst();
            }else{
                odd = m_bet.getOdds().where().
                        equalTo("n", m_oddNameLinePairList.get(i).first).
                        and().isNull("l").findFirst();
            }

            // An odd that is not found gets no subcell and none of its index's spacers.
            if( odd == null )
                continue;
            if (odd.getShortcut() != null) {
                oddName.setText(odd.getShortcut().trim());
            }

            oddName.setLayoutParams(oddNameLayoutParams);
            oddName.setGravity(Gravity.CENTER);

            BoundedLinearLayout subLinearLayout = new BoundedLinearLayout(linearLayout.getContext());
            subLinearLayout.setLayoutParams(linearLayoutParams);
            subLinearLayout.setPadding(5,0,0,0);
            subLinearLayout.setBoundedWidth(300);

            // Odd boxes get the listener only when one is supplied and neither the odd nor the bet
            // has status 2; those cells render "N/A" instead.
            if(oddOptionItemListener != null && odd.getStatus() != 2 && m_bet.getStatus() != 2) {
                subLinearLayout.setOnClickListener(oddOptionItemListener);
                subLinearLayout.setTag(this);
                oddName.setOnClickListener(oddOptionItemListener);
                oddName.setTag(this);
            }

            if(odd.getStatus() != 2 && m_bet.getStatus() != 2){
                TextView oddText = new TextView(linearLayout.getContext());

                 /*
                    Check available language
                 */
                String text;
                // The resource name is "od" plus the odd name, with the first six invalid resource
                // characters replaced by "_". For example, name X gives "odX". A missing resource
                // (id 0) falls back to the raw name.
                if(TerminalSession.getInstance().displayLanguage.compareTo("français") == 0 || TerminalSession.getInstance().displayLanguage.compareTo("中文") == 0){
                    String labeOddName = "od"+m_oddNameLinePairList.get(i).first;
                    String[] invalidChars = Consts.INVALID_RESOURCE_CHARS;
                    // Assumes Consts.INVALID_RESOURCE_CHARS has at least six entries.
                    for (int j = 0; j < 6; j++) {
                        labeOddName = labeOddName.replace(invalidChars[j], "_");
                    }
                    int stringId = linearLayout.getResources().getIdentifier(labeOddName,"string", linearLayout.getContext().getPackageName());
                    if(stringId == 0){
                        text = m_oddNameLinePairList.get(i).first;
                    }else {
                        text = linearLayout.getContext().getString(stringId);
                    }
                }else{
                    text = m_oddNameLinePairList.get(i).first;
                }

                oddText.setText(text);
                oddText.setTextColor(Color.WHITE);
                oddText.setLayoutParams(oddNameTextParams);
                oddText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                oddText.setMaxLines(2);

                oddText.setEllipsize(TextUtils.TruncateAt.END);
                oddText.setPadding(7, 0, 5,0);

                TextView oddValue = new TextView(linearLayout.getContext());
                // No price shows "*"; exactly "100.00" shows "100"; any other price goes through
                // the decimal formatter.
                if (odd.getPrice() == null) {
                    oddValue.setText("*");
                } else {
                    if (odd.getPrice().compareTo("100.00") == 0) {
                        oddValue.setText("100");
                    } else {
                        oddValue.setText(CommonUtils.getDecimalFormattedOddNumber(odd.getPrice()));
                    }
                }
                oddValue.setTextColor(ResourcesCompat.getColor(linearLayout.getResources(), R.color.yellow, null));
                oddValue.setLayoutParams(oddValueParams);
                oddValue.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                oddValue.setPadding(5, 0, 7,0);

                // Name is child 0 and price child 1, the order the adapter's highlight expects.
                subLinearLayout.addView(oddText);
                subLinearLayout.addView(oddValue);

                subLinearLayout.setBackground(ResourcesCompat.getDrawable(linearLayout.getResources(), R.drawable.dark_grey_background_rectangle, null));
            } else{
                // Unavailable odds show a single centred "N/A" on a red background, with no name
                // or price.
                TextView oddValue = new TextView(linearLayout.getContext());

                oddValue.setGravity(Gravity.CENTER);
                oddValue.setText("N/A");
                oddValue.setTextColor(Color.WHITE);
                oddValue.setLayoutParams(notAvailableParams);

                subLinearLayout.addView(oddValue);

                subLinearLayout.setBackground(ResourcesCompat.getDrawable(linearLayout.getResources(), R.drawable.red_background_button, null));
            }

            // Adding the shortcut first shifts the odd box to index 1, which is why the adapter
            // checks canShowShortcuts.
            if(canShowShortcuts) {
                subcellLayout.addView(oddName);
            }
            subcellLayout.addView(subLinearLayout);

            // With two pairs, an empty spacer goes before the second subcell, giving first, gap,
            // second.
            if(i == 1 && m_oddNameLinePairList.size() == 2){

                LinearLayout iconLayout = new LinearLayout(linearLayout.getContext());
                iconLayout.setLayoutParams(subcellLayoutParams);

                bodyLayout.addView(iconLayout);
            }

            bodyLayout.addView(subcellLayout);

            // With one pair, two empty spacers follow it, so it takes one third of the row.
            if(i == 0 && m_oddNameLinePairList.size() == 1){
                LinearLayout iconLayout = new LinearLayout(linearLayout.getContext());
                iconLayout.setLayoutParams(subcellLayoutParams);

                bodyLayout.addView(iconLayout);

                LinearLayout iconLayout1 = new LinearLayout(linearLayout.getContext());
                iconLayout1.setLayoutParams(subcellLayoutParams);

                bodyLayout.addView(iconLayout1);
            }
        }
    }

    /**
     * Hides the body and shows the header with the bet name. For French or Chinese display, the
     * name comes from string resource "bt" plus the bet id, falling back to the bet's own name.
     */
    private void configureHeaderCellView(LinearLayout linearLayout) {
        // Configure cell layout
        linearLayout.findViewById(R.id.event_odd_options_item_body).setVisibility(View.GONE);
        linearLayout.findViewById(R.id.event_odd_options_item_header).setVisibility(View.VISIBLE);
        TextView betName = linearLayout.findViewById(R.id.event_odd_options_item_bet_name);

        String text;

        /*
            Check available language
         */
        if(TerminalSession.getInstance().displayLanguage.compareTo("français") == 0 || TerminalSession.getInstance().displayLanguage.compareTo("中文") == 0){
            String labeBetName = "bt"+m_bet.getId();
            int stringId = linearLayout.getResources().getIdentifier(labeBetName,"string", linearLayout.getContext().getPackageName());
            if(stringId == 0){
                text = m_bet.getName();
            }else {
                text = linearLayout.getContext().getString(stringId);
            }
        }else{
            text = m_bet.getName();
        }
        betName.setText(text);
    }

    /**
     * Chooses header or body building from the flag fixed at construction.
     */
    public void configureCellView(boolean canShowShortcuts, LinearLayout linearLayout, View.OnClickListener oddOptionItemListener) {
        if (m_isHeader) {
            configureHeaderCellView(linearLayout);
        } else {
            configureBodyCellView(canShowShortcuts, linearLayout, oddOptionItemListener);
        }
    }

    public Bt getBet() {
        return m_bet;
    }

    public String getEventId(){
        return m_eventId;
    }

    public List<Pair<String, String>> getOddNameLinePairs() {
        return m_oddNameLinePairList;
    }

    /**
     * Returns an empty string instead of null when the row has no line.
     */
    public String getOddsLine(){
        return m_oddLine == null ? "" : m_oddLine;
    }
}
