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
        // Kind 0 expects a MainActivity and a Long; otherwise first must be MainActivity.OrderByGuidRunnable and
        // second a String.
        switch (kind) {
            case 0:
                ((MainActivity) this.first).handleLottoPlaceBet((Long) this.second);
                return;
            default:
                ((MainActivity.OrderByGuidRunnable) this.first).requestOrderByGuid((String) this.second);
                return;
        }
    }

    public final int kind;

    public final Object first;

    public final Object second;
}
