package com.galnorio.sportterminal;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galnorio.common.user.User;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import app.data.AppContext;
import app.data.DateFormatter;
import app.data.TerminalSession;
import b3.MessageBuilder;
import h5.AppLogger;
import v5.CrashReportingSetup;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and queues the terminal's Volley JSON requests. Every send method returns null without
 * queuing anything when the check at its top fails, so callers must handle a null token. Otherwise
 * it returns the token that both reply listeners were built with.
 */
public class GSportsApiManager implements BettingSlipFragment.BettingSlipApiInterface {

    private Context m_context;
    private DefaultRetryPolicy m_defaultRetryPolicy;

    /**
     * Listener contract for JSON replies. Each request reports either a parsed JSONObject or an
     * error object against the token that send call returned. answerReceived may throw
     * JSONException while reading the reply.
     */
    public interface GSPortsApi_answerJson extends GSportsApi_interface {
        void answerFailed(ApiRequestToken requestToken, Object error);

        void answerReceived(ApiRequestToken requestToken, JSONObject response) throws JSONException;
    }

    /**
     * Ties a queued request to its reply. The success and error listeners are given the same
     * instance, so both outcomes can be matched to one request. m_userInfo is public so callers
     * can attach their own data before the reply arrives.
     */
    public class ApiRequestToken {
        private long m_tokenId = 0;
        public Object m_userInfo = null;
        private GSportsApi_interface m_listener = null;
    }


    public ApiRequestToken sendGetLastOrderRequest(GSPortsApi_answerJson listener) {

        // Only sends when the network service reports internet and a terminal code is set, because
        // the terminal code goes into the URL and into the headers.
        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.current.terminal != null ) {
            final ApiRequestToken requestToken = generateNewRequestToken(listener, "order");

            TerminalSession.getInstance();
            // The first entry in the user list is treated as the active user. The list must be
            // non-empty here, because get(0) is reached before any request is built.
            User activeUser = (User) TerminalSession.current.userManager.getUsers().get(0);
            String activeUserId = activeUser.getData().getId();

            String getUrl = "https://api.betting-terminal.example/services/epapi/bet/GetBetOrderData" +
                    "?userToken=" + AppContext.current.userToken +
                    "&lastTicketUserId=" + activeUserId +
                    "&language=en" +
                    "&terminalSecurityCode=" + AppContext.current.terminal;

            AppLogger.log("SEND REQUEST : starting get last order request");

            // Success and error go to the same listener class with different codes and the same
            // token. The code, not the class, separates a reply from a failure.
            JsonObjectRequest getOrderByCodeRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    getUrl,
                    null,
                    new GSportsApiDispatchListener(this, requestToken, 0x1A),
                    new GSportsApiDispatchListener(this, requestToken, 0x1B)) {


                // Headers are built when Volley performs the request, not when it is queued. A
                // token or terminal change made in between is therefore the one that gets sent.
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();

                    params.put("token", AppContext.current.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", MessageBuilder.putHeaderPairs(params, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                    // ChannelId is sent as a header in addition to the pairs stored by
                    // putHeaderPairs.
                    params.put("ChannelId", "3");
                    params.put("terminal", AppContext.current.terminal);
                    return params;
                }
            };
            // Every request shares the one retry policy held by this manager, so changing it
            // changes timeouts and retries for all calls.
            getOrderByCodeRequest.setRetryPolicy(m_defaultRetryPolicy);
            // Requests go through the queue owned by the CrashReportingSetup instance for this
            // context.
            CrashReportingSetup.getInstance(m_context).addToRequestQueue(getOrderByCodeRequest);

