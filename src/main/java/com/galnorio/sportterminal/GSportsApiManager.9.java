package com.galnorio.sportterminal;

import android.content.Context;
import android.location.Location;

import app.data.AppContext;
import app.data.RealmProvider;
import app.data.TerminalSession;
import eventsync.EventSyncResponseListener;
import util.MessageBuilder;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galnorio.common.model.lotto.LottoData;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import logging.AppLogger;
import io.realm.Realm;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import network.CrashReportingSetup;

/**
 * Builds and queues the terminal's HTTP calls on the shared Volley queue. Each send method returns
 * an ApiRequestToken for the request it queued, or null when nothing was sent, so callers must
 * handle null.
 */
public class GSportsApiManager implements BettingSlipFragment.BettingSlipApiInterface{
    private Context m_context;

    /**
     * Callback for requests whose reply is handled as JSON. answerReceived may throw
     * JSONException, so implementations can parse the reply without catching it themselves.
     */
    public interface GSPortsApi_answerJson extends GSportsApi_interface{
        void answerReceived(ApiRequestToken dataToken, JSONObject answer) throws JSONException;
        void answerFailed(ApiRequestToken dataToken, Object error);
    }

    /**
     * Callback for the login call, which can end three ways: failure, failure that requires a
     * password change, or success. Each callback receives the token returned by sendLoginRequest.
     */
    public interface GSPortsApi_loginInterface extends GSportsApi_interface{
        void loginFailed(ApiRequestToken requestToken, String errorMessage);
        void loginFailedChangePassword(ApiRequestToken requestToken, String errorMessage);
        void loginSuccessful(ApiRequestToken requestToken);
    }

    /**
     * Ties a queued request to its listener, so a reply can be matched to the call that sent it.
     * m_userInfo is public so the caller can attach its own data to the token.
     */
    public class ApiRequestToken{
        private long m_tokenId = 0;
        public Object m_userInfo = null;
        private GSportsApi_interface m_listener = null;
    }
    /**
     * Three separate retry policies. Bet-placing calls share m_placeBetRetryPolicy and keep-alive
     * has its own, so changing the default policy does not affect either of them.
     */
    private DefaultRetryPolicy m_defaultRetryPolicy;
    private DefaultRetryPolicy m_placeBetRetryPolicy;
    private DefaultRetryPolicy m_keepAliveRetryPolicy;

    /********** SendPrepaidDepositRequest ******************/
    public ApiRequestToken sendGetUserPrepaidDepositTransfersRequest(GSPortsApi_answerJson lottoEventsApiInterface, String userId){
        // Nothing is queued when there is no connection or no terminal code. A null return means
        // no listener will be called for this attempt.
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || (AppContext.session.terminalCode == null))
            return null;

        // Prepare request
        JSONObject requestJsonData = new JSONObject();
        try {
            requestJsonData.put("terminalSecurityCode",AppContext.session.terminalCode);
            requestJsonData.put("userToken",AppContext.session.userToken);

            // With sortDesc and take 1, the reply holds at most the single newest matching
            // transfer.
            requestJsonData.put("sortDesc",true);
            requestJsonData.put("take",1);

            JSONObject filterJson = new JSONObject();
            // openOnly false means closed transfers also match, not only pending ones.
            filterJson.put("openOnly",false);
            filterJson.put("userId",userId);

            JSONArray transferRequestTypesJson = new JSONArray();
            transferRequestTypesJson.put("PREPAID_DEPOSIT");
            filterJson.put("transferRequestTypes", transferRequestTypesJson);

            requestJsonData.put("filter", filterJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The token is created after the body is built, so a JSON failure above still sends
        // whatever fields were set before it.
        ApiRequestToken  t  = generateNewRequestToken(lottoEventsApiInterface, "depositReprint");

        AppLogger.log("SEND REQUEST: sendGetUserPrepaidDepositTransfersRequest()");
        requestJsonData.toString();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://q.terminal-api.example/services/epapi/finance/GetTransfers", requestJsonData, new ApiResponseHandler(this, t, 29), new ApiResultHandler(this, t, 0))
                /************** WIN API HEADER **********************/
        {
            // Volley calls getHeaders when the request is sent, so the session token and terminal
            // code are read at send time, not when this method runs.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> winApiHeader = new HashMap<String, String>();
                winApiHeader.put("token", AppContext.session.userToken);
                winApiHeader.put("language", MessageBuilder.buildLanguage(winApiHeader, "brandId", "1001", "ChannelId", "3"));
                winApiHeader.put("terminal", AppContext.session.terminalCode);
                return winApiHeader;
            }
        };
        jsObjRequest.setRetryPolicy(m_defaultRetryPolicy);
        CrashReportingSetup.getRequestQueue(m_context).add(jsObjRequest);
        return t;
    }

