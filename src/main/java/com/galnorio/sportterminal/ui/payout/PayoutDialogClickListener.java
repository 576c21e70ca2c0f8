/*
 * Click listener that forwards a view click to one of four handler methods on a payout dialog
 * fragment, picked by an index fixed at construction.
 */
package com.galnorio.sportterminal.ui.payout;

import android.view.View;

public final class PayoutDialogClickListener implements View.OnClickListener {
    public final int actionIndex;
    public final PayoutDialogFragment fragment;

    public PayoutDialogClickListener(PayoutDialogFragment payoutDialogFragment, int i) {
        this.actionIndex = i;
        this.fragment = payoutDialogFragment;
    }

    // actionIndex selects which of the fragment's click handlers to call
    @Override
    public final void onClick(View view) {
        // Index 0 triggers a cashout, 1 loads the ticket and dismisses, and 2 shows the bonus
        // requirements. Any other value claims the bonus.
        switch (actionIndex) {
            case 0:
                fragment.triggerCashoutFromButton(view);
                return;
            case 1:
                fragment.loadTicketAndDismiss(view);
                return;
            case 2:
                fragment.showBonusRequirementsDialog(view);
                return;
            default:
                fragment.claimBonusFromButton(view);
                return;
        }
    }
}
