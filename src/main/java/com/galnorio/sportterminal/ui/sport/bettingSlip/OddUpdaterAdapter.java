/*
 * OddUpdater that passes each update to a static BettingSlipFragment handler: kind 0 sets the
 * odd's price from the string, and any other kind sets its status.
 */
package com.galnorio.sportterminal.ui.sport.bettingSlip;

import com.galnorio.common.model.event.Odd;

public final class OddUpdaterAdapter implements BettingSlipFragment.OddUpdater {
    public final int kind;

    public OddUpdaterAdapter(int i) {
        this.kind = i;
    }

    @Override
    public final void update(Odd odd, String str) {
        switch (this.kind) {
            case 0:
                BettingSlipFragment.updateOddPrice(odd, str);
                break;
            default:
                BettingSlipFragment.updateOddStatus(odd, str);
                break;
        }
    }
}
