/*
 * Routes a click on a dialog view to one of two static dismiss handlers, chosen by the index fixed
 * at construction, and passes them the dialog and the clicked view.
 */
package com.galnorio.sportterminal.ui.payout;

import android.app.AlertDialog;
import android.view.View;

import com.galnorio.sportterminal.ui.payout.cashout.CashoutConfirmationDialogFragment;

public final class AlertDialogClickListener implements View.OnClickListener {
    public final int actionIndex;
    public final AlertDialog dialog;

    public AlertDialogClickListener(AlertDialog alertDialog, int i) {
        this.actionIndex = i;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        // Index 0 goes to the payout fragment's handler. Every other value, negatives included,
        // goes to the cashout confirmation handler.
        switch (this.actionIndex) {
            case 0:
                PayoutDialogFragment.dismissDialogAction(this.dialog, view);
                return;
            default:
                CashoutConfirmationDialogFragment.dismissDialog(this.dialog, view);
                return;
        }
    }
}
