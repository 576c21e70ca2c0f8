package com.galnorio.sportterminal;

import android.os.AsyncTask;
import android.os.Build;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.galnorio.common.model.lotto.DrawResult;
import com.galnorio.common.user.User;
import com.galnorio.common.user.UserInfo;
import com.galnorio.common.user.Users;
import com.galnorio.sportterminal.lotto.LotteryPrize;
import com.galnorio.sportterminal.lotto.LotteryUserOrder;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;

import app.data.AppContext;
import app.data.TerminalSession;
import logging.AppLogger;
import network.TlsSocketFactory;
import text.ExceptionText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the betting slip API callbacks and keeps the list of requests still waiting for a
 * reply. The static dispatch methods below forward to private response and error handlers, so
 * other classes can reach them only through the manager instance they pass in.
 */
public class GSportsApiManager implements BettingSlipFragment.BettingSlipApiInterface {

    // list of request in progress
    private final List<ApiRequestToken> m_requestInProgress = new CopyOnWriteArrayList<>();

    /**
     * Marker type only. The listener stored in a token is cast to the concrete interface that fits
     * the request kind.
     */
    public interface GSportsApi_interface {
    };

    private GSPortsApi_executeOrderInterface m_listener;

    private GSPortsApi_placeBetConnectionLostInterface m_placeBetConnectionLostListener;

    private GSPortsApi_placeBetAuthorizationInterface m_authorizationListener;

    //---------------------------------------------------------------------------------------------------
    private ApiRequestToken m_placeBetRequestToken;
    private ApiRequestToken getPlaceBetRequestToken() {
        return m_placeBetRequestToken;
    }
    private void setPlaceBetRequestToken( ApiRequestToken value ) {
        m_placeBetRequestToken = value;
    }



    public void setGSportApiExecuteOrderListener(GSPortsApi_executeOrderInterface listener) {
        m_listener = listener;
    }

    public void setGSportApiPlaceBetAuthorizationListener(GSPortsApi_placeBetAuthorizationInterface listener) {
        m_authorizationListener = listener;
    }
    public void setGSportApiPlaceBetConnectionLostListener(GSPortsApi_placeBetConnectionLostInterface listener) {
        m_placeBetConnectionLostListener = listener;
    }

    // ---------------------------------------------------------------------------------------------------------------
    //	Response and error callbacks of the requests
    // ---------------------------------------------------------------------------------------------------------------
    private void onSendLogApiResponse(ApiRequestToken token, JSONObject response) {
        m_requestInProgress.remove(token);
    }

    /**
     * Passes the connectivity state as read at call time, so the retry starts from whatever the
     * network service reports now, not from when the request was sent.
     */
    private void retryGetLastOrderAfterRecovery(JSONObject response, ApiRequestToken token) {
        waitForInternetRecoveryAndGetLastOrder(response, token,
                NetworkStateService.getInstance().getIsInternetAvailable());
    }

    public static void dispatchPlacePoolBetResponse(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onPlacePoolBetResponse(token, response);
    }

    public static void dispatchPlaceBetError(JSONObject data, JSONObject requestData, ApiRequestToken token, VolleyError error) {
        onPlaceBetError(data, requestData, token, error);
    }

