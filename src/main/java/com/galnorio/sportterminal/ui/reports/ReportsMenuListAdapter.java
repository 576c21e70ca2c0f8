package com.galnorio.sportterminal.ui.reports;

import android.content.Context;

import com.galnorio.sportterminal.ui.reports.paymentTransfers.PaymentsMenuListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The reports menu: the payments menu's list, with one selected row, over the report entries.
 */
public class ReportsMenuListAdapter extends PaymentsMenuListAdapter {
    public ReportsMenuListAdapter(Context context, int resource, List<ReportsMenuItem> items) {
        // Copied into a new list of the base type, so later changes to items don't reach the
        // adapter.
        super(context, resource, new ArrayList<>(items));
    }
}
