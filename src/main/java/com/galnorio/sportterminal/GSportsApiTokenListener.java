/*
 * Routes a Volley request's outcome to a static GSportsApiManager handler picked by an int kind,
 * with one object acting as both success and error listener. It covers login, settings, prepaid
 * users, transfers, expenses, cashout, pool and instant-win bets, using its own numbering. Manager
 * and token pass through unchanged, so the handler can match the result to its request.
 */
package com.galnorio.sportterminal;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class GSportsApiTokenListener implements Response.ErrorListener, Response.Listener {
    /**
     * A kind listed in only one switch goes to the other switch's default; for example, kind 13 on
     * success reaches forwardInstantWinBetReply.
     */
    public final int kind;
    public final GSportsApiManager manager;
    public final GSportsApiManager.ApiRequestToken token;

    public GSportsApiTokenListener(GSportsApiManager manager, GSportsApiManager.ApiRequestToken token, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.token = token;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every number from 0 to 27 appears in exactly one of the two switches, and this one holds
        // the error kinds. Handlers take the manager, the token and the error.
        switch (kind) {
            case 0:
                GSportsApiManager.onRegisterOrDepositPrepaidError(manager, token, error);
                return;
            case 2:
                GSportsApiManager.onPaymentMethodsError(manager, token, error);
                return;
            case 4:
                GSportsApiManager.onUpdateTransferError(manager, token, error);
                return;
            case 6:
                GSportsApiManager.forwardExpensesError(manager, token, error);
                return;
            case 8:
                GSportsApiManager.forwardCreateTransferError(manager, token, error);
                return;
            case 10:
                GSportsApiManager.onPlacePoolBetError(manager, token, error);
                return;
            case 12:
                GSportsApiManager.forwardSettingsError(manager, token, error);
                return;
            // Kind 13 is the login error. Login replies go through GSportsApiStringListener, which
            // also carries a string.
            case 13:
                GSportsApiManager.onLoginError(manager, token, error);
                return;
            case 15:
                GSportsApiManager.forwardCashoutRulesError(manager, token, error);
                return;
            case 17:
                GSportsApiManager.onCallMeError(manager, token, error);
                return;
            case 19:
                GSportsApiManager.forwardLogoutError(manager, token, error);
                return;
            case 21:
                GSportsApiManager.forwardRegisterTerminalError(manager, token, error);
                return;
            case 22:
                GSportsApiManager.forwardCashoutError(manager, token, error);
                return;
            case 23:
                GSportsApiManager.onGetPrepaidUserError(manager, token, error);
                return;
            case 25:
                GSportsApiManager.forwardSaveExpenseError(manager, token, error);
                return;
            case 27:
                GSportsApiManager.forwardValidateCustomerError(manager, token, error);
                return;
            // Unlisted kinds, including any success number such as 1 or 3, fall to the instant-win
            // bet error handler.
            default:
                GSportsApiManager.forwardInstantWinBetError(manager, token, error);
                return;
        }
    }

    @Override
    public void onResponse(Object response) {
        // Reply handlers take the JSON response before the token.
        switch (kind) {
            case 1:
                // Each cast to JSONObject throws ClassCastException if Volley delivers another
                // type.
                GSportsApiManager.forwardPaymentMethodsReply(manager, (JSONObject) response, token);
                return;
            case 3:
                GSportsApiManager.onUpdateTransferResponse(manager, (JSONObject) response, token);
                return;
            case 5:
                GSportsApiManager.onExpensesResponse(manager, (JSONObject) response, token);
                return;
            case 7:
                GSportsApiManager.forwardCreateTransferReply(manager, (JSONObject) response, token);
                return;
            case 9:
                GSportsApiManager.onPlacePoolBetResponse(manager, (JSONObject) response, token);
                return;
            case 11:
                GSportsApiManager.onSettingsResponse(manager, (JSONObject) response, token);
                return;
            case 14:
                GSportsApiManager.forwardCashoutRulesReply(manager, (JSONObject) response, token);
                return;
            case 16:
                GSportsApiManager.forwardCallMeReply(manager, (JSONObject) response, token);
                return;
            case 18:
                GSportsApiManager.forwardLogoutReply(manager, (JSONObject) response, token);
                return;
            case 20:
                GSportsApiManager.forwardRegisterTerminalReply(manager, (JSONObject) response, token);
                return;
            case 24:
                GSportsApiManager.onSaveExpenseResponse(manager, (JSONObject) response, token);
                return;
            case 26:
                GSportsApiManager.forwardValidateCustomerReply(manager, (JSONObject) response, token);
                return;
            // Unlisted kinds, meaning 28 and above or any error number, are treated as an
            // instant-win bet reply.
            default:
                GSportsApiManager.forwardInstantWinBetReply(manager, (JSONObject) response, token);
                return;
        }
    }
}