    /********** SendKeepAliveRequest ******************/
    public ApiRequestToken sendKeepAlivePostRequest(GSPortsApi_answerJson lottoEventsApiInterface, final boolean appVersion, final Location location, final String userToken, final String appVersionR){
        // Keep-alive follows the same guard as the other calls, so a terminal with no code never
        // reports itself.
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || (AppContext.session.terminalCode == null))
            return null;

        // Prepare request
        JSONObject RequestJsonData = new JSONObject();
        try {
            RequestJsonData.put("terminalSecurityCode",AppContext.session.terminalCode);
            // appVersionR is sent only when appVersion is true. Otherwise the field is left out
            // entirely.
            if (appVersion){
                RequestJsonData.put("appVersion", appVersionR);
            }

            // Coordinates are optional. With a null location, neither longitude nor latitude
            // appears in the body.
            if (location != null){
                RequestJsonData.put("longitude", location.getLongitude());
                RequestJsonData.put("latitude", location.getLatitude());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequestToken  t  = generateNewRequestToken(lottoEventsApiInterface, "keepAlive");

        AppLogger.log("SEND REQUEST : sendKeepAlive");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://q.terminal-api.example/services/epapi/account/GetKeepAlive", RequestJsonData, new ApiResultHandler(this, t, 24), new ApiResultHandler(this, t, 25))
                /************** WIN API HEADER **********************/
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> winApiHeader = new HashMap<>();
                // Unlike the other calls, this header uses the userToken argument instead of the
                // session's token.
                winApiHeader.put("token", userToken);
                winApiHeader.put("ChannelId", "3");
                winApiHeader.put("language", MessageBuilder.buildLanguage(winApiHeader, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                winApiHeader.put("terminal", AppContext.session.terminalCode);
                return winApiHeader;
            }
        };

        // Keep-alive has its own retry policy, so its timeout and retry count can differ from
        // normal calls.
        jsObjRequest.setRetryPolicy(m_keepAliveRetryPolicy);

        // Add the request to the RequestQueue.
        CrashReportingSetup.getRequestQueue(m_context).add(jsObjRequest);
        return t;
    }

    /****************** SENDLOGAPI ***********************************************/
    public ApiRequestToken sendLogApi(GSPortsApi_answerJson lottoEventsApiInterface, Map<String, Object> toLog){
        // Only connectivity is checked here, not the terminal code, and the headers carry no
        // session data. This lets reports go out before a terminal code exists.
        if (!NetworkStateService.getInstance().getIsInternetAvailable())
            return null;

        // /services/epapi/log/reportException

        JSONObject RequestJsonData = new JSONObject();
        try {
            // Entries are copied as they are. With org.json, putting a null value removes that
            // key, so {"a":null,"b":1} is sent as {"b":1}.
            for (Map.Entry<String, Object> entry : toLog.entrySet()){
                RequestJsonData.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequestToken  t  = generateNewRequestToken(lottoEventsApiInterface, "sendLogApi");

        AppLogger.log("SEND REQUEST : starting send log api request");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://q.terminal-api.example/services/epapi/log/reportException", RequestJsonData, new ApiResultHandler(this, t, 14), new ApiResultHandler(this, t, 15))
                /************** WIN API HEADER **********************/
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> header = new HashMap<>();
                header.put("brandId","1001");
                header.put("ChannelId", "3");
                // The language header here is the device locale's language code, for example "en".
                header.put("language", Locale.getDefault().getLanguage());
                return header;
            }
        };

        jsObjRequest.setRetryPolicy(m_defaultRetryPolicy);

        // Add the request to the RequestQueue.
        CrashReportingSetup.getRequestQueue(m_context).add(jsObjRequest);

        return t;
    }
    /****************** SENDLOGINREQUEST ***********************************************/
    public ApiRequestToken sendLoginRequest(final String Username, final String Password, GSPortsApi_loginInterface loginInterface){
        // Login needs a terminal code but no user token, since the user token is what this call
        // obtains.
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || (AppContext.session.terminalCode == null))
            return null;

        // Prepare login
        JSONObject RequestJsonData = new JSONObject();
        try {
            RequestJsonData.put("terminalSecurityCode",AppContext.session.terminalCode);
            RequestJsonData.put("password",Password);
            RequestJsonData.put("UserName",Username);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequestToken  t  = generateNewRequestToken(loginInterface, "loginUser");

        AppLogger.log("SEND REQUEST : Send Login");
        // The password is also passed to the success listener alongside the token.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://q.terminal-api.example/services/epapi/Authentication/LoginUser", RequestJsonData, new LoginResponseListener(this, Password, t), new ApiReplyHandler(this, t, 13))
                /************** WIN API HEADER **********************/
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("brandId", "1001");
                headers.put("language", Locale.getDefault().getLanguage());
                headers.put("terminal",AppContext.session.terminalCode);
                headers.put("ChannelId", "3");
                return headers;
            }
        };

