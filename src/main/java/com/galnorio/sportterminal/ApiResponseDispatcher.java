/*
 * Routes the result of one Volley request to a static handler on GSportsApiManager, chosen by an
 * integer request type fixed at construction. A single instance serves as both the success
 * listener and the error listener. It passes the manager, the request token and the reply or
 * VolleyError on to the chosen handler. The codes in the two switches do not overlap, so a code
 * listed in one switch falls to the default branch of the other.
 */
package com.galnorio.sportterminal;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Holds only final fields, so one dispatcher is tied to one request type and one token for its
 * whole life.
 */
public final class ApiResponseDispatcher implements Response.Listener, Response.ErrorListener {

    /**
     * Selects the handler in both switches, which compare it against distinct sets of codes.
     */
    public final int requestType;

    /**
     * Passed as the first argument to every handler call, on success and on error alike.
     */
    public final GSportsApiManager apiManager;

    /**
     * Handed through unchanged to every handler, after the reply on success and before the error
     * on failure.
     */
    public final GSportsApiManager.ApiRequestToken requestToken;

    /**
     * Only stores the three values and checks none of them, so a null manager or token reaches the
     * handlers as it is.
     */
    public ApiResponseDispatcher(GSportsApiManager apiManager, GSportsApiManager.ApiRequestToken requestToken, int requestType) {

        super();

        this.requestType  = requestType;
        this.apiManager   = apiManager;
        this.requestToken = requestToken;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {

        // Error codes run 1 to 11 in steps of two, then 12 to 26 in steps of two; any other code
        // ends in the payout error handler.
        switch (requestType) {

            case 1: {
                GSportsApiManager.forwardTransferByCodeError(apiManager, requestToken, error);
                break;
            }
            case 3: {
                GSportsApiManager.onCancelOrderError(apiManager, requestToken, error);
                break;
            }
            case 5: {
                GSportsApiManager.forwardOrderError(apiManager, requestToken, error);
                break;
            }
            case 7: {
                GSportsApiManager.forwardTurboCashoutError(apiManager, requestToken, error);
                break;
            }
            case 9: {
                GSportsApiManager.onLotteryPrizesError(apiManager, requestToken, error);
                break;
            }
            case 11: {
                GSportsApiManager.onCreateDepositError(apiManager, requestToken, error);
                break;
            }
            case 12: {
                GSportsApiManager.onOrderByRequestGuidError(apiManager, requestToken, error);
                break;
            }
            case 14: {
                GSportsApiManager.onPrepaidWithdrawError(apiManager, requestToken, error);
                break;
            }
            case 16: {
                GSportsApiManager.onReprintDepositError(apiManager, requestToken, error);
                break;
            }
            case 18: {
                GSportsApiManager.forwardReprintOrderError(apiManager, requestToken, error);
                break;
            }
            case 20: {
                GSportsApiManager.forwardAccountReportsError(apiManager, requestToken, error);
                break;
            }
            case 22: {
                GSportsApiManager.onTerminalStatusError(apiManager, requestToken, error);
                break;
            }
            case 24: {
                GSportsApiManager.onSendLogError(apiManager, requestToken, error);
                break;
            }
            case 26: {
                GSportsApiManager.forwardCancelReasonTypeError(apiManager, requestToken, error);
                break;
            }
            // Every success code lands here too, so a dispatcher built with code 0 that fails
            // calls the payout error handler.
            default: {
                GSportsApiManager.forwardDoPayoutError(apiManager, requestToken, error);
                break;
            }
        }
    }

    @Override
    public final void onResponse(Object response) {

        // Any code not listed falls through to the prepaid deposit transfers reply, and every reply is
        // cast to JSONObject, so another response type throws ClassCastException.
        switch (requestType) {

            // Success codes run 0 to 10 in steps of two, then 13 to 27 in steps of two.
            case 0: {
                GSportsApiManager.forwardTransferByCodeReply(apiManager, (JSONObject) response, requestToken);
                break;
            }
            case 2: {
                GSportsApiManager.forwardCancelOrderReply(apiManager, (JSONObject) response, requestToken);
                break;
            }
            case 4: {
                GSportsApiManager.onOrderResponse(apiManager, (JSONObject) response, requestToken);
                break;
            }
            case 6: {
                GSportsApiManager.forwardTurboCashoutReply(apiManager, (JSONObject) response, requestToken);
                break;
            }
            case 8: {
                GSportsApiManager.forwardLotteryPrizesReply(apiManager, (JSONObject) response, requestToken);
                break;
            }
            case 10: {
                GSportsApiManager.onCreateDepositResponse(apiManager, (JSONObject) response, requestToken);
                break;
            }
            case 13: {
                GSportsApiManager.forwardPrepaidWithdrawReply(apiManager, (JSONObject) response, requestToken);
                break;
            }
            case 15: {
                GSportsApiManager.forwardReprintDepositReply(apiManager, (JSONObject) response, requestToken);
                break;
            }
            case 17: {
                GSportsApiManager.onReprintOrderResponse(apiManager, (JSONObject) response, requestToken);
                break;
            }
            case 19: {
                GSportsApiManager.forwardAccountReportsReply(apiManager, (JSONObject) response, requestToken);
                break;
            }
            case 21: {
                GSportsApiManager.forwardTerminalStatusReply(apiManager, (JSONObject) response, requestToken);
                break;
            }
            case 23: {
                GSportsApiManager.onSendLogResponse(apiManager, (JSONObject) response, requestToken);
                break;
            }
            case 25: {
                GSportsApiManager.forwardCancelReasonTypeReply(apiManager, (JSONObject) response, requestToken);
                break;
            }
            case 27: {
                GSportsApiManager.forwardDoPayoutReply(apiManager, (JSONObject) response, requestToken);
                break;
            }
            default: {
                GSportsApiManager.forwardPrepaidDepositTransfersReply(apiManager, (JSONObject) response, requestToken);
                break;
            }
        }
    }
}
