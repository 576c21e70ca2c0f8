package com.galnorio.sportterminal;

import android.content.Context;
import android.os.Handler;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import logging.AppLogger;
import network.CrashReportingSetup;
import org.json.JSONException;
import org.json.JSONObject;
import session.AppSession;
import util.MessageBuilder;

public class GSportsApiManager implements BettingSlipFragment.BettingSlipApiInterface {

    /**
     * Tokens of requests that have been sent but not answered. Copy-on-write lets response
     * callbacks and cancellation change the list while another path iterates it, without a
     * ConcurrentModificationException.
     */
    private final List<ApiRequestToken> m_requestInProgress = new CopyOnWriteArrayList<>();
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds this manager. Timeout callbacks posted here run on that thread.
     */
    private final Handler m_executeOrderHandler = new Handler();
    private Context m_context;
    private DefaultRetryPolicy m_defaultRetryPolicy;
    private DefaultRetryPolicy m_placeBetRetryPolicy;

    //----------------------------------------------------------------------------------------------

    public ApiRequestToken sendReprintDepositRequest(final GSPortsApi_answerJson answerListener, String transferId) {

        // Returns null without queuing anything when the network is reported down or no terminal
        // security code is set. Callers must handle a null token. The same guard opens every send
        // method here.
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || AppSession.current.terminalSecurityCode == null) {
            return null;
        }

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("terminalSecurityCode", AppSession.current.terminalSecurityCode);
            jsonParams.put("language", Locale.getDefault().getLanguage());
            jsonParams.put("userToken", AppSession.current.userToken);
            jsonParams.put("transferId", transferId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The token is created before the request is queued, so the response dispatchers built
        // below can hold it. It is also the value this method returns to the caller.
        ApiRequestToken requestToken = generateNewRequestToken(answerListener, "reprintDeposit");

        String fullUrl = "https://q.sports-service.example/services/epapi/bet/reprintdeposit";
        AppLogger.log("SEND REQUEST : starting reprint deposit request");
        jsonParams.toString();
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, fullUrl,
                jsonParams,
                new ApiResponseDispatcher(this, requestToken, 15),
                new ApiResponseDispatcher(this, requestToken, 16)) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", AppSession.current.userToken);
                headers.put("language", MessageBuilder.putHeaderPairs(headers, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                headers.put("ChannelId", "3");
                headers.put("terminal", AppSession.current.terminalSecurityCode);
                return headers;
            }
        };
        // A retry resends the same POST body, so the server may see this call more than once.
        getRequest.setRetryPolicy(m_defaultRetryPolicy);
        // Access the RequestQueue through your singleton class.
        CrashReportingSetup.getInstance(m_context).addToRequestQueue(getRequest);

