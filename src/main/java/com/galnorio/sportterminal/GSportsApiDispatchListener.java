/*
 * Routes the outcome of a Volley request to a static handler on GSportsApiManager, with one object
 * serving as both the success listener and the error listener. The int kind chosen at construction
 * selects the handler. Error kinds and success kinds use separate numbers, and each switch sends
 * any number it does not list to its default handler. The manager and request token pass through
 * unchanged, so the handler can tie the result to its call and caller.
 */
package com.galnorio.sportterminal;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class GSportsApiDispatchListener implements Response.ErrorListener, Response.Listener {
    /**
     * Selects the handler in both switches. A number listed in only one switch reaches the default
     * branch of the other; for example, kind 2 on an error goes to onDrawResultsError.
     */
    public final int kind;
    public final GSportsApiManager manager;
    /**
     * Identifies the request and is handed to every handler as is.
     */
    public final GSportsApiManager.ApiRequestToken token;

    public GSportsApiDispatchListener(GSportsApiManager manager, GSportsApiManager.ApiRequestToken token, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.token = token;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Error handlers all take the manager, the token and the VolleyError, in that order.
        switch (kind) {
            case 0:
                GSportsApiManager.forwardPrepaidDepositTransfersError(manager, token, error);
                return;
            case 1:
                GSportsApiManager.forwardOrderByBookingCodeError(manager, token, error);
                return;
            case 3:
                GSportsApiManager.onVoucherAmountsError(manager, token, error);
                return;
            case 4:
                GSportsApiManager.forwardPlaceBetError(manager, token, error);
                return;
            case 6:
                GSportsApiManager.forwardTransactionsError(manager, token, error);
                return;
            case 8:
                GSportsApiManager.forwardExpensesItemsError(manager, token, error);
                return;
            case 10:
                GSportsApiManager.forwardChangePasswordError(manager, token, error);
                return;
            case 12:
                GSportsApiManager.forwardTransfersError(manager, token, error);
                return;
            case 13:
                GSportsApiManager.forwardPlaceLottoBetError(manager, token, error);
                return;
            case 15:
                GSportsApiManager.forwardLogApiError(manager, token, error);
                return;
            case 17:
                GSportsApiManager.forwardBookBetLottoError(manager, token, error);
                return;
            case 20:
                GSportsApiManager.forwardCreateVoucherError(manager, token, error);
                return;
            case 22:
                GSportsApiManager.onAuthorizationMessagesError(manager, token, error);
                return;
            case 23:
                GSportsApiManager.forwardLotteryUserOrderError(manager, token, error);
                return;
            case 25:
                GSportsApiManager.onKeepAlivePostError(manager, token, error);
                return;
            case 27:
                GSportsApiManager.onLastOrderError(manager, token, error);
                return;
            // Every kind not listed above, including success numbers such as 2 or 5, ends here.
            default:
                GSportsApiManager.onDrawResultsError(manager, token, error);
                return;
        }
    }

    @Override
    public void onResponse(Object response) {
        // Reply handlers take the response before the token, the reverse of the error side.
        switch (kind) {
            case 2:
                // The response is cast to JSONObject, so a request delivering any other type fails
                // here with ClassCastException.
                GSportsApiManager.forwardVoucherAmountsReply(manager, (JSONObject) response, token);
                return;
            case 5:
                GSportsApiManager.forwardTransactionsReply(manager, (JSONObject) response, token);
                return;
            case 7:
                GSportsApiManager.forwardExpensesItemsReply(manager, (JSONObject) response, token);
                return;
            case 9:
                GSportsApiManager.forwardChangePasswordReply(manager, (JSONObject) response, token);
                return;
            case 11:
                GSportsApiManager.forwardTransfersReply(manager, (JSONObject) response, token);
                return;
            case 14:
                GSportsApiManager.onLogApiResponse(manager, (JSONObject) response, token);
                return;
            case 16:
                GSportsApiManager.onBookBetLottoResponse(manager, (JSONObject) response, token);
                return;
            case 18:
                GSportsApiManager.forwardPlaceBetReply(manager, (JSONObject) response, token);
                return;
            case 19:
                GSportsApiManager.forwardCreateVoucherReply(manager, (JSONObject) response, token);
                return;
            case 21:
                GSportsApiManager.onAuthorizationMessagesResponse(manager, (JSONObject) response, token);
                return;
            case 24:
                GSportsApiManager.forwardKeepAliveReply(manager, (JSONObject) response, token);
                return;
            case 26:
                GSportsApiManager.forwardLastOrderReply(manager, (JSONObject) response, token);
                return;
            // Any unlisted kind, such as the error numbers 0 or 1, is treated as a print-order
            // reply.
            default:
                GSportsApiManager.forwardPrintOrderReply(manager, (JSONObject) response, token);
                return;
        }
    }
}