    public static void dispatchCancelOrderError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onCancelOrderError(token, error);
    }

    public static void dispatchGetDrawResultsError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onGetDrawResultsError(token, error);
    }

    public static void dispatchCreateDepositError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onCreateDepositError(token, error);
    }

    public static void dispatchGetPrepaidUserError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onGetPrepaidUserError(token, error);
    }

    public static void dispatchGetAuthorizationMessagesResponse(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onGetAuthorizationMessagesResponse(token, response);
    }

    public static void dispatchPlaceLottoBetResponse(GSportsApiManager manager, GSPortsApi_answerJson listener, ApiRequestToken token,
            JSONObject response) {
        manager.onPlaceLottoBetResponse(listener, token, response);
    }

    public static void dispatchCallMeError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onCallMeError(token, error);
    }

    public static void dispatchGetAuthorizationMessagesError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onGetAuthorizationMessagesError(token, error);
    }

    public static void dispatchGetLastOrderError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onGetLastOrderError(token, error);
    }

    public static void dispatchGetVoucherAmountsError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onGetVoucherAmountsError(token, error);
    }

    public static void dispatchTerminalStatusError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onTerminalStatusError(token, error);
    }

    public static void dispatchSendLogApiResponse(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onSendLogApiResponse(token, response);
    }

    public static void dispatchGetPrepaidUserResponse(ApiRequestToken token, GSportsApiManager manager, String value, String otherValue, JSONObject response) {
        manager.onGetPrepaidUserResponse(value, otherValue, token, response);
    }

    public static void dispatchGetSettingsResponse(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onGetSettingsResponse(token, response);
    }

    public static void dispatchInternetRecoveryRetry(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.retryGetLastOrderAfterRecovery(response, token);
    }

    public static void dispatchSaveExpenseResponse(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onSaveExpenseResponse(token, response);
    }

    public static void dispatchUpdateTransferError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onUpdateTransferError(token, error);
    }

    public static void dispatchPrintOrderError(GSportsApiManager manager, Long id, ApiRequestToken token, VolleyError error) {
        manager.onPrintOrderError(id, token, error);
    }

    public static void dispatchReprintDepositError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onReprintDepositError(token, error);
    }

    public static void dispatchCreateDepositResponse(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onCreateDepositResponse(token, response);
    }

    public static void dispatchRegisterOrDepositPrepaidUserError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onRegisterOrDepositPrepaidUserError(token, error);
    }

    public static void dispatchPrepaidWithdrawError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onPrepaidWithdrawError(token, error);
    }

    public static void dispatchGetPaymentMethodsError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onGetPaymentMethodsError(token, error);
    }

    public static void dispatchPlaceBetResponse(ApiRequestToken token, GSportsApiManager manager, String value, String otherValue, JSONObject response) {
        manager.onPlaceBetResponse(value, token, otherValue, response);
    }

    public static void dispatchUpdateTransferResponse(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onUpdateTransferResponse(token, response);
    }

    public static void dispatchGetOrderResponse(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onGetOrderResponse(token, response);
    }

    public static void dispatchRegisterOrDepositPrepaidUserResponse(GSportsApiManager manager, ApiRequestToken token, Integer value, JSONObject response) {
        manager.onRegisterOrDepositPrepaidUserResponse(token, value, response);
    }

    public static void dispatchGetOrderByBookingCodeResponse(ApiRequestToken token, GSportsApiManager manager, String value, JSONObject response) {
        manager.onGetOrderByBookingCodeResponse(token, value, response);
    }

    public static void dispatchGetBookBetLottoResponse(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onGetBookBetLottoResponse(token, response);
    }

    public static void dispatchLoginError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onLoginError(token, error);
    }

    public static void dispatchGetOrderByRequestGuidError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onGetOrderByRequestGuidError(token, error);
    }

    public static void dispatchGetExpensesResponse(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onGetExpensesResponse(token, response);
    }

    public static void dispatchReprintOrderResponse(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onReprintOrderResponse(token, response);
    }

    public static void dispatchGetLotteryPrizesError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onGetLotteryPrizesError(token, error);
    }

    public static void dispatchSendLogError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onSendLogError(token, error);
    }

    public static void dispatchKeepAliveError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onKeepAliveError(token, error);
    }

    public static void dispatchSendLogResponse(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onSendLogResponse(token, response);
    }

    /**
     * Throws any Throwable, checked ones included, without declaring it. T is inferred as an
     * unchecked type at the call site, so the compiler accepts it. The RuntimeException return
     * type is never produced; it lets a caller write "throw rethrow(e)" so the compiler sees the
     * branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    public interface GSPortsApi_executeOrderInterface {
        public void displayTimerOfExecuteOrder(int milliSeconds);
    };
    public interface GSPortsApi_loginInterface extends GSportsApi_interface {
        public void loginSuccessful( ApiRequestToken token );
        public void loginFailed( ApiRequestToken token, String error );
        public void loginFailedChangePassword( ApiRequestToken token, String error );
    };
    public interface GSPortsApi_placeBetAuthorizationInterface {
        public void startAuthorizationProcess(String bookBetToken, Integer expirationTime);
    };
    public interface GSPortsApi_placeBetConnectionLostInterface {
        public void onPlaceBetConnectionLostInterface(String errorMessage, String bookBetToken);
    };

    public interface GSPortsApi_changePasswordInterface extends GSportsApi_interface {
        public void changePasswordSuccessful( ApiRequestToken token );
        public void changePasswordFailed( ApiRequestToken token, String login, Boolean isUserPrepaid);
    };
    /**
     *  The interface for a GSport Answer that returns a Json Object to parse
     *
     */
    public interface GSPortsApi_answerJson extends GSportsApi_interface {
        /**
         * May be called with null data. The lotto parsing paths store their results in
         * GSportsLottoTraditionnalManager first and then pass null here, so those listeners must
         * read the results from there.
         */
        public void answerReceived( ApiRequestToken token, JSONObject data ) throws JSONException;
        public void answerFailed( ApiRequestToken token, Object data  );
    };

    /**
     *  The Token Definition for a service call
     */
    public class ApiRequestToken {
        private long m_tokenId = 0 ;
        /**
         * ParsingTask reads this as the operation name and casts it to String, so for those
         * requests it must be a non-null String.
         */
        public Object m_userInfo =  null;
        private GSportsApi_interface m_listener = null;
    };

    /**
     *  Fetches the user infos on login and parses the lotto responses off the main thread
     */
    public static class ParsingTask extends AsyncTask<Void, Void, Object> {
        private final ApiRequestToken requestToken;
        private String getUserUrl;
        private String userToken;
        private String password;
        private JSONArray lotteryUserOrders;
        private JSONArray lotteryPrizes;
        private JSONArray drawResults;
        private Boolean clearResults;
        private Long lottoDataId;
        /**
         * One bad element throws a JSONException, which discards the whole list and returns null.
         * Nothing is partly parsed. An empty array gives an empty list, and that counts as
         * success.
         */
        private List<LotteryUserOrder> parseLotteryUserOrders() {

            List<LotteryUserOrder> lotteryUserOrdersList = new ArrayList<LotteryUserOrder>();
            Gson gson = new Gson();

            try {

                for (int s = 0; s < lotteryUserOrders.length(); s++) {
                    LotteryUserOrder userOrder = gson.fromJson(lotteryUserOrders.getJSONObject(s).toString(), LotteryUserOrder.class);
                    lotteryUserOrdersList.add(userOrder);
                }

            } catch (JSONException e) {
                // Clears the lotto placing flag here because a null result skips the whole
                // placeLottoBet branch of onPostExecute, and nothing else would reset it.
                GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = false;
                e.printStackTrace();
                return null;
            }

            return lotteryUserOrdersList;
        }
        private List<LotteryPrize> parseLotteryPrizes() {

            List<LotteryPrize> lotteryPrizesList = new ArrayList<LotteryPrize>();
            Gson gson = new Gson();

            try {

                for (int s = 0; s < lotteryPrizes.length(); s++) {
                    LotteryPrize lotteryPrize = gson.fromJson(lotteryPrizes.getJSONObject(s).toString(), LotteryPrize.class);
                    lotteryPrizesList.add(lotteryPrize);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A null result fails the List check in onPostExecute, so the listener gets no
                // callback at all for this request.
                return null;
            }

            return lotteryPrizesList;
        }

        private List<DrawResult> parseDrawResults() {

            List<DrawResult> drawResultsList = new ArrayList<DrawResult>();
            Gson gson = new Gson();

            try {

                for (int s = 0; s < drawResults.length(); s++) {
                    DrawResult drawResult = gson.fromJson(drawResults.getJSONObject(s).toString(), DrawResult.class);
                    drawResultsList.add(drawResult);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            return drawResultsList;
        }

        /**
         * Reads only the parameters of the named operation; all other fields stay null. For any
         * name not listed, doInBackground returns null and onPostExecute does nothing. No listener
         * is called and the token stays in the in-progress list. The literal comes first in each
         * compareTo, so a null name throws a NullPointerException instead of silently matching
         * nothing.
         */
        public ParsingTask(ApiRequestToken requestToken, Map<String, Object> params) {
            super();
            this.requestToken = requestToken;
            if( "loginUser".compareTo((String) requestToken.m_userInfo) == 0) {
                userToken = (String)params.get("userToken");
                password = (String)params.get("password");
                // The same user token is used as both UserToken and FilterToken in the query.
                getUserUrl = "https://api.terminal.example/services/epapi/user/GetUsers?UserToken="+userToken+"&FilterToken="+userToken;
            }

            else if("placeLottoBet".compareTo((String) requestToken.m_userInfo) == 0)
                this.lotteryUserOrders = (JSONArray) params.get("userOrder");
            else if("getLotteryPrizes".compareTo((String) requestToken.m_userInfo) == 0)
                this.lotteryPrizes = (JSONArray) params.get("lotteryPrizes");
            else if("getDrawResults".compareTo((String) requestToken.m_userInfo) == 0){
                // These casts need the caller to put a JSONArray, a Boolean and a Long under these
                // keys. Any other type throws ClassCastException here, in the constructor.
                this.drawResults = (JSONArray) params.get("drawResults");
                this.clearResults = (Boolean) params.get("clearResults");
                this.lottoDataId = (Long) params.get("lotteryTypeId");
            }
        }

        /**
         * Closing the JsonReader also closes the buffered reader and the stream under it, so the
         * connection stream is released on success and on failure.
         */
        private Users parseUsers(InputStream input) throws IOException {
            JsonReader reader = null;
            try {
                BufferedReader bReader = new BufferedReader(new InputStreamReader(input));
                reader = new JsonReader(bReader);
                Gson gson = new Gson();
                // Returns null on an empty stream, and onPostExecute treats that as a failed
                // login.
                Users users = (Users) gson.fromJson(reader, Users.class);
                return users;
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }

        @Override
        public Object doInBackground(Void... params) {
            Object users = null;
            if( "loginUser".compareTo((String) requestToken.m_userInfo) == 0) {
                // Below API 21, connect through a custom SSL socket factory first
                if (Build.VERSION.SDK_INT < 21) {
                    try {
                        URL url = new URL(getUserUrl);
                        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                        urlConnection.setSSLSocketFactory(new TlsSocketFactory());
                        InputStream input = urlConnection.getInputStream();
                        users = parseUsers(input);
                    } catch (Exception e) {
                        AppLogger.log("ERROR : GetUserByToken 1 doInBackground exception parsing json file");
                        AppLogger.log(ExceptionText.describe(e));
                    }
                }

                // On API 21 and above this is the only attempt. It catches only IOException, so a
                // runtime parsing error from Gson is not caught here.
                if (users == null) {
                    try {
                        URL url = new URL(getUserUrl);
                        InputStream input = url.openStream();
                        users = parseUsers(input);
                    } catch (java.io.IOException e) {
                        AppLogger.log("ERROR : GetUserByToken 2 doInBackground exception parsing json file");
                        AppLogger.log(ExceptionText.describe(e));
                        e.printStackTrace();
                    }
                }
            }
            else if("placeLottoBet".compareTo((String) requestToken.m_userInfo) == 0)
                users = parseLotteryUserOrders();
            else if("getLotteryPrizes".compareTo((String) requestToken.m_userInfo) == 0)
                users = parseLotteryPrizes();
            else if("getDrawResults".compareTo((String) requestToken.m_userInfo) == 0)
                users = parseDrawResults();
            return users;
        }
        @Override
        public void onPostExecute(Object result) {
            if( "loginUser".compareTo((String) requestToken.m_userInfo) == 0) {
                // A null result, from either attempt failing, lands in the final else and reports
                // a login failure.
                if( result instanceof Users ) {
                    Users users = (Users) result;
                    // Later code reads user info, so a missing block is replaced by an empty
                    // UserInfo and not left null.
                    if (users.getUserInfo() == null) {
                        users.setUserInfo(new UserInfo());
                    }

                    List<User> usersList = users.getUsers();
                    // Only an empty list is refused here. A null list goes on to the success
                    // branch.
                    if (usersList != null && usersList.isEmpty()) {
                        AppLogger.log("ERROR : GetUserByToken User information missing");
                        if (requestToken.m_listener != null) {
                            ((GSPortsApi_loginInterface) requestToken.m_listener).loginFailed(requestToken, "User information missing");
                        }
                        GSportsApiManager.getInstance().m_requestInProgress.remove(requestToken);
                    } else {

                        if (usersList != null) {
                            // The first user is the account being logged into. It takes the token
                            // the request was made with.
                            usersList.get(0).getData().setToken(userToken);
                        }

                        // save the selected user we are going to connect to
                        TerminalSession session = TerminalSession.getInstance();
                        session.instance.users = users;
                        if (!users.getUsers().isEmpty()) {
                            User currentUser = users.getUsers().get(0);
                            AppContext.instance.userToken = currentUser.getData().getToken();
                            session.password = password;
                            session.userName = currentUser.getData().getUserName();
                            if (currentUser.getData().getIsCreditMode()) {
                                // Account mode 2 means a credit-mode user; every other user gets
                                // mode 1.
                                session.accountMode = 2;
                            } else {
                                session.accountMode = 1;
                            }
                        }
                        ErrorReporter errorReporter = ACRA.getErrorReporter();
                        // Tags later crash reports with the id of the first user read back from
                        // the session.
                        errorReporter.putCustomData("userId", TerminalSession.getInstance().instance.users.getUsers().get(0).getData().getId());

                        boolean shiftOk = true;
                        // A user with no current shift on this terminal is refused even though the
                        // user data loaded.
                        if (usersList != null && usersList.get(0).getCurrentShift() == null) {
                            // no shift on current terminal
                            shiftOk = false;
                        }

                        // In the success and no-shift paths the token is removed only when a
                        // listener is set. Without one the token stays in the in-progress list.
                        if (shiftOk) {
                            if (requestToken.m_listener != null) {
                                AppLogger.log("SUCCESS : GetUserByToken => user info updated");
                                ((GSPortsApi_loginInterface) requestToken.m_listener).loginSuccessful(requestToken);
                                GSportsApiManager.getInstance().m_requestInProgress.remove(requestToken);
                            }
                        } else {
                            AppLogger.log("ERROR : GetUserByToken no shift: login refused");
                            if (requestToken.m_listener != null) {
                                ((GSPortsApi_loginInterface) requestToken.m_listener).loginFailed(requestToken, GSportsApiManager.getInstance().getServerError(104));
                                GSportsApiManager.getInstance().m_requestInProgress.remove(requestToken);
                            }
                        }
                    }
                } else {
                    AppLogger.log("ERROR : GetUserByToken unable to get and parse the user infos");
                    if (requestToken.m_listener != null) {
                        ((GSPortsApi_loginInterface) requestToken.m_listener).loginFailed(requestToken, "GSport : unable to get and parse the user infos");
                    }
                    GSportsApiManager.getInstance().m_requestInProgress.remove(requestToken);
                }
            }
            else if("placeLottoBet".compareTo((String) requestToken.m_userInfo) == 0){

                // A null result from a parse failure skips this block. The lotto flag was already
                // cleared in parseLotteryUserOrders.
                if( result instanceof List) {
                    @SuppressWarnings("unchecked")
                    List<LotteryUserOrder> lotteryUserOrders = (List<LotteryUserOrder>) result;
                    // The orders are stored before the listener is told. The callback passes null
                    // data, so the listener depends on this order.
                    GSportsLottoTraditionnalManager.getInstance().setLotteryUserOrders(lotteryUserOrders);
                    try {
                        AppLogger.log("Success: parse Lottery User Order");
                        if (requestToken.m_listener != null) {
                            ((GSPortsApi_answerJson) requestToken.m_listener).answerReceived( requestToken, null );
                            GSportsApiManager.getInstance().m_requestInProgress.remove(requestToken);
                        }
                     } catch (JSONException e) {
                        GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = false;
                        AppLogger.log("ERROR: parsing lottery user order failed...");
                        if (requestToken.m_listener != null) {
                            ((GSPortsApi_answerJson) requestToken.m_listener).answerFailed(requestToken, "Unable to decode response string");
                        }
                        e.printStackTrace();
                    }
                }
            }
            else if("getLotteryPrizes".compareTo((String) requestToken.m_userInfo) == 0) {

                if( result instanceof List) {
                    @SuppressWarnings("unchecked")
                    List<LotteryPrize> lotteryPrizes = (List<LotteryPrize>) result;
                    // Stored before notifying, for the same reason as the user orders.
                    GSportsLottoTraditionnalManager.getInstance().setLotteryPrizes(lotteryPrizes);
                    try {
                        AppLogger.log("Success: parse Lottery Prizes");
                        if (requestToken.m_listener != null) {
                            ((GSPortsApi_answerJson) requestToken.m_listener).answerReceived( requestToken, null );
                            GSportsApiManager.getInstance().m_requestInProgress.remove(requestToken);
                        }
                    } catch (JSONException e) {
                        AppLogger.log("ERROR: parsing lottery prizes failed...");
                        if (requestToken.m_listener != null) {
                            ((GSPortsApi_answerJson) requestToken.m_listener).answerFailed(requestToken, "Unable to decode response string");
                        }
                        e.printStackTrace();
                    }
                }
            }
            else if("getDrawResults".compareTo((String) requestToken.m_userInfo) == 0) {

                if( result instanceof List) {
                    @SuppressWarnings("unchecked")
                    List<DrawResult> drawResults = (List<DrawResult>) result;
                    // clearResults and lottoDataId come from the request parameters. The unboxed
                    // clearResults may be null if the caller did not supply it.
                    GSportsLottoTraditionnalManager.getInstance().setDrawResults(drawResults, clearResults, lottoDataId);
                     try {
                        AppLogger.log("Success: parse draw results");
                        if (requestToken.m_listener != null) {
                            ((GSPortsApi_answerJson) requestToken.m_listener).answerReceived( requestToken, null );
                            GSportsApiManager.getInstance().m_requestInProgress.remove(requestToken);
                        }
                    } catch (JSONException e) {
                        // Same handling as the prizes branch: the failure comes from the listener,
                        // and the token is left in the in-progress list.
                        AppLogger.log("ERROR: parsing lottery prizes failed...");
                        if (requestToken.m_listener != null) {
                            ((GSPortsApi_answerJson) requestToken.m_listener).answerFailed(requestToken, "Unable to decode response string");
                        }
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
