/*
 * The transfers page uses the parent's request, answer and display path, with its own layout that
 * holds the send and collect buttons. The period sets both the start date and whether only open
 * transfers are requested. Rows come from the "transfers" array, dated by "requestTime".
 */
package com.galnorio.sportterminal.ui.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The transfers report: the open transfers, today's, or those of the last seven days, under the
 * send and collect money actions, which open the activity's payments.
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

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The parent's display still looks up reports_list_view and reports_no_data in this view,
        // so this layout must contain both.
        View view = inflater.inflate(R.layout.reports_transfers_fragment, container, false);
        // The click casts the host activity, so the activity must implement
        // GSportsActivityInterface or the click throws.
        view.findViewById(R.id.transfers_send_money_button).setOnClickListener(v -> ((GSportsActivityInterface) requireActivity()).onShowPaymentsMethods(EActionPayment.SEND_MONEY));
        view.findViewById(R.id.transfers_collect_money_button).setOnClickListener(v -> ((GSportsActivityInterface) requireActivity()).onShowPaymentsMethods(EActionPayment.COLLECT_MONEY));
        return view;
    }

    @Override
    protected Date periodStart()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // OPEN_ONLY and TODAY both start at today's midnight. LAST_SEVEN_DAYS goes six days
        // further back, so on the 13th it starts on the 7th.
        if (getPeriod() == ETransfers.LAST_SEVEN_DAYS)
            calendar.add(Calendar.DAY_OF_MONTH, -6);
        return calendar.getTime();
    }

    @Override
    protected void sendRequest()
    {
        // The open-only flag is true only for OPEN_ONLY, and a start date is still sent with it.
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