        return requestToken;
    }


    public ApiRequestToken sendReprintOrderRequest(final GSPortsApi_answerJson answerListener, Long orderId) {

        if (!NetworkStateService.getInstance().getIsInternetAvailable() || AppSession.current.terminalSecurityCode == null) {
            return null;
        }

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("terminalSecurityCode", AppSession.current.terminalSecurityCode);
            jsonParams.put("language", Locale.getDefault().getLanguage());
            jsonParams.put("userToken", AppSession.current.userToken);
            jsonParams.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequestToken requestToken = generateNewRequestToken(answerListener, "reprintOrder");

        String fullUrl = "https://q.sports-service.example/services/epapi/bet/reprintorder";
        AppLogger.log("SEND REQUEST : starting reprint order request");
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, fullUrl,
                jsonParams,
                new ApiResponseDispatcher(this, requestToken, 17),
                new ApiResponseDispatcher(this, requestToken, 18)) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", AppSession.current.userToken);
                headers.put("language", MessageBuilder.putHeaderPairs(headers, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                headers.put("ChannelId", "3");
                headers.put("terminal", AppSession.current.terminalSecurityCode);
                return headers;
            }
        };
        getRequest.setRetryPolicy(m_defaultRetryPolicy);
        // Access the RequestQueue through your singleton class.
        CrashReportingSetup.getInstance(m_context).addToRequestQueue(getRequest);

        return requestToken;
    }

    //----------------------------------------------------------------------------------------------
    public ApiRequestToken sendSaveExpenseRequest(final GSPortsApi_answerJson answerListener, Long id, Long itemId,
                                                  String description, long units, long amount, String comment,
                                                  String operationTypeCode) {

        if (!NetworkStateService.getInstance().getIsInternetAvailable() || AppSession.current.terminalSecurityCode == null) {
            return null;
        }

        JSONObject jsonParams = new JSONObject();
        try {
            // A null id means a new expense, sent with item, description, units and amount. A
            // non-null id means an existing expense, sent with only id, comment and operation
            // type. The fields of the other branch are never sent.
            if (id == null) {
                jsonParams.put("ItemId", itemId);
                jsonParams.put("Description", description);
                // Units is omitted when it is zero or negative rather than sent as such. Example:
                // units 0 with amount 500 sends only ItemId, Description and Amount.
                if (units > 0) {
                    jsonParams.put("Units", units);
                }
                jsonParams.put("Amount", amount);
            } else {
                jsonParams.put("Id", id);
                jsonParams.put("Comment", comment);
                jsonParams.put("OperationTypeCode", operationTypeCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequestToken requestToken = generateNewRequestToken(answerListener, "saveExpense");

        String fullUrl = "https://q.sports-service.example/services/epapi/Account/SaveExpense";
        AppLogger.log("SEND REQUEST : starting Save expense request");

        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, fullUrl,
                jsonParams,
                new GSportsApiTokenListener(this, requestToken, 24),
                new GSportsApiTokenListener(this, requestToken, 25)) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", AppSession.current.userToken);
                headers.put("language", MessageBuilder.putHeaderPairs(headers, "brandId", "1001", "ChannelId", "3"));
                headers.put("terminal", AppSession.current.terminalSecurityCode);
                return headers;
            }
        };
        getRequest.setRetryPolicy(m_defaultRetryPolicy);
        // Access the RequestQueue through your singleton class.
        CrashReportingSetup.getInstance(m_context).addToRequestQueue(getRequest);

        return requestToken;
    }

    //----------------------------------------------------------------------------------------------

    public ApiRequestToken sendSendLogRequest(final GSPortsApi_answerJson answerListener, String message) {

        if (!NetworkStateService.getInstance().getIsInternetAvailable() || AppSession.current.terminalSecurityCode == null) {
            return null;
        }

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("language", Locale.getDefault().getLanguage());
            jsonParams.put("userToken", AppSession.current.userToken);
            // The terminal security code is sent under the key terminalId here, unlike the
            // terminalSecurityCode key used in the other bodies.
            jsonParams.put("terminalId", AppSession.current.terminalSecurityCode);
            jsonParams.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequestToken requestToken = generateNewRequestToken(answerListener, "sendLog");

        String fullUrl = "https://q.sports-service.example/services/epapi/log/InsertLog";
        AppLogger.log("SEND REQUEST : starting send log request");
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, fullUrl,
                jsonParams,
                new ApiResponseDispatcher(this, requestToken, 23),
                new ApiResponseDispatcher(this, requestToken, 24)) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", AppSession.current.userToken);
                headers.put("language", MessageBuilder.putHeaderPairs(headers, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                headers.put("ChannelId", "3");
                headers.put("terminal", AppSession.current.terminalSecurityCode);
                return headers;
            }
        };
        getRequest.setRetryPolicy(m_defaultRetryPolicy);
        // Access the RequestQueue through your singleton class.
        CrashReportingSetup.getInstance(m_context).addToRequestQueue(getRequest);

        return requestToken;
    }
    //----------------------------------------------------------------------------------------------

    public ApiRequestToken sendTerminalStatusRequest(final GSPortsApi_answerJson listener) {

        if (!NetworkStateService.getInstance().getIsInternetAvailable() || AppSession.current.terminalSecurityCode == null) {
            return null;
        }

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("terminalSecurityCode", AppSession.current.terminalSecurityCode);
            jsonParams.put("language", Locale.getDefault().getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequestToken requestToken = generateNewRequestToken(listener, "terminalStatus");

        String fullUrl = "https://q.sports-service.example/services/epapi/authentication/GetTerminalStatus";
        // The logged value is the terminal security code.
        AppLogger.log("SEND REQUEST : Send Terminal Status (IMEI: " + AppSession.current.terminalSecurityCode + ")");
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, fullUrl,
                jsonParams,
                new ApiResponseDispatcher(this, requestToken, 21),
                new ApiResponseDispatcher(this, requestToken, 22)) {
            @Override
            public Map<String, String> getHeaders() {
                // This request builds its headers directly instead of through MessageBuilder, and
                // it sets language from the device locale.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("brandId", "1001");
                headers.put("channelKey", "YOUR_CHANNEL_KEY");
                headers.put("language", Locale.getDefault().getLanguage());
                headers.put("terminal", AppSession.current.terminalSecurityCode);
                headers.put("ChannelId", "3");
                return headers;
            }
        };
        getRequest.setRetryPolicy(m_defaultRetryPolicy);
        // Access the RequestQueue through your singleton class.
        CrashReportingSetup.getInstance(m_context).addToRequestQueue(getRequest);

        return requestToken;
    }

    //----------------------------------------------------------------------------------------------

    public ApiRequestToken sendUpdateTransferRequest(final GSPortsApi_answerJson answerListener, Integer transferId, String responseCode, double responseAmount, String responseComments) {

        if (!NetworkStateService.getInstance().getIsInternetAvailable() || AppSession.current.terminalSecurityCode == null) {
            return null;
        }

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("terminalSecurityCode", AppSession.current.terminalSecurityCode);
            jsonParams.put("language", Locale.getDefault().getLanguage());
            jsonParams.put("userToken", AppSession.current.userToken);
            jsonParams.put("transferId", transferId);
            jsonParams.put("responseCodeAttribute", responseCode);
            jsonParams.put("responseAmount", responseAmount);
            jsonParams.put("responseComments", responseComments);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequestToken requestToken = generateNewRequestToken(answerListener, "updateTransfer");

        String fullUrl = "https://q.sports-service.example/services/epapi/finance/UpdateTransfer";
        AppLogger.log("SEND REQUEST : starting update transfer request");

        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, fullUrl,
                jsonParams,
                new GSportsApiTokenListener(this, requestToken, 3),
                new GSportsApiTokenListener(this, requestToken, 4)) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", AppSession.current.userToken);
                headers.put("language", MessageBuilder.putHeaderPairs(headers, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                headers.put("ChannelId", "3");
                headers.put("terminal", AppSession.current.terminalSecurityCode);
                return headers;
            }
        };
        // A transfer update uses the place-bet retry policy, not the default one. Switching it to
        // the default changes how long and how often Volley retries this POST.
        getRequest.setRetryPolicy(m_placeBetRetryPolicy);
        // Access the RequestQueue through your singleton class.
        CrashReportingSetup.getInstance(m_context).addToRequestQueue(getRequest);

        return requestToken;
    }

    //----------------------------------------------------------------------------------------------

    public ApiRequestToken sendValidateCustomerUser(final GSPortsApi_answerJson answerListener, String searchValue) {

        if (!NetworkStateService.getInstance().getIsInternetAvailable() || AppSession.current.terminalSecurityCode == null) {
            return null;
        }

        JSONObject jsonParams = new JSONObject();
        try {
            // The body carries only the search value. The caller is identified by the token and
            // terminal headers.
            jsonParams.put("SearchValue", searchValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequestToken requestToken = generateNewRequestToken(answerListener, "validateCustomerUser");

        String fullUrl = "https://q.sports-service.example/services/epapi/finance/ValidateWithdrawUser";
        AppLogger.log("SEND REQUEST : starting Validate withdraw user request");

        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, fullUrl,
                jsonParams,
                new GSportsApiTokenListener(this, requestToken, 26),
                new GSportsApiTokenListener(this, requestToken, 27)) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", AppSession.current.userToken);
                headers.put("language", MessageBuilder.putHeaderPairs(headers, "brandId", "1001", "ChannelId", "3"));
                headers.put("terminal", AppSession.current.terminalSecurityCode);
                return headers;
            }
        };
        getRequest.setRetryPolicy(m_defaultRetryPolicy);
