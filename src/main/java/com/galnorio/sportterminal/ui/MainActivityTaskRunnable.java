package com.galnorio.sportterminal.ui;

// Runnable that calls one of two static MainActivity handlers, chosen by `kind`.
public final class MainActivityTaskRunnable implements Runnable {

    public MainActivityTaskRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Kind 0 refreshes the jackpot slip; any other value handles a finished print.
        switch (kind) {
            case 0:
                MainActivity.updateJackpotBettingSlip();
                return;
            default:
                MainActivity.clearLottoSelectionsIfAny();
                return;
        }
    }

    public final int kind;
}
