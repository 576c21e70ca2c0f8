package com.galnorio.sportterminal.ui;

// Runnable that passes the wrapped runnable to the matching handler, chosen by `kind`.
public final class ForwardingRunnable implements Runnable {

    public ForwardingRunnable(Runnable runnable, int kind) {
        this.kind = kind;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        // The wrapped runnable must be the class matching its kind, or the cast fails at runtime.
        switch (kind) {
            case 0:
                ((MainActivity.CancelledToastRunnable) runnable).showCancelledToast();
                return;
            case 1:
                ((MainActivity.CancelledToastRunnable) runnable).showCancelledToast();
                return;
            default:
                // The keep-alive task: its body, keepAlive(false), stands in loginSucceeded's
                // TimerTask (MainActivity$8, a repeat of it, is left out).
                runnable.run();
        }
    }

    public final int kind;

    public final Runnable runnable;
}
