package com.galnorio.sportterminal;

import android.content.Context;
import android.os.AsyncTask;
import com.android.volley.VolleyError;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import app.data.TerminalSession;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import logging.AppLogger;
import org.json.JSONException;
import org.json.JSONObject;

public class GSportsApiManager implements BettingSlipFragment.BettingSlipApiInterface {

    /**
     * Per-request handle passed back to the listener so it can match replies to requests.
     * m_userInfo is caller data that the handlers here never read.
     */
    public class ApiRequestToken {
        private long m_tokenId = 0;
        public Object m_userInfo = null;
        /**
         * May be null. Every handler checks it and then only logs and removes the token.
         */
        private GSportsApi_interface m_listener = null;
    }

    /**
     * Tracks tokens whose reply has not been handled yet. Every handler removes its token exactly
     * once. The copy-on-write list lets handlers remove entries while other code iterates, without
     * ConcurrentModificationException.
     */
    private final List<ApiRequestToken> m_requestInProgress = new CopyOnWriteArrayList<>();

    private Context m_context;

    /**
     * Handles a create-voucher reply. This is the only handler that prefers the server's own error
     * description over getServerError.
     */
    private void _lambda$sendCreateVoucherRequest$31(ApiRequestToken token, JSONObject response) {
        try
        {
            // getBoolean throws JSONException when "isSuccessfull" is absent or not a boolean, so
            // a reply without this exact key always ends in answerFailed with the decode message.
            if (Boolean.valueOf(response.getBoolean("isSuccessfull")))
            {
                AppLogger.log("SUCCESS Voucher request created with success");

                if (!response.isNull("userInfo"))
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));

                if (token.m_listener != null)
                    ((GSPortsApi_answerJson) token.m_listener).answerReceived(token, response);
            }
            else
            {
                // errorCode is read several times. A missing or non-integer code throws before any
                // listener call and is reported as a decode failure.
                AppLogger.log("ERROR Create Voucher : error code: " + response.getJSONObject("result").getInt("errorCode") + " " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                if (token.m_listener != null) {
                    // A non-empty server "errorDescription" takes priority over the local text
                    // mapped from errorCode. getString throws if the key is absent, which sends
                    // the flow to the catch block. The listener then gets the generic decode
                    // message instead of either error text.
                    if (!response.getJSONObject("result").getString("errorDescription").isEmpty() ) {
                        String errorDescrip = response.getJSONObject("result").getString("errorDescription");
                        ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, errorDescrip);
                    } else
                    {
                        ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, getServerError(response.getJSONObject("result").getInt("errorCode")));
                    }
                }
            }

            // Removal happens on both the success and failure branches and again in the catch
            // block. Only an unchecked exception skips it.
            m_requestInProgress.remove(token);
        }
        catch (JSONException e) {
            AppLogger.log("ERROR : create voucher answer received but I am unable to decode it...");
            if (token.m_listener != null)
                ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, "Unable to decode response string");
            e.printStackTrace();

            // Keeps m_requestInProgress consistent when the reply cannot be parsed.
            m_requestInProgress.remove(token);
        }
    }
    /**
     * Network-level failure. The VolleyError details are not inspected, and every cause maps to
     * the same localized connection message. m_context must be set before any request completes,
     * otherwise getString cannot be reached.
     */
    private void _lambda$sendCreateVoucherRequest$32(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : create voucher failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null)
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));

        m_requestInProgress.remove(token);
    }

    /**
     * Payout reply. Errors always use the mapped errorCode text, and any server description is
     * ignored.
     */
    private void _lambda$sendDoPayoutRequest$17(ApiRequestToken token, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                AppLogger.log("SUCCESS - send do payout request");

                if (!response.isNull("userInfo"))
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));

                if (token.m_listener != null)
                    ((GSPortsApi_answerJson) token.m_listener).answerReceived(token, response);
            } else {
                AppLogger.log("ERROR send do payout : error code: " + response.getJSONObject("result").getInt("errorCode") + " " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                if (token.m_listener != null)
                    ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, getServerError(response.getJSONObject("result").getInt("errorCode")));
            }

            m_requestInProgress.remove(token);
        } catch (JSONException e) {
            AppLogger.log("ERROR : do payout answer received but I am unable to decode it...");
            if (token.m_listener != null)
                ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, "Unable to decode response string");
            e.printStackTrace();

            m_requestInProgress.remove(token);
        }
    }
    private void _lambda$sendDoPayoutRequest$18(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : do payout failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null)
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));

        m_requestInProgress.remove(token);
    }

    private void _lambda$sendGetAccountReportsRequest$37(ApiRequestToken token, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                AppLogger.log("SUCCESS : get account reports request");

                if (!response.isNull("userInfo"))
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));

                if (token.m_listener != null)
                    ((GSPortsApi_answerJson) token.m_listener).answerReceived(token, response);
            } else {
                AppLogger.log("ERROR get account reports : " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                if (token.m_listener != null)
                    ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, getServerError(response.getJSONObject("result").getInt("errorCode")));
            }

            m_requestInProgress.remove(token);
        } catch (JSONException e) {
            AppLogger.log("ERROR : get account reports answer received but I am unable to decode it...");
            if (token.m_listener != null)
                ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, "Unable to decode response string");
            e.printStackTrace();

            m_requestInProgress.remove(token);
        }
    }
    private void _lambda$sendGetAccountReportsRequest$38(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : get account reports failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null)
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));

        m_requestInProgress.remove(token);
    }

    private void _lambda$sendGetAuthorizationMessagesRequest$57(ApiRequestToken token, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                AppLogger.log("SUCCESS : get Authorization Messages request");

                if (!response.isNull("userInfo"))
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));

                if (token.m_listener != null)
                    ((GSPortsApi_answerJson) token.m_listener).answerReceived(token, response);
            } else {
                AppLogger.log("ERROR get authorization messages : " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                if (token.m_listener != null)
                    ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, getServerError(response.getJSONObject("result").getInt("errorCode")));
            }

            m_requestInProgress.remove(token);
        } catch (JSONException e) {
            AppLogger.log("ERROR : getAuthorizationMessages answer received but I am unable to decode it...");
            if (token.m_listener != null)
                ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, "Unable to decode response string");
            e.printStackTrace();

            m_requestInProgress.remove(token);
        }
    }
    private void _lambda$sendGetAuthorizationMessagesRequest$58(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : getAuthorizationMessages failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null)
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));

        m_requestInProgress.remove(token);
    }

    private void _lambda$sendGetBookBetLottoRequest$45(ApiRequestToken token, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                AppLogger.log("SUCCESS : get book bet lotto request");

                if (!response.isNull("userInfo"))
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));

                if (token.m_listener != null)
                    ((GSPortsApi_answerJson) token.m_listener).answerReceived(token, response.getJSONObject("data"));
            } else {
                AppLogger.log("ERROR get book bet lotto : " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                if (token.m_listener != null)
                    ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, getServerError(response.getJSONObject("result").getInt("errorCode")));
            }

            m_requestInProgress.remove(token);
        } catch (JSONException e) {
            AppLogger.log("ERROR : getBookBetLotto answer received but I am unable to decode it...");
            if (token.m_listener != null)
                ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, "Unable to decode response string");
            e.printStackTrace();

            m_requestInProgress.remove(token);
        }
    }
    private void _lambda$sendGetBookBetLottoRequest$46(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : getBookBetLotto failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null)
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));

        m_requestInProgress.remove(token);
    }

    private void _lambda$sendGetCancelReasonTypeRequest$49(ApiRequestToken token, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                AppLogger.log("SUCCESS : get cancel reason type request");

                if (!response.isNull("userInfo"))
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));

                if (token.m_listener != null)
                    ((GSPortsApi_answerJson) token.m_listener).answerReceived(token, response);
            } else {
                AppLogger.log("ERROR get cancel reason type : " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                if (token.m_listener != null)
                    ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, getServerError(response.getJSONObject("result").getInt("errorCode")));
            }
            m_requestInProgress.remove(token);
        } catch (JSONException e) {
            AppLogger.log("ERROR : getCancelReasonType answer received but I am unable to decode it...");
            if (token.m_listener != null)
                ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, "Unable to decode response string");
            e.printStackTrace();

            m_requestInProgress.remove(token);
        }
    }
    private void _lambda$sendGetCancelReasonTypeRequest$50(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : getCancelReasonType failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null)
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));

        m_requestInProgress.remove(token);
    }

    private void _lambda$sendGetCashoutRules$53(ApiRequestToken token, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                AppLogger.log("SUCCESS : get cashout rules request");

                if (!response.isNull("userInfo"))
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));

                if (token.m_listener != null)
                    ((GSPortsApi_answerJson) token.m_listener).answerReceived(token, response);
            } else {
                AppLogger.log("ERROR get cashout rules : " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                if (token.m_listener != null)
                    ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, getServerError(response.getJSONObject("result").getInt("errorCode")));
            }

            m_requestInProgress.remove(token);
        } catch (JSONException e) {
            AppLogger.log("ERROR : getCashoutRules answer received but I am unable to decode it...");
            if (token.m_listener != null)
                ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, "Unable to decode response string");
            e.printStackTrace();

            m_requestInProgress.remove(token);
        }
    }
    private void _lambda$sendGetCashoutRules$54(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : getCashoutRules failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null)
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));

        m_requestInProgress.remove(token);
    }

    /**
     * Draw-results network failure. It is handled like the others, and no parsing task is started.
     */
    private void _lambda$sendGetDrawResults$100(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : get draw results failed for network reason (no internet connection or connection lost");

        if (token.m_listener != null)
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));

        m_requestInProgress.remove(token);
    }
    /**
     * clearResults and lotteryTypeId are captured from the sending call. Unlike the other success
     * handlers, this one hands the data to ParsingTask instead of calling answerReceived.
     */
    private void _lambda$sendGetDrawResults$99(boolean clearResults, Long lotteryTypeId, ApiRequestToken token, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                AppLogger.log("SUCCESS : get draw results request");

                if (!response.isNull("userInfo"))
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));

                // draw results are parsed in the background; the parsing task notifies the listener
                HashMap<String, Object> result = new HashMap<>();
                // getJSONArray throws if "data" is missing or is not an array. In that case the
                // request is reported as undecodable and no ParsingTask is started.
                result.put("drawResults", response.getJSONArray("data"));
                // The flag and the lottery type travel with the array so the parsing task can act
                // on them without extra parameters. The map keys are the contract with ParsingTask
                // and must match on both sides.
                result.put("clearResults", clearResults);
                result.put("lotteryTypeId", lotteryTypeId);
                // Parsing continues on the shared thread pool after this handler returns. The
                // token is removed from m_requestInProgress right below, before parsing finishes,
                // so ParsingTask holds the only remaining reference to it. The listener is
                // notified from that task, not from here.
                new ParsingTask(token, result).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            } else {
                AppLogger.log("ERROR get draw results : " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                if (token.m_listener != null)
                    ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, getServerError(response.getJSONObject("result").getInt("errorCode")));
            }
            m_requestInProgress.remove(token);
        } catch (JSONException e) {
            AppLogger.log("ERROR : get draw results answer received but I am unable to decode it...");
            if (token.m_listener != null)
                ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, "Unable to decode response string");
            e.printStackTrace();

            m_requestInProgress.remove(token);
        }
    }

    private void _lambda$sendGetExpensesItemsRequest$81(ApiRequestToken token, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                AppLogger.log("SUCCESS : get expenses items request");

                if (!response.isNull("userInfo"))
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));

                if (token.m_listener != null)
                    ((GSPortsApi_answerJson) token.m_listener).answerReceived(token, response);
            } else {
                AppLogger.log("ERROR get expenses items methods : " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                if (token.m_listener != null)
                    ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, getServerError(response.getJSONObject("result").getInt("errorCode")));
            }

            m_requestInProgress.remove(token);
        } catch (JSONException e) {
            AppLogger.log("ERROR :get expenses items methods answer received but I am unable to decode it...");
            if (token.m_listener != null)
                ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, "Unable to decode response string");
            e.printStackTrace();

            m_requestInProgress.remove(token);
        }
    }
    private void _lambda$sendGetExpensesItemsRequest$82(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : get expenses items request failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null)
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));

        m_requestInProgress.remove(token);
    }

    private void _lambda$sendGetExpensesRequest$85(ApiRequestToken token, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                AppLogger.log("SUCCESS : get expenses request");

                if (!response.isNull("userInfo"))
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));

                if (token.m_listener != null)
                    ((GSPortsApi_answerJson) token.m_listener).answerReceived(token, response.getJSONObject("data"));
            } else {
                AppLogger.log("ERROR get expenses methods : " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                if (token.m_listener != null)
                    ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, getServerError(response.getJSONObject("result").getInt("errorCode")));
            }

            m_requestInProgress.remove(token);
        } catch (JSONException e) {
            AppLogger.log("ERROR :get expenses methods answer received but I am unable to decode it...");
            if (token.m_listener != null)
                ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, "Unable to decode response string");
            e.printStackTrace();

            m_requestInProgress.remove(token);
        }
    }
    private void _lambda$sendGetExpensesRequest$86(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : get expenses request failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null)
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));

        m_requestInProgress.remove(token);
    }

    /**
     * Last-order reply. Success also requires an "order" object, because it gets tagged before
     * delivery.
     */
    private void _lambda$sendGetLastOrderRequest$27(ApiRequestToken token, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                AppLogger.log("SUCCESS : get last order request");

                if (!response.isNull("userInfo"))
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));

                // The "order" object inside the response is changed in place, so the listener
                // receives it already marked with "isLastOrder" = true. If "order" is missing,
                // getJSONObject throws, and the catch block reports a decode failure even though
                // the server reported success.
                response.getJSONObject("order").put("isLastOrder", true);
                if (token.m_listener != null)
                    ((GSPortsApi_answerJson) token.m_listener).answerReceived(token, response);
            } else {
                AppLogger.log("ERROR : get last order request : " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                if (token.m_listener != null)
                    ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, getServerError(response.getJSONObject("result").getInt("errorCode")));
            }

            m_requestInProgress.remove(token);
        } catch (JSONException e) {
            AppLogger.log("ERROR : getLastOrder answer received but I am unable to decode it...");
            if (token.m_listener != null)
                ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, "Unable to decode response string");
            e.printStackTrace();

            m_requestInProgress.remove(token);
        }
    }
    private void _lambda$sendGetLastOrderRequest$28(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : getLastOrder failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null)
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));

        m_requestInProgress.remove(token);
    }

    public interface GSPortsApi_answerJson extends GSportsApi_interface {
        /**
         * Declared to throw JSONException so listeners can parse the reply directly. Callers in
         * this class catch it and report the request as failed.
         */
        void answerReceived(ApiRequestToken token, JSONObject response) throws JSONException;
        /**
         * error is always a String in this class: the server description, the mapped error text,
         * the connection message, or the decode message.
         */
        void answerFailed(ApiRequestToken token, Object error);

    }

}
