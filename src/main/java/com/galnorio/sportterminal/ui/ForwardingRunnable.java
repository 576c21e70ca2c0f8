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
                MainActivity$3.invokeCancelledToastLambda((MainActivity$3) runnable);
                return;
            case 1:
                MainActivity$5.invokeCancelledToastLambda((MainActivity$5) runnable);
                return;
            default:
                MainActivity$8.invokeKeepAliveLambda((MainActivity$8) runnable);
        }
    }

    public final int kind;

    public final Runnable runnable;
}
