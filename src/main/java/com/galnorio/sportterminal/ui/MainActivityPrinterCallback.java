package com.galnorio.sportterminal.ui;

// PrinterStatusResponse that forwards to one of two handlers, chosen by `kind`.
public final class MainActivityPrinterCallback implements MainActivity.PrinterStatusResponse {

    public MainActivityPrinterCallback(int kind, Object object, Object object2) {
        this.kind = kind;
        this.first = object;
        this.second = object2;
    }

    @Override
    public final void doWhenPrinterReady() {
        // Kind 0 expects a MainActivity and a Long; otherwise first must be MainActivity$14 and
        // second a String.
        switch (kind) {
            case 0:
                MainActivity.onTraditionalLottoBetPlaced((MainActivity) this.first, (Long) this.second);
                return;
            default:
                MainActivity$14.invokeOrderRequestLambda((MainActivity$14) this.first, (String) this.second);
                return;
        }
    }

    public final int kind;

    public final Object first;

    public final Object second;
}
