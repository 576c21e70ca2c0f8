/*
 * Routes a click to one of two help actions on the payments fragment, chosen by the integer given
 * at construction.
 */
package com.galnorio.sportterminal.ui.reports.paymentTransfers;

import android.view.View;

public final class PaymentsClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final PaymentsFragment fragment;

    public PaymentsClickDispatcher(PaymentsFragment paymentsFragment, int i) {
        this.kind = i;
        this.fragment = paymentsFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        PaymentsFragment paymentsFragment = this.fragment;
        switch (i) {
            case 0:
                paymentsFragment.showSendMoneyHelp(view);
                return;
            // Kind 0 shows the send-money help; every other value, including negatives, shows the
            // collect-money help.
            default:
                paymentsFragment.showCollectMoneyHelp(view);
                return;
        }
    }
}
