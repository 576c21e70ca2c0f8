/*
 * Callbacks a payout host provides: paying out or cancelling by barcode, requesting and performing
 * a cashout offer, and claiming a bonus.
 */
package com.galnorio.sportterminal.ui.payout;

import com.galnorio.sportterminal.ui.payout.cashout.model.CashoutOffer;

import org.json.JSONObject;

public interface PayoutInterface {

    void doPayout(String barcode);
    void cancelPayout(String barcode, String reason, int payoutressid);
    void triggerCashout(String barcode, JSONObject cashoutDatas);
    void doCashout(CashoutOffer cashoutOffer, long ticketAmount, int slipId);
    void claimBonus();

}
