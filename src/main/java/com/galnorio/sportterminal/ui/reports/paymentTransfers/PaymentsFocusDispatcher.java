/*
 * Routes focus changes to one of three handlers, chosen by the integer set at construction. The
 * untyped target is cast according to that integer, so kind and target must be paired correctly or
 * the cast fails when focus changes.
 */
package com.galnorio.sportterminal.ui.reports.paymentTransfers;

import android.view.View;

import com.galnorio.sportterminal.customviews.PinEntryView;

public final class PaymentsFocusDispatcher implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public PaymentsFocusDispatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((PaymentsFragment) obj).amountFocusChanged(view, hasFocus);
                return;
            case 1:
                ((PaymentsFragment) obj).commentFocusChanged(view, hasFocus);
                return;
            // Any kind other than 0 or 1 treats the target as a PinEntryView and passes it to the
            // view's static focus handler.
            default:
                PinEntryView.onFieldFocusChange((PinEntryView) obj, view, hasFocus);
                return;
        }
    }
}
