/*
 * Lets one listener class serve several unrelated screens by storing a handler index with two
 * untyped slots, a target and an argument, and casting both back only when a click arrives. Index
 * 0 forwards a confirm click to the expenses fragment. Index 1 goes to a menu icon view holder.
 * Indexes 2 and 3 go to the payout dialog. Every other index goes to the cashout confirmation
 * dialog.
 */
package com.galnorio.sportterminal.ui.expenses;

import android.app.AlertDialog;
import android.view.View;

import com.galnorio.sportterminal.ui.menu.MenuIconAdapter;
import com.galnorio.sportterminal.ui.payout.PayoutDialogFragment;
import com.galnorio.sportterminal.ui.payout.cashout.CashoutConfirmationDialogFragment;

/**
 * Click listener that forwards to one of several handlers, selected by index.
 */
public final class DispatchingClickListener implements View.OnClickListener {
    public final int index;
    public final Object target;
    public final Object argument;

    public DispatchingClickListener(int index, Object target, Object argument) {
        this.index = index;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View v) {
        // The casts are checked only here at click time, so a target or argument whose type does
        // not match its index throws ClassCastException on the first click rather than at
        // construction.
        switch (index) {
            case 0:
                ExpensesFragment.onConfirmCancelClicked((ExpensesFragment) target, (ExpensesListItem) argument, v);
                break;
            case 1:
                ((MenuIconAdapter.ViewHolder) target).notifyItemClick((View) argument);
                break;
            case 2:
                ((PayoutDialogFragment) target).reprintTicketFromButton((Long) argument, v);
                break;
            case 3:
                ((PayoutDialogFragment) target).cancelPayoutFromDialog((AlertDialog) argument, v);
                break;
            default:
                CashoutConfirmationDialogFragment.handleValidateClick((CashoutConfirmationDialogFragment) target, (AlertDialog) argument, v);
                break;
        }
    }
}
