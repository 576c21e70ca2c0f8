/*
 * The statements page reuses the parent's request and display path. It asks for the transactions
 * between periodStart and now and reads them from the "transactions" array, with each row dated by
 * its "time".
 */
package com.galnorio.sportterminal.ui.reports;

import com.galnorio.sportterminal.GSportsApiManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The statements page: the terminal's transactions of the last hour, the last six hours or today.
 */
public class TransactionsFragment extends ReportsFragment {
    public enum EStatements { LAST_ONE_HOURS, LAST_SIX_HOURS, TODAY }

    public static TransactionsFragment newInstance(EStatements period) {
        return withPeriod(new TransactionsFragment(), period);
    }

    @Override
    protected Date periodStart() {
        Calendar calendar = Calendar.getInstance();
        // The cast needs an EStatements period, so the page must come from this class's
        // newInstance.
        switch ((EStatements) getPeriod()) {
            // Hour periods count back from the current time without rounding. At 14:20, for
            // example, LAST_SIX_HOURS starts at 08:20.
            case LAST_ONE_HOURS:
                calendar.add(Calendar.HOUR_OF_DAY, -1);
                break;
            case LAST_SIX_HOURS:
                calendar.add(Calendar.HOUR_OF_DAY, -6);
                break;
            // TODAY starts at midnight of the current day.
            default:
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                break;
        }
        return calendar.getTime();
    }

    @Override
    protected void sendRequest() {
        // Unlike the parent's report request, this one sends no time-period name.
        GSportsApiManager.getInstance().sendGetTransactionsRequest(this, periodStart(), new Date());
    }

    @Override
    protected List<ReportsListItem> readItems(JSONObject answer) {
        List<ReportsListItem> items = new ArrayList<>();
        JSONArray rows = answer.optJSONArray("transactions");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            items.add(new TransactionsListItem(rows.optJSONObject(i)));
        }
        return items;
    }
}