        jsObjRequest.setRetryPolicy(m_defaultRetryPolicy);

        // Add the request to the RequestQueue.
        CrashReportingSetup.getRequestQueue(m_context).add(jsObjRequest);
        return  t;
    }

    /********* LOGOUT REQUEST ******************************************/
    public ApiRequestToken sendLogoutRequest(GSPortsApi_answerJson lottoEventsApiInterface){
        // A logout is already under way
        if (TerminalSession.getInstance().updating)
            return null;

        // The flag is set before any check that can return, so a second call made while this one
        // is pending returns null at the guard above.
        TerminalSession.getInstance().updating = true;

        if (!NetworkStateService.getInstance().getIsInternetAvailable() || (AppContext.session.terminalCode == null))
            return null;

        JSONObject RequestJsonData = new JSONObject();
        try {
            RequestJsonData.put("terminalSecurityCode",AppContext.session.terminalCode);
            // Logout sends the language and user token in the body as well as in the headers.
            RequestJsonData.put("language", Locale.getDefault().getLanguage());
            RequestJsonData.put("userToken", AppContext.session.userToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequestToken  t  = generateNewRequestToken(lottoEventsApiInterface, "logoutUser");

        AppLogger.log("SEND REQUEST : logout request");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://q.terminal-api.example/services/epapi/Authentication/LogoutUser", RequestJsonData, new ApiReplyHandler(this, t, 18), new ApiReplyHandler(this, t, 19))
                /************** WIN API HEADER **********************/
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headersHeaders = new HashMap<String, String>();
                headersHeaders.put("token", AppContext.session.userToken);
                headersHeaders.put("language", MessageBuilder.buildLanguage(headersHeaders, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                headersHeaders.put("ChannelId", "3");
                headersHeaders.put("terminal", AppContext.session.terminalCode);
                return headersHeaders;
            }
        };

        jsObjRequest.setRetryPolicy(m_defaultRetryPolicy);

        // Add the request to the RequestQueue.
        CrashReportingSetup.getRequestQueue(m_context).add(jsObjRequest);
        return t;
    }

    /********* PLACE BET REQUEST ******************************************/
    public ApiRequestToken sendPlaceBetRequest(String betMode, GSPortsApi_answerJson lottoEventsApiInterface, String betReference){
        // The body is built by preparePlaceBetRequest from the current betting slip, not from
        // arguments, so the slip must be filled before this call.
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || (AppContext.session.terminalCode == null))
            return null;

        ApiRequestToken  t  = generateNewRequestToken(lottoEventsApiInterface, "placeBet");

        // The logged count adds regular slip selections and bet-builder selections, for example 3
        // + 2 gives "5 selection count".
        AppLogger.log("SEND REQUEST : PlaceBet starting place bets request: "
                + (GSportEventsManager.getInstance().getBettingSlipEvents().size()
                + GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().size()) + " selection count");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://q.terminal-api.example/services/epapi/bet/placebets", preparePlaceBetRequest(betMode, betReference), new PlaceBetResponseListener(this, betReference, t, betMode), new ApiResultHandler(this, t, 4))
                /************** WIN API HEADER **********************/
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> winApiHeader = new HashMap<String, String>();
                winApiHeader.put("token", AppContext.session.userToken);
                winApiHeader.put("language", MessageBuilder.buildLanguage(winApiHeader, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                winApiHeader.put("ChannelId", "3");
                winApiHeader.put("terminal", AppContext.session.terminalCode);
                return winApiHeader;
            }

            // IMMEDIATE makes Volley dispatch this request ahead of queued lower-priority
            // requests, so bet placement is not held behind routine traffic.
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        // Bet calls use the place-bet retry policy, which governs how a slow reply on a bet is
        // retried.
        jsObjRequest.setRetryPolicy(m_placeBetRetryPolicy);
        // Add the request to the RequestQueue.
        CrashReportingSetup.getRequestQueue(m_context).add(jsObjRequest);
        return t;
    }

    /********* PLACE INSTANT WIN BET REQUEST ******************************************/
    public ApiRequestToken sendPlaceInstantWinBetRequest(GSPortsApi_answerJson lottoEventsApiInterface, Integer stake, Integer numberOfTickets, Long fastGameId){
        // There are no credential fields in this body. The session token and terminal code travel
        // only in the headers.
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || (AppContext.session.terminalCode == null))
            return null;

        // Prepare request
        JSONObject RequestJsonData = new JSONObject();
        try {
            // The arguments are boxed types, so put(String, Object) is chosen. A null argument
            // removes the key instead of sending a JSON null.
            RequestJsonData.put("fastGameId", fastGameId);
            RequestJsonData.put("numberOfTickets", numberOfTickets);
            RequestJsonData.put("stake", stake);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequestToken  t  = generateNewRequestToken(lottoEventsApiInterface, "placeInstantWinBet");

        AppLogger.log("SEND REQUEST : starting place Instant Win Bet request");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://q.terminal-api.example/services/epapi/api/FastGames/PlaceBet", RequestJsonData, new ApiReplyHandler(this, t, 28), new ApiReplyHandler(this, t, 29))
                /************** WIN API HEADER **********************/
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> winApiHeader = new HashMap<String, String>();
                winApiHeader.put("token", AppContext.session.userToken);
                winApiHeader.put("language", MessageBuilder.buildLanguage(winApiHeader, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                winApiHeader.put("ChannelId", "3");
                winApiHeader.put("terminal", AppContext.session.terminalCode);
                return winApiHeader;
            }
        };
        jsObjRequest.setRetryPolicy(m_placeBetRetryPolicy);
        // Add the request to the RequestQueue.
        CrashReportingSetup.getRequestQueue(m_context).add(jsObjRequest);
        return t;
    }


    /***** PRINT ORDER *******************/
    @Override
    public ApiRequestToken sendPrintOrderRequest(GSPortsApi_answerJson lottoEventsApiInterface, Long orderId) {

        if (!NetworkStateService.getInstance().getIsInternetAvailable() || (AppContext.session.terminalCode == null))
            return null;

        // Prepare request
        JSONObject RequestJsonData = new JSONObject();
        try {
            RequestJsonData.put("terminalSecurityCode",AppContext.session.terminalCode);
            RequestJsonData.put("language", Locale.getDefault().getLanguage());
            RequestJsonData.put("userToken", AppContext.session.userToken);
            RequestJsonData.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequestToken  t  = generateNewRequestToken(lottoEventsApiInterface, "printOrder");

        AppLogger.log("SEND REQUEST : starting print order request");
        // Success and error handlers are given a handler index and the orderId, so the reply can
        // be matched to the order that was printed.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://q.terminal-api.example/services/epapi/bet/printorder", RequestJsonData, new ApiResultHandler(this, t, 28), new EventSyncResponseListener(this, orderId, t, 3))
                /************** WIN API HEADER **********************/
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> winApiHeader = new HashMap<String, String>();
                winApiHeader.put("token", AppContext.session.userToken);
                winApiHeader.put("language", MessageBuilder.buildLanguage(winApiHeader, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                winApiHeader.put("ChannelId", "3");
                winApiHeader.put("terminal",AppContext.session.terminalCode);
                return winApiHeader;
            }
        };
        jsObjRequest.setRetryPolicy(m_defaultRetryPolicy);
        // Add the request to the RequestQueue.
        CrashReportingSetup.getRequestQueue(m_context).add(jsObjRequest);
        return t;
    }

    /********* Register or deposit PrepaidUser REQUEST ******************************************/
    @Override
    public ApiRequestToken sendRegisterOrDepositPrepaidUserRequest(GSPortsApi_answerJson lottoEventsApiInterface, Integer depositAmount, String phone) {
        /***CHeck Offline***/
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || (AppContext.session.terminalCode == null))
            return null;

        // Prepare request
        JSONObject RequestJsonData = new JSONObject();
        try {
            RequestJsonData.put("terminalSecurityCode",AppContext.session.terminalCode);
            RequestJsonData.put("language", Locale.getDefault().getLanguage());
            RequestJsonData.put("userToken", AppContext.session.userToken);
            RequestJsonData.put("depositAmount", depositAmount);

            // The password field carries the session key from TerminalSession, not a value typed
            // by the user.
            RequestJsonData.put("password", TerminalSession.getInstance().sessionKey);
            // Phone is sent only when non-null and non-empty. An empty string leaves the field
            // out.
            if (phone != null && !phone.isEmpty()){
                RequestJsonData.put("Phone", phone);
            }
            RequestJsonData.put("brandId", "1001");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequestToken  t  = generateNewRequestToken(lottoEventsApiInterface, "registerOrDepositPrepaidUser");

        AppLogger.log("SEND REQUEST : starting register or deposit prepaid user request");
        // The deposit amount is handed to the success listener so it is available when the reply
        // arrives.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://q.terminal-api.example/services/epapi/Authentication/RegisterOrDepositPrePaidUser", RequestJsonData, new EventSyncResponseListener(this, t, depositAmount, 4), new ApiReplyHandler(this, t, 0))
                /************** WIN API HEADER **********************/
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> winApiHeader = new HashMap<String, String>();
                winApiHeader.put("token", AppContext.session.userToken);
                winApiHeader.put("language",MessageBuilder.buildLanguage(winApiHeader, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                winApiHeader.put("ChannelId", "3");
                winApiHeader.put("terminal",AppContext.session.terminalCode);
                return winApiHeader;
            }
        };
        jsObjRequest.setRetryPolicy(m_defaultRetryPolicy);
        // Add the request to the RequestQueue.
        CrashReportingSetup.getRequestQueue(m_context).add(jsObjRequest);
        return t;
    }

    /***** sendPrepaidWithdrawRequest *******************/
    @Override
    public ApiRequestToken sendPrepaidWithdrawRequest(GSPortsApi_answerJson lottoEventsApiInterface, String prepaidCode, String pinCode, Double withdrawAmount) {

        if (!NetworkStateService.getInstance().getIsInternetAvailable() || (AppContext.session.terminalCode == null))
            return null;

        // Prepare request
        JSONObject RequestJsonData = new JSONObject();
        try {
            RequestJsonData.put("WithdrawAmount",withdrawAmount);
            RequestJsonData.put("PrepaidCode",prepaidCode);
            // PinCode is optional. With a null pinCode, only the amount and the prepaid code are
            // sent.
            if (pinCode != null){
                RequestJsonData.put("PinCode",pinCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequestToken  t  = generateNewRequestToken(lottoEventsApiInterface, "prepaidWithdraw");

        AppLogger.log("SEND REQUEST : starting Validate prepaid request");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://q.terminal-api.example/services/epapi/api/dynamic/execute/Sport/CashboxPrepaidWithdraw", RequestJsonData, new ApiResponseHandler(this, t, 13), new ApiResponseHandler(this, t, 14))
                /************** WIN API HEADER **********************/
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> winApiHeader = new HashMap<String, String>();
                winApiHeader.put("token", AppContext.session.userToken);
                winApiHeader.put("language",MessageBuilder.buildLanguage(winApiHeader, "brandId", "1001", "ChannelId", "3"));
                winApiHeader.put("terminal",AppContext.session.terminalCode);
                return winApiHeader;
            }
        };

        jsObjRequest.setRetryPolicy(m_defaultRetryPolicy);
        // Add the request to the RequestQueue.
        CrashReportingSetup.getRequestQueue(m_context).add(jsObjRequest);
        return t;
    }

    @Override
    public ApiRequestToken sendPlaceLottoBet(GSPortsApi_answerJson lottoEventsApiInterface,
                                             Long drawId) {
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || (AppContext.session.terminalCode == null))
            return null;

        // The token is created before the lotto lookup, so the early returns below give null even
        // though a token was generated.
        ApiRequestToken  t  = generateNewRequestToken(lottoEventsApiInterface, "placeLottoBet");

        // Prepare request
        JSONObject RequestJsonData = new JSONObject();
        Realm realm = null;

        // Each early return below gives null with no request queued. This happens when the
        // selected lotto data is missing or a JSON put fails.
        try {
            realm = RealmProvider.getInstance().getRealm();
            // Looks up the lotto definition for the currently selected id. Its bet type is needed
            // for the body.
            LottoData loto = realm.where(LottoData.class).equalTo("id", GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId()).findFirst();

            if(loto != null){
                RequestJsonData.put("payment",GSportsLottoTraditionnalManager.getInstance().getPayment());
                RequestJsonData.put("betTypeId",loto.getBetTypeId());
                RequestJsonData.put("drawId", drawId);
                RequestJsonData.put("numberOfDraws", GSportsLottoTraditionnalManager.getInstance().getSelectedDrawsNumber());
                RequestJsonData.put("lotteryTypeId", GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId());
                RequestJsonData.put("isSpecialJackpot", GSportsLottoTraditionnalManager.getInstance().getIsSpecialJackpot());
                RequestJsonData.put("groupId", 0);
                // betNumbers is sent as its string form, and selectedLines is its length. For
                // example, three selected lines give selectedLines 3.
                RequestJsonData.put("betNumbers", GSportsLottoTraditionnalManager.getInstance().getBetNumbers().toString());
                RequestJsonData.put("selectedLines", GSportsLottoTraditionnalManager.getInstance().getBetNumbers().length());

                // bookingCodeOrigin is added only when the bet comes from a booked lotto entry.
                if (GSportsLottoTraditionnalManager.getInstance().getLottoBooked() != null){
                    RequestJsonData.put("bookingCodeOrigin", GSportsLottoTraditionnalManager.getInstance().getLottoBooked().getBookingCode());
                }
            }else{
                AppLogger.log("ERROR: Could not find lotto data for selected ID");
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
         finally {
            // The realm is closed on every path, including the early returns. No realm object read
            // above may be used after this point.
            RealmProvider.close(realm);
        }

        AppLogger.log("SEND REQUEST : starting place lotto bet request");
        // Unlike the other calls, the success listener here also receives the caller's interface
        // directly, besides the token.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                "https://q.terminal-api.example/services/epapi/api/bet/PlaceBetLotto",
                RequestJsonData,
                new EventSyncResponseListener(this, lottoEventsApiInterface, t, 1),
                new ApiResultHandler(this, t, 13)) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> winApiHeader = new HashMap<String, String>();
                winApiHeader.put("token", AppContext.session.userToken);
                winApiHeader.put("language",MessageBuilder.buildLanguage(winApiHeader, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                winApiHeader.put("ChannelId","3");
                winApiHeader.put("terminal",AppContext.session.terminalCode);
                return winApiHeader;
            }

            // Lotto bets share IMMEDIATE priority and the place-bet retry policy with sports bets.
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        jsObjRequest.setRetryPolicy(m_placeBetRetryPolicy);
        // Add the request to the RequestQueue.
        CrashReportingSetup.getRequestQueue(m_context).add(jsObjRequest);

        return t;
    }

    /********* PLACE POOL BET REQUEST ******************************************/
    public ApiRequestToken sendPlacePoolBetRequest(GSPortsApi_answerJson lottoEventsApiInterface){
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || (AppContext.session.terminalCode == null))
            return null;

        ApiRequestToken  t  = generateNewRequestToken(lottoEventsApiInterface, "placePoolBet");

        AppLogger.log("SEND REQUEST : starting place Pool Bet request");
        // The jackpot body is built from state held elsewhere, so this method takes no bet
        // arguments.
        JSONObject RequestJsonData = prepareJackpotPlaceBetRequest();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://q.terminal-api.example/services/epapi/bet/PlacePoolBet", RequestJsonData, new ApiReplyHandler(this, t, 9), new ApiReplyHandler(this, t, 10))
                /************** WIN API HEADER **********************/
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> winApiHeader = new HashMap<String, String>();
                winApiHeader.put("token", AppContext.session.userToken);
                winApiHeader.put("language", MessageBuilder.buildLanguage(winApiHeader, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                winApiHeader.put("ChannelId", "3");
                winApiHeader.put("terminal", AppContext.session.terminalCode);
                return winApiHeader;
            }
        };
        // Pool bets also use the place-bet retry policy, keeping every bet-placing call on the
        // same retry behaviour.
        jsObjRequest.setRetryPolicy(m_placeBetRetryPolicy);
        // Add the request to the RequestQueue.
        CrashReportingSetup.getRequestQueue(m_context).add(jsObjRequest);
        return t;
    }
}