            return requestToken;
        }

        return null;
    }

    public ApiRequestToken sendGetDrawResults(final GSPortsApi_answerJson listener, final Long lotteryTypeId, Date startDateTime, final Long drawId, final boolean isTurbo) {


        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.current.terminal != null ) {

            final ApiRequestToken requestToken = generateNewRequestToken(listener, "getDrawResults");

            final JSONObject getLottoDrawResultsJson = new JSONObject();
            try {

                // A draw id takes precedence. When one is given, lotteryTypeId and startDateTime
                // are not sent.
                if ( drawId != null ) {
                    getLottoDrawResultsJson.put("drawId", drawId);
                } else {

                    // With no start time, the query starts one hour before now. For example, a
                    // call at 14:30 asks for results from 13:30.
                    if ( startDateTime == null ) {

                        Calendar lastHourCalendar = Calendar.getInstance();
                        lastHourCalendar.add(Calendar.HOUR, -1);
                        startDateTime = lastHourCalendar.getTime();
                    }

                    // Z in the pattern gives a numeric offset such as +0200. The formatter uses
                    // the device's default locale and time zone.
                    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                    final String startDateTimeString = dateFormat.format(startDateTime);



                    // lotteryTypeId is sent even when null. In that case JSONObject.put removes
                    // the key rather than storing a null.
                    getLottoDrawResultsJson.put("lotteryTypeId", lotteryTypeId);
                    getLottoDrawResultsJson.put("startDateTime", startDateTimeString );
                }

            } catch (JSONException e) {
                // A JSON failure is only printed. The request is still sent with whatever fields
                // were added before the failure.
                e.printStackTrace();
            }


            AppLogger.log("SEND REQUEST : starting get draw results request");


            JsonObjectRequest getLottoDrawResultsJsonRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://api.betting-terminal.example/services/lottoapi/api/Dynamic/Execute/Lotto/GetDrawResults",
                    getLottoDrawResultsJson,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            // Success bypasses the dispatch listener so that isTurbo and
                            // lotteryTypeId, which the reply does not carry, reach
                            // onDrawResultsReply.
                            onDrawResultsReply(isTurbo, lotteryTypeId, requestToken, response);
                        }
                    },
                    new GSportsApiDispatchListener(this, requestToken, 0x1D)) {


                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();

                    params.put("token", AppContext.current.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", MessageBuilder.putHeaderPairs(params, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                    params.put("ChannelId", "3");
                    params.put("terminal", AppContext.current.terminal);
                    return params;
                }
            };

            getLottoDrawResultsJsonRequest.setRetryPolicy(m_defaultRetryPolicy);
            CrashReportingSetup.getInstance(m_context).addToRequestQueue(getLottoDrawResultsJsonRequest);

            return requestToken;
        }

        return null;
    }


    public ApiRequestToken sendGetLotteryPrizes(final GSPortsApi_answerJson listener, final Long drawId, final Long lotteryTypeId) {


        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.current.terminal != null  ) {

            final ApiRequestToken requestToken = generateNewRequestToken(listener, "getLotteryPrizes");

            final JSONObject getLotteryPrizesByDrawJson = new JSONObject();
            try {

                // Both ids are sent as given. A null id leaves its key out of the body.
                getLotteryPrizesByDrawJson.put("drawId", drawId);
                getLotteryPrizesByDrawJson.put("lotteryTypeId", lotteryTypeId );

            } catch (JSONException e) {
                e.printStackTrace();
            }

            AppLogger.log("SEND REQUEST : starting get lottery prizes request");


            JsonObjectRequest getLotteryPrizesJsonRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://api.betting-terminal.example/services/lottoapi/api/Dynamic/Execute/Lotto/GetLotteryPrizes",
                    getLotteryPrizesByDrawJson,
                    new ApiResponseDispatcher(this, requestToken, 0x8),
                    new ApiResponseDispatcher(this, requestToken, 0x9)) {

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();

                    params.put("token", AppContext.current.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", MessageBuilder.putHeaderPairs(params, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                    params.put("ChannelId", "3");
                    params.put("terminal", AppContext.current.terminal);


                    return params;
                }
            };

            getLotteryPrizesJsonRequest.setRetryPolicy(m_defaultRetryPolicy);
            CrashReportingSetup.getInstance(m_context).addToRequestQueue(getLotteryPrizesJsonRequest);

            return requestToken;
        }

        return null;
    }


    public ApiRequestToken sendGetLotteryUserOrder(final GSPortsApi_answerJson listener, final String orderId, final String betId, final String userId, final ApiRequestToken _requestToken) {

        if( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.current.terminal != null ) {

            // No new token is generated here. The caller's token is reused as-is and returned, so
            // the caller must have created it, and the listener argument is not attached to it by
            // this method.
            final ApiRequestToken requestToken =   _requestToken;
            final JSONObject getLotteryUserOrderByDrawJson = new JSONObject();

            try {
                //get active user
                TerminalSession.getInstance();
                User activeUser = (User) TerminalSession.current.userManager.getUsers().get(0);
                String activeUserId = activeUser.getData().getId();


                // The body's userId comes from the active session user, not from the userId
                // argument. The argument, together with orderId, only goes to the success
                // listener. Both ids are sent as JSON numbers, so they must be numeric strings.
                getLotteryUserOrderByDrawJson.put("userId", Integer.parseInt(activeUserId));
                getLotteryUserOrderByDrawJson.put("betId", Integer.parseInt(betId) );

            } catch (JSONException e) {
                e.printStackTrace();
            }

            AppLogger.log("SEND REQUEST : starting get lottery user order request");


            JsonObjectRequest getLotteryUserOrderJsonRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://api.betting-terminal.example/services/lottoapi/api/Dynamic/Execute/Lotto/GetUserOrder",
                    getLotteryUserOrderByDrawJson,
                    new GSportsApiStringPairListener(this, orderId, userId, requestToken, 0x1),
                    new GSportsApiDispatchListener(this, requestToken, 0x17)) {


                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();

                    params.put("token", AppContext.current.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", MessageBuilder.putHeaderPairs(params, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                    params.put("ChannelId", "3");
                    params.put("terminal", AppContext.current.terminal);


                    return params;
                }
            };

            getLotteryUserOrderJsonRequest.setRetryPolicy(m_defaultRetryPolicy);
            CrashReportingSetup.getInstance(m_context).addToRequestQueue(getLotteryUserOrderJsonRequest);

            return requestToken;
        }

        return null;

    }

    public ApiRequestToken sendGetOrderByBookingCodeRequest(final GSPortsApi_answerJson listener, final String bookingCode) {


        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.current.terminal != null ) {

            final ApiRequestToken requestToken = generateNewRequestToken(listener, "getOrderByBookingCode");


            // The booking code is URL-encoded so that reserved characters stay inside the query
            // value.
            String getUrl = "https://api.betting-terminal.example/services/epapi/api/bet/GetBetOrderDataNewBooking" +
                    "?bookingCode=" + Uri.encode(bookingCode) +
                    "&terminalSecurityCode=" + AppContext.current.terminal;


            AppLogger.log("SEND REQUEST : starting get order by  booking code request");
            JsonObjectRequest getOrderByCodeRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    getUrl,
                    null,
                    new GSportsApiStringListener(this, requestToken, bookingCode),
                    new GSportsApiDispatchListener(this, requestToken, 0x1)) {


                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();

                    params.put("token", AppContext.current.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", MessageBuilder.putHeaderPairs(params, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                    params.put("ChannelId", "3");
                    params.put("terminal", AppContext.current.terminal);
                    return params;
                }
            };
            getOrderByCodeRequest.setRetryPolicy(m_defaultRetryPolicy);
            CrashReportingSetup.getInstance(m_context).addToRequestQueue(getOrderByCodeRequest);

            return requestToken;
        }

        return null;
    }


    public ApiRequestToken sendGetOrderByRequestGuidRequest(final GSPortsApi_answerJson listener, final String requestGuid, final int tag) {


        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.current.terminal != null ) {

            final ApiRequestToken requestToken = generateNewRequestToken(listener, "getOrderByRequestGuid");


            // Same endpoint as the last-order request, but it selects the order by request GUID
            // instead of by the last ticket user.
            String getUrl = "https://api.betting-terminal.example/services/epapi/bet/GetBetOrderData" +
                    "?userToken=" + AppContext.current.userToken +
                    "&requestGuid=" + requestGuid +
                    "&language=en" +
                    "&terminalSecurityCode=" + AppContext.current.terminal;

            AppLogger.log("SEND REQUEST : starting get order by  request guid request");

            JsonObjectRequest getOrderByRequestGuidRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    getUrl,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            // The caller's tag is passed through untouched so the handler can tell
                            // apart callers of this same request.
                            onOrderByRequestGuidReply(requestToken, tag, response);
                        }
                    },
                    new ApiResponseDispatcher(this, requestToken, 0xC)
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();

                    params.put("token", AppContext.current.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", MessageBuilder.putHeaderPairs(params, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                    params.put("ChannelId", "3");
                    params.put("terminal", AppContext.current.terminal);
                    return params;
                }
            };

            getOrderByRequestGuidRequest.setRetryPolicy(m_defaultRetryPolicy);
            CrashReportingSetup.getInstance(m_context).addToRequestQueue(getOrderByRequestGuidRequest);

            return requestToken;
        }

        return null;

    }

    public ApiRequestToken sendGetTransactionsRequest(final GSPortsApi_answerJson listener, Date fromDate, Date toDate) {


        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.current.terminal != null ) {

            JSONObject getTransactionsJson = new JSONObject();
            try {
                getTransactionsJson.put("terminalSecurityCode", AppContext.current.terminal);
                // The body language follows the device locale, while the GET order URLs always
                // send en.
                getTransactionsJson.put("language", Locale.getDefault().getLanguage());

                getTransactionsJson.put("userToken", AppContext.current.userToken);

                JSONObject filterJson = new JSONObject();
                // Both bounds go through DateFormatter, so the server sees the same date format
                // for each bound.
                filterJson.put("fromDate", DateFormatter.formatDate(fromDate));
                filterJson.put("toDate", DateFormatter.formatDate(toDate));

                getTransactionsJson.put("filter", filterJson);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The token is created after the body is built. Nothing in building the body depends
            // on it.
            final ApiRequestToken requestToken = generateNewRequestToken(listener, "getTransactions");
            AppLogger.log("SEND REQUEST : starting get transactions request");

            JsonObjectRequest getTransactionsRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://api.betting-terminal.example/services/epapi/finance/GetTransactions",
                    getTransactionsJson,
                    new GSportsApiDispatchListener(this, requestToken, 0x5),
                    new GSportsApiDispatchListener(this, requestToken, 0x6)) {

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();

                    params.put("token", AppContext.current.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", MessageBuilder.putHeaderPairs(params, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                    params.put("ChannelId", "3");
                    params.put("terminal", AppContext.current.terminal);
                    return params;
                }
            };

            getTransactionsRequest.setRetryPolicy(m_defaultRetryPolicy);
            CrashReportingSetup.getInstance(m_context).addToRequestQueue(getTransactionsRequest);

            return requestToken;
        }

        return null;
    }

    public ApiRequestToken sendGetTransferByCodeRequest(final GSPortsApi_answerJson listener, final String transferCode, final String userId) {


        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.current.terminal != null ) {

            JSONObject getTransferByCodeJson = new JSONObject();
            try {
                getTransferByCodeJson.put("terminalSecurityCode", AppContext.current.terminal);
                getTransferByCodeJson.put("language", Locale.getDefault().getLanguage());

                getTransferByCodeJson.put("userToken", AppContext.current.userToken);

                JSONObject filterJson = new JSONObject();
                filterJson.put("transferCode", transferCode);
                filterJson.put("userId", userId );


                // The filter always asks only for ONLINE_WITHDRAW_REQUEST transfers matching the
                // code and user.
                JSONArray transferRequestTypesArray = new JSONArray();
                transferRequestTypesArray.put("ONLINE_WITHDRAW_REQUEST");
                filterJson.put("transferRequestTypes", transferRequestTypesArray);


                getTransferByCodeJson.put("filter", filterJson);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Uses the same endpoint and token name as sendGetTransfersRequest. The two are told
            // apart only by their dispatcher and codes.
            final ApiRequestToken requestToken = generateNewRequestToken(listener, "getTransfers");
            AppLogger.log("SEND REQUEST : starting get transfer by code request");

            JsonObjectRequest getTransferByCodeRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://api.betting-terminal.example/services/epapi/finance/GetTransfers",
                    getTransferByCodeJson,
                    new ApiResponseDispatcher(this, requestToken, 0x0),
                    new ApiResponseDispatcher(this, requestToken, 0x1)
            ) {


                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();

                    params.put("token", AppContext.current.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", MessageBuilder.putHeaderPairs(params, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                    params.put("ChannelId", "3");
                    params.put("terminal", AppContext.current.terminal);
                    return params;
                }
            };

            getTransferByCodeRequest.setRetryPolicy(m_defaultRetryPolicy);
            CrashReportingSetup.getInstance(m_context).addToRequestQueue(getTransferByCodeRequest);

            return requestToken;
        }

        return null;
    }

    public ApiRequestToken sendGetTransfersRequest(final GSPortsApi_answerJson listener, final Integer transferId, final boolean openOnly, Date fromDate, Date toDate) {


        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.current.terminal != null ) {
            JSONObject getTransfersJson = new JSONObject();
            try {
                getTransfersJson.put("terminalSecurityCode", AppContext.current.terminal);
                getTransfersJson.put("language", Locale.getDefault().getLanguage());

                getTransfersJson.put("userToken", AppContext.current.userToken);

                JSONObject filterJson = new JSONObject();
                // Exactly one filter is sent, in order of precedence. A transferId other than -1
                // wins; otherwise openOnly; otherwise the date range. -1 means no transfer id.
                if (transferId != -1) {
                    filterJson.put("transferId", transferId);
                } else if (openOnly) {
                    // openOnly is only ever written as true. When it is false, the date range is
                    // sent instead.
                    filterJson.put("openOnly", openOnly);
                } else {
                    filterJson.put("fromDate", DateFormatter.formatDate(fromDate));
                    filterJson.put("toDate", DateFormatter.formatDate(toDate));
                }

                getTransfersJson.put("filter", filterJson);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            final ApiRequestToken requestToken = generateNewRequestToken(listener, "getTransfers");


            AppLogger.log("SEND REQUEST : starting get transfers");
            JsonObjectRequest getTransfersRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://api.betting-terminal.example/services/epapi/finance/GetTransfers",
                    getTransfersJson,
                    new GSportsApiDispatchListener(this, requestToken, 0xB),
                    new GSportsApiDispatchListener(this, requestToken, 0xC)) {

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();

                    params.put("token", AppContext.current.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", MessageBuilder.putHeaderPairs(params, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                    params.put("ChannelId", "3");
                    params.put("terminal", AppContext.current.terminal);

                    return params;
                }
            };

            getTransfersRequest.setRetryPolicy(m_defaultRetryPolicy);
            CrashReportingSetup.getInstance(m_context).addToRequestQueue(getTransfersRequest);

            return requestToken;
        }

        return null;
    }




    public ApiRequestToken sendGetPrepaidUserRequest(final GSPortsApi_answerJson listener, final String prepaidCode, final String pinCode ) {

        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.current.terminal != null ) {

            final ApiRequestToken requestToken = generateNewRequestToken(listener, "getPrepaidUser");

            final JSONObject getPrepaidUserJson = new JSONObject();
            try {
                getPrepaidUserJson.put("PrePaidCode", prepaidCode);
                // PinCode is left out of the body when no pin is given, so the code can be
                // validated without one.
                if (pinCode != null) {
                    getPrepaidUserJson.put("PinCode", pinCode);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            AppLogger.log("SEND REQUEST : starting Validate prepaid request");


            JsonObjectRequest userRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://api.betting-terminal.example/services/epapi/User/GetPrepaidUser",
                    getPrepaidUserJson,
                    new GSportsApiStringPairListener(this, pinCode, prepaidCode, requestToken, 0x2),
                    new GSportsApiTokenListener(this, requestToken, 0x17)) {

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("token", AppContext.current.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", MessageBuilder.putHeaderPairs(params, "brandId", "1001", "ChannelId", "3"));
                    params.put("terminal",  AppContext.current.terminal );
                    return params;
                }
            };

            userRequest.setRetryPolicy(m_defaultRetryPolicy);

            CrashReportingSetup.getInstance(m_context).addToRequestQueue(userRequest);

            return requestToken;
        }

        return null;
    }


    public ApiRequestToken sendGetSettings(final GSPortsApi_answerJson listener) {

        // Settings need only connectivity, not a terminal code. The headers carry no user token or
        // terminal, so this call can run before login.
        if ( NetworkStateService.getInstance().getIsInternetAvailable() == false ) return null;

        // The endpoint takes an empty JSON body. All the context it needs travels in the headers.
        final JSONObject getSettingsJson = new JSONObject();

        final ApiRequestToken requestToken = generateNewRequestToken(listener, "getSettings");

        AppLogger.log("SEND REQUEST : starting get settings request");

        com.android.volley.toolbox.JsonObjectRequest sendObjRequest = new com.android.volley.toolbox.JsonObjectRequest(
                com.android.volley.Request.Method.POST,
                "https://api.betting-terminal.example/services/epapi/Metadata/GetSettings",
                getSettingsJson,
                new com.galnorio.sportterminal.GSportsApiTokenListener(this, requestToken, 0xB),
                new com.galnorio.sportterminal.GSportsApiTokenListener(this, requestToken, 0xC)) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();

                // The language header follows the device locale directly instead of coming from
                // putHeaderPairs.
                String language = Locale.getDefault().getLanguage();

                params.put("language", language);
                params.put("brandId", "1001");
                params.put("ChannelId", "3");
                return params;
            }
        };

        sendObjRequest.setRetryPolicy(m_defaultRetryPolicy);

        CrashReportingSetup.getInstance(m_context).addToRequestQueue(sendObjRequest);
        return requestToken;
    }



    public ApiRequestToken sendGetExpensesRequest(final GSPortsApi_answerJson listener) {

        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.current.terminal != null ) {

            // Expenses are requested with an empty body, and the user and terminal are identified
            // only by headers.
            final JSONObject getExpensesJson = new JSONObject();

            final ApiRequestToken requestToken = generateNewRequestToken(listener, "getExpenses");

            AppLogger.log("SEND REQUEST : starting Get expenses request");

            JsonObjectRequest userRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://api.betting-terminal.example/services/epapi/Account/GetExpenses",
                    getExpensesJson,
                    new GSportsApiTokenListener(this, requestToken, 0x5),
                    new GSportsApiTokenListener(this, requestToken, 0x6)) {

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();

                    params.put("token", AppContext.current.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", MessageBuilder.putHeaderPairs(params, "brandId", "1001", "ChannelId", "3"));
                    params.put("terminal",  AppContext.current.terminal);
                    return params;
                }
            };

            userRequest.setRetryPolicy(m_defaultRetryPolicy);

            CrashReportingSetup.getInstance(m_context).addToRequestQueue(userRequest);

            return requestToken;
        }


        return null;
    }

    public ApiRequestToken sendGetExpensesItemsRequest(final GSPortsApi_answerJson listener) {

        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.current.terminal != null ) {

            final JSONObject getExpensesItemsJson = new JSONObject();

            final ApiRequestToken requestToken = generateNewRequestToken(listener, "getExpensesItems");

            AppLogger.log("SEND REQUEST : starting Get Expenses Items request");

            JsonObjectRequest userRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://api.betting-terminal.example/services/epapi/Account/GetExpensesItems",
                    getExpensesItemsJson,
                    new GSportsApiDispatchListener(this, requestToken, 0x7),
                    new GSportsApiDispatchListener(this, requestToken, 0x8)) {

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();

                    params.put("token", AppContext.current.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", MessageBuilder.putHeaderPairs(params, "brandId", "1001", "ChannelId", "3"));
                    params.put("terminal",  AppContext.current.terminal);
                    return params;
                }
            };

            userRequest.setRetryPolicy(m_defaultRetryPolicy);

            CrashReportingSetup.getInstance(m_context).addToRequestQueue(userRequest);

            return requestToken;
        }


        return null;
    }


    public ApiRequestToken sendGetPaymentMethodsRequest(final GSPortsApi_answerJson listener) {

        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.current.terminal != null ) {

            final JSONObject getPaymentMethodsJson = new JSONObject();
            try {
                getPaymentMethodsJson.put("terminalSecurityCode", AppContext.current.terminal);
                getPaymentMethodsJson.put("language", Locale.getDefault().getLanguage() );
                getPaymentMethodsJson.put("userToken", AppContext.current.userToken);
                // The channel value 3 in the body matches the ChannelId header sent with the other
                // requests.
                getPaymentMethodsJson.put("channel", 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final ApiRequestToken requestToken = generateNewRequestToken(listener, "getPaymentMethod");

            AppLogger.log("SEND REQUEST : starting get payment methods request");

            JsonObjectRequest userRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://api.betting-terminal.example/services/epapi/finance/GetPaymentMethods",
                    getPaymentMethodsJson,
                    new GSportsApiTokenListener(this, requestToken, 0x1),
                    new GSportsApiTokenListener(this, requestToken, 0x2)) {

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();

                    params.put("token", AppContext.current.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", MessageBuilder.putHeaderPairs(params, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                    params.put("ChannelId", "3");
                    params.put("terminal", AppContext.current.terminal);
                    return params;
                }
            };

            userRequest.setRetryPolicy(m_defaultRetryPolicy);

            CrashReportingSetup.getInstance(m_context).addToRequestQueue(userRequest);

            return requestToken;
        }


        return null;
    }


    public ApiRequestToken sendGetTurboCashout(final GSPortsApi_answerJson listener, final long orderCode ) {

        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.current.terminal != null ) {
            final JSONObject getTurboCashoutJson = new JSONObject();

            // The endpoint takes a list of order ids, so the single order code is wrapped in a
            // one-element array.
            JSONArray orderArray = new JSONArray();
            orderArray.put( orderCode );
            try {
                getTurboCashoutJson.put("orderIds", orderArray );
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final ApiRequestToken requestToken = generateNewRequestToken(listener, "getTurboCashout");
            AppLogger.log("SEND REQUEST : starting get turbo cashout request");

            JsonObjectRequest userRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://api.betting-terminal.example/services/epapi/api/bet/GetTurboCashout",
                    getTurboCashoutJson,
                    new ApiResponseDispatcher(this, requestToken, 0x6),
                    new ApiResponseDispatcher(this, requestToken, 0x7)) {

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();

                    params.put("token", AppContext.current.userToken);
                    // brandId is stored directly here, because this call's putHeaderPairs carries
                    // channelKey and ChannelId instead.
                    params.put("brandId", "1001");
                    // stores both header pairs and returns the language value
                    params.put("language", MessageBuilder.putHeaderPairs(params, "channelKey", "YOUR_CHANNEL_KEY", "ChannelId", "3"));
                    params.put("terminal", AppContext.current.terminal);
                    return params;
                }
            };

            userRequest.setRetryPolicy(m_defaultRetryPolicy);

            CrashReportingSetup.getInstance(m_context).addToRequestQueue(userRequest);

            return requestToken;
        }

        return null;
    }

}
