/*
 * Runnable that calls a one-argument static JSInterface handler later: kind 0 adds bets and kind 1
 * recalculates, both with a String value; any other kind removes an event by a Long id.
 */
package com.galnorio.sportterminal.ui.sport.bettingSlip;

public final class JSInterfaceRunnable implements Runnable {
    public final int kind;
    public final BettingSlipFragment.JSInterface jsInterface;
    public final Object value;

    public JSInterfaceRunnable(BettingSlipFragment.JSInterface jSInterface, Object obj, int i) {
        this.kind = i;
        this.jsInterface = jSInterface;
        this.value = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // For kinds 0 and 1, value must be a String or this cast throws
                // ClassCastException.
                BettingSlipFragment.JSInterface.runAddBets(this.jsInterface, (String) this.value);
                break;
            case 1:
                BettingSlipFragment.JSInterface.runRecalculate(this.jsInterface, (String) this.value);
                break;
            // For any kind other than 0 or 1, value is cast to Long, so it must hold a Long id.
            default:
                BettingSlipFragment.JSInterface.runRemoveEvent(this.jsInterface, (Long) this.value);
                break;
        }
    }
}
