/*
 * Maps a fixed integer code to a dialog button handler, so one class can be attached to many
 * dialogs. The code is fixed per instance, while the clicked button index comes from the dialog on
 * each click.
 */
package com.galnorio.sportterminal.ui;

import android.content.DialogInterface;

import com.galnorio.sportterminal.ui.expenses.ExpensesFragment;
import com.galnorio.sportterminal.ui.payout.PayoutDialogFragment;

// Dialog click listener that forwards to one of several static handlers, chosen by `kind`.
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public DialogClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int kind) {
        switch (this.kind) {
            case 0: MainActivity.exitApplication(dialogInterface, kind); break;
            case 1: MainActivity.cancelDialog(dialogInterface, kind); break;
            case 2: MainActivity.ignoreAnswerFailedDialog(dialogInterface, kind); break;
            case 3: MainActivity.ignoreSuccessDialog(dialogInterface, kind); break;
            case 4: ExpensesFragment.onPositiveButtonClicked(dialogInterface, kind); break;
            case 5: ExpensesFragment.onNegativeButtonClicked(dialogInterface, kind); break;
            // The update dialog's "no" button: LoginFragment cancels it in place.
            case 6: dialogInterface.cancel(); break;
            // Codes 7 and above, and all negative codes, land on the payout handler.
            default: PayoutDialogFragment.cancelDialogAction(dialogInterface, kind); break;
        }
    }

    public final int kind;
}