// Access the RequestQueue through your singleton class.
        CrashReportingSetup.getInstance(m_context).addToRequestQueue(getRequest);

        return requestToken;
    }

    //----------------------------------------------------------------------------------------------

    @Override
    public void stopExecuteOrderTimeout() {
        // Dropping every pending callback on this handler cancels the execute-order timeout before
        // the in-flight place-bet request is failed and removed. This means the timeout cannot
        // fire later against a token that is no longer tracked.
        m_executeOrderHandler.removeCallbacksAndMessages(null);
        AppLogger.log("GSportAPI = : accept all changes -> stop place bet");
        // Report the pending place-bet request as failed before dropping it.
        if (getPlaceBetRequestToken().m_listener != null) {
            ((GSPortsApi_answerJson) getPlaceBetRequestToken().m_listener)
                    .answerFailed(getPlaceBetRequestToken(), getServerError(16));
        }
        // The token is removed only after its listener has been told of the failure, so the
        // listener still receives a token that is registered. The list is a CopyOnWriteArrayList,
        // so removing here is allowed even while other code is iterating it.
        m_requestInProgress.remove(getPlaceBetRequestToken());
    }

    //----------------------------------------------------------------------------------------------

    public interface GSPortsApi_answerJson extends GSportsApi_interface {
        /**
         * Called with the token that was returned by the send method, so a caller with several
         * requests in flight can match each response. It may throw JSONException while parsing.
         */
        void answerReceived(ApiRequestToken requestToken, JSONObject response) throws JSONException;

        /**
         * The userInfo value carries the failure detail, such as the server error built when a
         * place bet is stopped.
         */
        void answerFailed(ApiRequestToken requestToken, Object userInfo);

    }

    //----------------------------------------------------------------------------------------------

    public class ApiRequestToken {
        /**
         * Free slot for the caller's own data. It is not set by the send methods shown.
         */
        public Object m_userInfo = null;
        private long m_tokenId = 0;
        /**
         * The listener that receives the answer. It is cast to GSPortsApi_answerJson when a
         * failure is reported, so the listener must implement that interface. It may be null, and
         * callers check for that before using it.
         */
        private GSportsApi_interface m_listener = null;
    }

    //----------------------------------------------------------------------------------------------
}
