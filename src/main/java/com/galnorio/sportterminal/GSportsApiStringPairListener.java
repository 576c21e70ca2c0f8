/*
 * Delivers a JSON reply, two strings and the request token to one of three GSportsApiManager
 * handlers: place-bet, lottery user order or prepaid user. The four-argument constructor fixes
 * kind 0, and the five-argument one takes the kind directly.
 */
package com.galnorio.sportterminal;

import com.android.volley.Response;

import org.json.JSONObject;

public final class GSportsApiStringPairListener implements Response.Listener {
    public final int kind;
    public final GSportsApiManager manager;
    public final String firstText;
    public final GSportsApiManager.ApiRequestToken token;
    public final String secondText;

    public GSportsApiStringPairListener(GSportsApiManager manager, String firstText, GSportsApiManager.ApiRequestToken token, String secondText) {
        kind = 0;
        this.manager = manager;
        this.firstText = firstText;
        this.token = token;
        this.secondText = secondText;
    }

    /**
     * Kind 1 selects the lottery user order reply. Any other value except 0 selects the prepaid
     * user handler.
     */
    public GSportsApiStringPairListener(GSportsApiManager manager, String firstText, String secondText, GSportsApiManager.ApiRequestToken token, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.firstText = firstText;
        this.secondText = secondText;
        this.token = token;
    }

    @Override
    public void onResponse(Object response) {
        switch (kind) {
            case 0:
                // All three handlers receive token, manager, firstText, secondText and the reply,
                // in that order.
                GSportsApiManager.onPlaceBetResponse(token, manager, firstText, secondText, (JSONObject) response);
                return;
            case 1:
                GSportsApiManager.forwardLotteryUserOrderReply(token, manager, firstText, secondText, (JSONObject) response);
                return;
            default:
                GSportsApiManager.onPrepaidUserResponse(token, manager, firstText, secondText, (JSONObject) response);
                return;
        }
    }
}
