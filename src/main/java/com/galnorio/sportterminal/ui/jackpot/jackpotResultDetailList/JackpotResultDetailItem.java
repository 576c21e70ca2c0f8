/*
 * Wraps one PoolEvent and writes its show order, formatted event date, league, "home vs away"
 * teams, full-time score and winner odd into a row's text views. The adapter calls
 * configureCellView for every row it shows, and each call overwrites every field, so a recycled
 * row shows no stale values.
 */
package com.galnorio.sportterminal.ui.jackpot.jackpotResultDetailList;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnorio.common.model.pool.PoolEvent;
import com.galnorio.sportterminal.R;

import app.data.DateFormatter;

/**
 * A class that represents a (single, scrollable) JackpotResultDetailItem component.
 */
public class JackpotResultDetailItem {

    private final PoolEvent m_poolEvent;

    public JackpotResultDetailItem(PoolEvent poolEvent) {
        m_poolEvent = poolEvent;
    }

    /**
     * For show order 3 the id field reads "#3", and home "Lions" with away "Bears" reads "Lions vs
     * Bears".
     */
    public void configureCellView(LinearLayout layout) {
        ((TextView)layout.findViewById(R.id.jackpot_result_detail_item_id)).
            setText("#" + m_poolEvent.getShowOrder());

        ((TextView)layout.findViewById(R.id.jackpot_result_detail_item_end_time)).
            setText(DateFormatter.formatDate(m_poolEvent.getEventDate()));

        ((TextView)layout.findViewById(R.id.jackpot_result_detail_item_league)).setText(m_poolEvent.getLeagueName());
        ((TextView)layout.findViewById(R.id.jackpot_result_detail_item_teams)).
                setText(m_poolEvent.getHomeTeamName() + " vs " + m_poolEvent.getAwayTeamName());

        // The score is shown only when a full-time result exists, and is cleared
        // otherwise; getResult itself must not be null.
        if (m_poolEvent.getResult().getFT() != null) {
            // For a full-time home score of 2 and away score of 1 this builds "2 - 1".
            String ftScore = m_poolEvent.getResult().getFT().getHomeScore() + " - " + m_poolEvent.getResult().getFT().getAwayScore();
            ((TextView) layout.findViewById(R.id.jackpot_result_detail_item_score)).setText(ftScore);
        } else {
            ((TextView) layout.findViewById(R.id.jackpot_result_detail_item_score)).setText("");
        }

        ((TextView)layout.findViewById(R.id.jackpot_result_detail_item_status)).setText(m_poolEvent.getWinnerOdd());
    }
}
