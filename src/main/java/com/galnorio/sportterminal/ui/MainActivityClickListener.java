/*
 * Routes clicks from the reports and payments views to MainActivity. It holds the activity so each
 * click reaches the instance that created the listener.
 */
package com.galnorio.sportterminal.ui;

import android.view.View;

// Click listener that forwards to one of three MainActivity handlers, chosen by `kind`.
public final class MainActivityClickListener implements View.OnClickListener {
    public MainActivityClickListener(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        // 0 closes the reports view and 1 goes back in it; every other value closes payments.
        switch (kind) {
            case 0:
                activity.handleReportsCloseClick(view);
                return;
            case 1:
                activity.handleReportsBackClick(view);
                return;
            default:
                activity.onPaymentsCloseClicked(view);
                return;
        }
    }

    public final int kind;

    public final MainActivity activity;
}
