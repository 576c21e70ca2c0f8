/*
 * Handles the JSON reply of two GSportsApiManager requests that carry a string besides the token:
 * kind 0 goes to the booking-code order handler and kind 1 to the login reply. The two
 * constructors differ only in parameter order, and that order is what picks the kind.
 */
package com.galnorio.sportterminal;

import com.android.volley.Response;

import org.json.JSONObject;

public final class GSportsApiStringListener implements Response.Listener {
    public final int kind;
    public final GSportsApiManager manager;
    public final GSportsApiManager.ApiRequestToken token;
    public final String text;

    public GSportsApiStringListener(GSportsApiManager manager, GSportsApiManager.ApiRequestToken token, String text) {
        kind = 0;
        this.manager = manager;
        this.token = token;
        this.text = text;
    }

    public GSportsApiStringListener(GSportsApiManager manager, String text, GSportsApiManager.ApiRequestToken token) {
        kind = 1;
        this.manager = manager;
        this.text = text;
        this.token = token;
    }

    @Override
    public void onResponse(Object response) {
        switch (kind) {
            case 0:
                // Both handlers take token first, then manager, text and the reply cast to
                // JSONObject.
                GSportsApiManager.onOrderByBookingCodeResponse(token, manager, text, (JSONObject) response);
                return;
            default:
                GSportsApiManager.forwardLoginReply(token, manager, text, (JSONObject) response);
                return;
        }
    }
}
