package com.galnorio.sportterminal.ui.reports;

import com.galnorio.sportterminal.GSportsApiManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The transfers report: the open transfers, today's, or those of the last seven days.
 */
public class TransfersFragment extends ReportsFragment
{
    public enum ETransfers
    {
        OPEN_ONLY,
        TODAY,
        LAST_SEVEN_DAYS
    }

    /**
     * Each value's name is also the name of the string resource that titles its payments page.
     */
    public enum EActionPayment
    {
        SEND_MONEY,
        COLLECT_MONEY
    }

    public static TransfersFragment newInstance(ETransfers period)
    {
        return withPeriod(new TransfersFragment(), period);
    }

    @Override
    protected Date periodStart()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        if (getPeriod() == ETransfers.LAST_SEVEN_DAYS)
            calendar.add(Calendar.DAY_OF_MONTH, -6);
        return calendar.getTime();
    }

    @Override
    protected void sendRequest()
    {
        GSportsApiManager.getInstance().sendGetTransfersRequest(this, -1, getPeriod() == ETransfers.OPEN_ONLY, periodStart(), new Date());
    }

    @Override
    protected List<ReportsListItem> readItems(JSONObject answer)
    {
        List<ReportsListItem> items = new ArrayList<>();
        JSONArray rows = answer.optJSONArray("transfers");
        for (int i = 0; rows != null && i < rows.length(); i++)
            items.add(new ReportsListItem(rows.optJSONObject(i), "requestTime"));
        return items;
    }
}
