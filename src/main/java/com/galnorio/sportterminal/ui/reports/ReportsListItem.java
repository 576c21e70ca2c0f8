package com.galnorio.sportterminal.ui.reports;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnorio.sportterminal.R;

import org.json.JSONObject;

import java.util.Date;
import java.util.Iterator;

import app.data.DateFormatter;

/**
 * One row of a report page: the day it belongs to, and every other value of the server's row as
 * "name: value" lines.
 */
public class ReportsListItem {
    private final Date m_day;
    private final JSONObject m_row;
    private final String m_dayKey;

    public ReportsListItem(JSONObject row, String dayKey) {
        m_row = row;
        m_dayKey = dayKey;
        // A missing or unparsable date leaves m_day null.
        m_day = DateFormatter.parseDate(row.optString(dayKey));
    }

    public Date getDay() {
        return m_day;
    }

    public void configureCellView(LinearLayout layout) {
        // An undated row starts with an empty first line before its values.
        StringBuilder text = new StringBuilder(m_day == null ? "" : DateFormatter.format(m_day));
        for (Iterator<String> keys = m_row.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // The date key is left out because it already heads the text.
            if (!key.equals(m_dayKey)) {
                text.append('\n').append(key).append(": ").append(m_row.opt(key));
            }
        }
        ((TextView) layout.findViewById(R.id.reports_list_item_text)).setText(text);
    }
}
