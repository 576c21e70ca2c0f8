package com.galnorio.sportterminal.ui.reports;

import org.json.JSONObject;

import java.util.Date;

/**
 * One transaction of the statements page, dated by its time.
 */
public class TransactionsListItem extends ReportsListItem {
    public TransactionsListItem(JSONObject row) {
        super(row, "time");
    }

    public Date getTime() {
        // The same value as getDay, read from the row's "time".
        return getDay();
    }
}
