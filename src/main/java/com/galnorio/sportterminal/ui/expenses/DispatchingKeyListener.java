/*
 * Dispatches key events from several dialogs to their owning fragments. An index chosen at
 * construction selects the handler, and the stored owner and argument are cast to the types that
 * handler expects. Index 0 serves the expense cancel dialog, 1 the lottery duplicate dialog, 2 the
 * cashout confirmation and any other value the accept-all-changes dialog.
 */
package com.galnorio.sportterminal.ui.expenses;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailFragment;
import com.galnorio.sportterminal.ui.payout.cashout.CashoutConfirmationDialogFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.acceptAllChanges.AcceptAllChangesDialogFragment;

/**
 * Dialog key listener that forwards to one of several handlers, selected by index.
 */
public final class DispatchingKeyListener implements DialogInterface.OnKeyListener {
    public final int index;
    public final Fragment owner;
    public final Object argument;

    /**
     * The parameter order here (owner, argument, index) differs from the click dispatcher's
     * (index, target, argument), so callers must not copy one call shape into the other.
     */
    public DispatchingKeyListener(Fragment owner, Object argument, int index) {
        this.index = index;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The handler's boolean is returned unchanged as the consumed flag, so a true result stops
        // the dialog from doing its own handling of that key.
        return switch (index) {
            case 0 -> ExpensesFragment.onCancelDialogKey((ExpensesFragment) owner, (ExpensesListItem) argument, dialog, keyCode, event);
            case 1 -> ((LotteryTypeDetailFragment) owner).handleDuplicateDialogKey((GSportsLottoTraditionnalManager) argument, dialog, keyCode, event);
            case 2 -> CashoutConfirmationDialogFragment.handleKeyEvent((CashoutConfirmationDialogFragment) owner, (AlertDialog) argument, dialog, keyCode, event);
            default -> ((AcceptAllChangesDialogFragment) owner).handleKey((AlertDialog) argument, dialog, keyCode, event);
        };
    }
}
