/*
 * Wraps a betting slip fragment and a selector so that a later run() cancels authorization for
 * that slip through one of two static handlers. The pair is fixed at construction, so each run
 * repeats the same call.
 */
package com.galnorio.sportterminal.ui;

import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;

// Runnable that passes the betting slip to one of two handlers, chosen by `kind`.
public final class BettingSlipRunnable implements Runnable {
    public BettingSlipRunnable(BettingSlipFragment bettingSlipFragment, int kind) {
        this.kind = kind;
        this.fragment = bettingSlipFragment;
    }

    @Override
    public final void run() {
        // Only 0 picks the PrintDialogClickListener path; every other value, negatives included,
        // falls to MainActivity's own handler.
        switch (kind) {
            case 0:
                MainActivity.PrintDialogClickListener.cancelAuthorization(fragment);
                return;
            default:
                MainActivity.cancelFragmentAuthorization(fragment);
                return;
        }
    }

    public final int kind;

    public final BettingSlipFragment fragment;
}
