/*
 * Runnable that calls a no-argument static JSInterface handler later, chosen by kind: 0 runs the
 * widget-mounted handler and any other kind runs the clear-all handler.
 */
package com.galnorio.sportterminal.ui.sport.bettingSlip;

public final class JSInterfaceCallTask implements Runnable {
    public final int kind;
    public final BettingSlipFragment.JSInterface jsInterface;

    public JSInterfaceCallTask(BettingSlipFragment.JSInterface jSInterface, int i) {
        this.kind = i;
        this.jsInterface = jSInterface;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                BettingSlipFragment.JSInterface.runOnWidgetMounted(this.jsInterface);
                break;
            // This case covers every kind other than 0, not only 1.
            default:
                BettingSlipFragment.JSInterface.runClearAll(this.jsInterface);
                break;
        }
    }
}
