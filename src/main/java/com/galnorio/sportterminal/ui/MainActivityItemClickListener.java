/*
 * Routes item selections from the reports and payments lists to MainActivity.
 */
package com.galnorio.sportterminal.ui;

import android.view.View;
import android.widget.AdapterView;

// Item click listener that forwards to one of two MainActivity handlers, chosen by `kind`.
public final class MainActivityItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * The int argument becomes kind: 0 for reports, any other value for payments.
     */
    public MainActivityItemClickListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        switch (kind) {
            case 0:
                // Position i and row id j are passed through unchanged, so the handler sees
                // exactly what the AdapterView reported.
                activity.handleReportsItemSelected(adapterView, view, i, j);
                return;
            default:
                activity.handlePaymentsMenuItemSelected(adapterView, view, i, j);
                return;
        }
    }

    public final int kind;

    public final MainActivity activity;
}
