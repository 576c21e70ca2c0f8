/*
 * Turns back-end calls into Volley JSON requests and each reply into a callback on the caller's
 * listener. A send method checks connectivity and usually the terminal security code, then
 * registers an ApiRequestToken carrying the listener and a label in m_requestInProgress and queues
 * the request. Replies and VolleyErrors end in private handlers, reachable from outside through
 * the static forward methods; a typical handler applies any userInfo block to TerminalSession,
 * calls the listener and drops the token. A sports bet needs two requests, the second delayed by
 * the first reply's timeout; ParsingTask does post-login and lotto work off the main thread.
 */
package com.galnorio.sportterminal;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.LongSparseArray;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.event.Odd;
import com.galnorio.common.model.lotto.DrawResult;
import com.galnorio.common.model.lotto.LottoData;
import com.galnorio.common.user.User;
import com.galnorio.common.user.UserInfo;
import com.galnorio.common.user.Users;
import com.galnorio.sportterminal.lotto.LotteryPrize;
import com.galnorio.sportterminal.lotto.LotteryUserOrder;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.betBuilder.BetBuilderEventBooked;
import com.galnorio.sportterminal.ui.betBuilder.Selection;
import com.galnorio.sportterminal.ui.jackpot.JackpotBettingSlipFragment;
import com.galnorio.sportterminal.ui.payout.cashout.model.CashoutOffer;
import com.galnorio.sportterminal.ui.reports.paymentTransfers.PaymentsFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;

import io.realm.Realm;

import app.data.AppContext;
import app.data.DateFormatter;
import app.data.RealmProvider;
import app.data.TerminalSession;
import app.data.UserUpdateListener;
import app.eventsync.SyncTask;
import app.session.AppLogger;
import config.BettingConfig;
import network.CrashReportingSetup;
import network.TlsSocketFactory;
import util.ExceptionText;
import util.HeaderHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
/**
 * Holds the request plumbing for the whole app as one lazily created instance and implements the
 * betting slip's stopExecuteOrderTimeout callback. Its handlers read and write shared state held
 * elsewhere: TerminalSession, AppContext, BettingConfig, and the lotto, jackpot, instant-win and
 * event managers' static flags and setters.
 */
public class GSportsApiManager
        implements BettingSlipFragment.BettingSlipApiInterface {

    /**
     * Told how long the execute-order step will wait. onPlaceBetSuccessReply passes the place-bets
     * reply's timeout in milliseconds, which may be 0, whenever a listener has been set through
     * setGSportApiExecuteOrderListener.
     */
    public interface GSPortsApi_executeOrderInterface {
        void displayTimerOfExecuteOrder(int timer);
    }

    /**
     * Receives the authorization key and the wait time when a place-bets reply fails but carries
     * an authorizationKey. The wait is the reply's authorizationTimeout, capped at 90000 ms by
     * onPlaceBetSuccessReply.
     */
    public interface GSPortsApi_placeBetAuthorizationInterface {
        void startAuthorizationProcess(String message, Integer code);
    }

    /**
     * Called by onPlaceBetConnectionLost with the bet number and the timeoutGuid of an
     * execute-order request whose connection failed, so the caller holds both values for a later
     * lookup of the order.
     */
    public interface GSPortsApi_placeBetConnectionLostInterface {
        void onPlaceBetConnectionLostInterface(String orderId, String token);
    }

    /**
     * Marker supertype of every request listener. Tokens store the listener under this type and
     * each handler casts it back to the interface its request was started with, so a listener of
     * the wrong interface fails with a ClassCastException inside the handler.
     */
    public interface GSportsApi_interface {
    }

    /**
     * Ties a reply to the request that produced it. It is a non-static inner class, so each
     * instance belongs to a GSportsApiManager; generateNewRequestToken is where the shown code
     * creates them.
     */
    public class ApiRequestToken {
        /**
         * Sequence number taken from m_requestCounter. The first token gets 1, so the default 0 is
         * never the id of a registered request.
         */
        private long m_tokenId = 0;
        /**
         * The string label given to generateNewRequestToken, such as "loginUser" or
         * "getDrawResults". ParsingTask casts it to String and picks its branch by comparing it
         * with four of these labels, so it must stay a String.
         */
        public Object m_userInfo = null;
        /**
         * Listener to notify. It may be null; the handlers check for null before each call and
         * then skip the callback while still doing their other work.
         */
        private GSportsApi_interface m_listener = null;
    }

    /**
     * Listener for requests whose replies are handed over as JSON.
     */
    public interface GSPortsApi_answerJson extends GSportsApi_interface {
        /**
         * The reason is an Object whose type depends on the handler: usually display text from
         * getServerError or R.string.internet_connection_error, but some handlers pass the
         * server's result JSONObject, the whole reply, a built JSONObject, or a bare Integer error
         * code, so implementations must check the type.
         */
        void answerFailed(ApiRequestToken apiRequestToken, Object obj);

        /**
         * The JSONObject may be the whole reply, one sub-object of it, or null when ParsingTask
         * has already stored the parsed lotto data on the lotto manager. A JSONException thrown
         * here by the listener lands in the calling handler's catch, which then reports
         * answerFailed to the same listener.
         */
        void answerReceived(ApiRequestToken apiRequestToken, JSONObject json) throws JSONException;
    }

    /**
     * Listener for sendChangePasswordRequest. The logout flag is true only in the call made for
     * server codes 8 and 103; every other report passes false.
     */
    public interface GSPortsApi_changePasswordInterface extends GSportsApi_interface {
        void changePasswordFailed(ApiRequestToken changePasswordToken, String error, Boolean logout);

        /**
         * Called only when the reply's isSuccessfull is true; the reply body itself is not passed
         * on.
         */
        void changePasswordSuccessful(ApiRequestToken changePasswordToken);
    }

    /**
     * Listener for sendLoginRequest. loginSuccessful is reported by ParsingTask, not by
     * onLoginReply, because success also needs the user list and an open shift.
     */
    public interface GSPortsApi_loginInterface extends GSportsApi_interface {
        public void loginSuccessful( ApiRequestToken token );
        public void loginFailed( ApiRequestToken token, String error );
        /**
         * Used when the login reply carries error code 126; every other refusal goes to
         * loginFailed with the getServerError text or a fixed message.
         */
        public void loginFailedChangePassword( ApiRequestToken token, String error );
    };

    /**
     * Set by the first getInstance call and never replaced afterwards.
     */
    private static GSportsApiManager s_singletonInstance = null;
    private static final String TAG = "GSportsApiManager";
    /**
     * Tokens of requests whose handler has not yet finished. The copy-on-write list lets entries
     * be added and removed while another thread iterates it; removing a token that is already gone
     * just returns false, which several handlers rely on when ParsingTask removes a token a second
     * time.
     */
    private final List<ApiRequestToken> m_requestInProgress = new CopyOnWriteArrayList<ApiRequestToken>();
    /**
     * Policy for most requests: 35000 ms timeout and no retries.
     */
    private DefaultRetryPolicy m_defaultRetryPolicy;
    /**
     * Policy with a 60000 ms timeout and no retries, used for sports, lotto, pool and instant-win
     * bet placement, the execute-order request, and sendUpdateTransferRequest.
     */
    private DefaultRetryPolicy m_placeBetRetryPolicy;
    /**
     * Separate 60000 ms, no-retry policy used only by sendKeepAlivePostRequest.
     */
    private DefaultRetryPolicy m_keepAliveRetryPolicy;
    /**
     * Application context from AppContext, used for string resources and for the Volley queues.
     */
    private Context m_context;
    /**
     * Handler on which waitForInternetRecoveryAndGetLastOrder re-posts its check every 5000 ms
     * while offline. It is set to null once the connection is back or after
     * cancelTryPrintTicketAfterNetworkLost.
     */
    private Handler m_waitForInternetRecovered;
    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * first calls getInstance, and that thread must have a Looper. It holds the delayed
     * execute-order runnable until it fires or stopExecuteOrderTimeout clears it.
     */
    private final Handler m_executeOrderHandler = new Handler();
    /**
     * Optional listener told the execute-order countdown length.
     */
    private GSPortsApi_executeOrderInterface m_listener;
    /**
     * Last recovery runnable, kept so cancelTryPrintTicketAfterNetworkLost can take it off
     * m_waitForInternetRecovered.
     */
    private Runnable m_waitForInternetRecoveredRunnable;
    /**
     * Token of the bet whose execute-order step is counting down. It is set only when the
     * place-bets reply has a positive timeout, and stopExecuteOrderTimeout reads it.
     */
    private ApiRequestToken m_placeBetRequestToken;
    /**
     * Optional listener started when a bet needs authorization; if it is null, a reply with an
     * authorizationKey produces no callback at all.
     */
    private GSPortsApi_placeBetAuthorizationInterface m_authorizationListener;
    /**
     * Optional listener that onPlaceBetConnectionLost reads through the singleton, because that
     * method is static.
     */
    private GSPortsApi_placeBetConnectionLostInterface m_placeBetConnectionLostListener;
    /**
     * Next token id, starting at 1 and incremented once per token.
     */
    private long m_requestCounter = 1;

    /**
     * Returns the singleton, creating it on the first call from AppContext.instance.context; every
     * later call returns that same object.
     */
    public static GSportsApiManager getInstance() {
        if (s_singletonInstance == null) {
            initInstance(AppContext.instance.context);
        }
        return s_singletonInstance;
    }


    /**
     * Builds the singleton and stores its context and retry policies. With zero retries a request
     * that times out goes straight to its error listener and Volley does not resend it, so the
     * backoff multiplier has no effect.
     */
    private static void initInstance(Context context) {
        s_singletonInstance = new GSportsApiManager();
        s_singletonInstance.m_context = context;
        // Timeouts in milliseconds, no retries
        s_singletonInstance.m_defaultRetryPolicy = new DefaultRetryPolicy(35000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        // Bet placement and execute order wait up to 60000 ms for a reply.
        s_singletonInstance.m_placeBetRetryPolicy = new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        // Keep-alive has its own 60000 ms policy object.
        s_singletonInstance.m_keepAliveRetryPolicy = new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * Creates and registers the token for a new request. The label passed as userInfo is what
     * ParsingTask uses to pick its work, and the token stays in m_requestInProgress until a
     * handler removes it. Example: with m_requestCounter at 5 the new token gets id 5 and the
     * counter becomes 6.
     */
    private ApiRequestToken generateNewRequestToken(GSportsApi_interface clientListener, Object userInfo) {
        ApiRequestToken token = new ApiRequestToken();
        token.m_tokenId = m_requestCounter++;
        token.m_userInfo = userInfo;
        token.m_listener = clientListener;
        // Registered before the request is queued, so even an immediate error callback finds the
        // token in the list.
        m_requestInProgress.add(token);
        return token;
    }

    /**
     * Handles the voucher-amounts reply. On success any userInfo block is applied to
     * TerminalSession before the listener gets the whole reply; on failure result.errorCode
     * becomes display text through getServerError. The token is removed on every path, including a
     * reply that cannot be decoded.
     */
    private void onVoucherAmountsReceived(ApiRequestToken token, JSONObject answer) {
        try {
            // getBoolean throws JSONException when isSuccessfull is missing or not a boolean,
            // which sends the reply to the decode-failure branch below.
            Boolean loginSuccess = answer.getBoolean("isSuccessfull");
            if (loginSuccess) {
                AppLogger.log("SUCCESS - GetVoucherAmounts");
                // isNull is true both for a missing key and for a JSON null, so either form skips
                // the session update.
                if (!answer.isNull("userInfo")) {
                    TerminalSession terminalSession = TerminalSession.getInstance();
                    JSONObject userInfo = answer.getJSONObject("userInfo");
                    // Passes the betting slip's current place-bet flag along with the user info
                    // block to TerminalSession.
                    terminalSession.applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, userInfo);
                }
                // The listener must implement GSPortsApi_answerJson; the cast below fails with a
                // ClassCastException otherwise.
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson) token.m_listener).answerReceived(token, answer);
                }
            } else {
                // A failure reply without a result object, or without an integer errorCode in it,
                // throws here and is reported as undecodable instead.
                AppLogger.log("ERROR voucher amounts : error code: " + answer.getJSONObject("result").getInt("errorCode") + " " + getServerError(answer.getJSONObject("result").getInt("errorCode")));

                if (token.m_listener != null) {
                    int errorCode = answer.getJSONObject("result").getInt("errorCode");
                    String error = getServerError(errorCode);

                    ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, error);
                }
            }
            // Removal is repeated in the catch because an exception can skip this line.
            m_requestInProgress.remove(token);

        } catch (JSONException exc) {
            AppLogger.log("ERROR : get voucher amounts answer received but I am unable to decode it...");

            // The same fixed English message is sent for every decode failure, whatever field was
            // missing.
            if (token.m_listener != null) {
                ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, "Unable to decode response string");
            }
            exc.printStackTrace();
            m_requestInProgress.remove(token);
        }
    }

    /**
     * Runs for any VolleyError, including a timeout after the 35000 ms policy and a non-success
     * HTTP status. The listener gets the same localized connection-error text in every case and
     * the VolleyError itself is not inspected.
     */
    private void onVoucherAmountsError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : get voucher amounts failed for network reason (no internet connection or connection lost");

        if (token.m_listener != null) {
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }

    /**
     * Handles a get-order reply. On success the listener receives only the order sub-object, not
     * the whole reply. On failure code 203 hands over the result object with the order id added
     * under "id"; every other code gets the getServerError text.
     */
    private void onOrderRequestReceived(ApiRequestToken token, JSONObject answer) {
        try {
            final Boolean loginSuccess = answer.getBoolean("isSuccessfull");

            if (loginSuccess) {
                AppLogger.log("SUCCESS - Get order request");

                // The session update runs before the listener call, so the listener already sees
                // the new user info.
                if (!answer.isNull("userInfo")) {
                    final TerminalSession terminalSession = TerminalSession.getInstance();
                    final JSONObject userInfo = answer.getJSONObject("userInfo");
                    terminalSession.applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, userInfo);
                }
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson) token.m_listener).answerReceived(token, answer.getJSONObject("order"));
                }

            } else {
                AppLogger.log("ERROR getOrder : error code: " + answer.getJSONObject("result").getInt("errorCode") + " " + getServerError(answer.getJSONObject("result").getInt("errorCode")));

                if (token.m_listener != null) {
                    final int errorCode = answer.getJSONObject("result").getInt("errorCode");

                    // getServerError would map 203 to R.string.order_has_been_reprint; here the
                    // caller gets data instead, including the order id taken from the failed
                    // reply.
                    if (errorCode == 203) {
                        final JSONObject result = answer.getJSONObject("result");
                        // A 203 reply without an order object throws here, so the listener gets
                        // the decode-failure text rather than the result object.
                        result.put("id", answer.getJSONObject("order").getLong("id"));
                        ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, result);
                    } else {
                        final String error = getServerError(errorCode);
                        ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, error);
                    }
                }
            }
            // Reached after either branch; the token leaves the in-progress list once the listener
            // has returned.
            m_requestInProgress.remove(token);

        } catch (JSONException exc) {
            AppLogger.log("ERROR : get order answer received but I am unable to decode it...");

            if (token.m_listener != null) {
                ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, "Unable to decode response string");
            }
            exc.printStackTrace();
            m_requestInProgress.remove(token);
        }
    }

    /**
     * Any VolleyError for the order lookup ends here; the listener gets the localized
     * connection-error text and the token is dropped.
     */
    private void onOrderRequestError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : get order failed for network reason (no internet connection or connection lost");

        if (token.m_listener != null) {
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }

    /**
     * Handles the register-terminal reply. Unlike most handlers it does not touch TerminalSession;
     * it logs the full reply and hands it to the listener unchanged.
     */
    private void onRegisterTerminalReceived(ApiRequestToken token, JSONObject answer) {
        try {
            final Boolean loginSuccess = answer.getBoolean("isSuccessfull");
            if (loginSuccess) {
                AppLogger.log("SUCCESS - Register Terminal Request (response: " + answer.toString() + ")");
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson) token.m_listener).answerReceived(token, answer);
                }
            } else {
                // The log shows the server's errorDescription, while the listener gets the
                // getServerError text for errorCode, so the two can differ. A reply without
                // errorDescription throws here and is reported as undecodable.
                AppLogger.log("ERROR - Register Terminal Request " + answer.getJSONObject("result").getString("errorDescription"));

                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, getServerError(answer.getJSONObject("result").getInt("errorCode")));
                }
            }
            // The token leaves the list after either branch.
            m_requestInProgress.remove(token);

        } catch (JSONException exc) {
            AppLogger.log("ERROR : register terminal answer received but I am unable to decode it...");

            if (token.m_listener != null) {
                ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, "Unable to decode response string");
            }
            exc.printStackTrace();
            m_requestInProgress.remove(token);
        }
    }

    /**
     * Any VolleyError during registration reaches this method; the listener gets the
     * connection-error text and the token is removed.
     */
    private void onRegisterTerminalError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : register terminal failed for network reason (no internet connection or connection lost");

        if (token.m_listener != null) {
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }


    /**
     * Handles the call-me reply: success applies userInfo and passes the whole reply on; failure
     * passes the getServerError text for result.errorCode. The token is removed on every path.
     */
    private void onCallMeReceived(ApiRequestToken token, JSONObject answer) {
        try {
            final Boolean loginSuccess = answer.getBoolean("isSuccessfull");
            if (loginSuccess) {
                AppLogger.log("SUCCESS : call me request");

                if (!answer.isNull("userInfo")) {
                    final TerminalSession terminalSession = TerminalSession.getInstance();
                    final JSONObject userInfo = answer.getJSONObject("userInfo");
                    terminalSession.applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, userInfo);
                }
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson) token.m_listener).answerReceived(token, answer);
                }

            } else {
                // The error code is mapped twice, once for the log and once for the listener; both
                // calls return the same text.
                AppLogger.log("ERROR call me methods : " + getServerError(answer.getJSONObject("result").getInt("errorCode")));

                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, getServerError(answer.getJSONObject("result").getInt("errorCode")));
                }
            }
            // Shared removal point for both branches; the catch below repeats it.
            m_requestInProgress.remove(token);

        } catch (JSONException exc) {
            AppLogger.log("ERROR : call me methods answer received but I am unable to decode it...");

            if (token.m_listener != null) {
                ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, "Unable to decode response string");
            }
            exc.printStackTrace();
            m_requestInProgress.remove(token);
        }
    }

    /**
     * Any VolleyError for the call-me request ends here with the connection-error text.
     */
    private void onCallMeError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : call me request failed for network reason (no internet connection or connection lost");

        if (token.m_listener != null) {
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }

    /**
     * Handles the cancel-order reply. Success applies userInfo and passes the whole reply on;
     * failure passes the getServerError text. The token is dropped on every path.
     */
    private void onCancelOrderReceived(ApiRequestToken token, JSONObject answer) {
        try {
            final Boolean loginSuccess = answer.getBoolean("isSuccessfull");
            if (loginSuccess) {
                AppLogger.log("SUCCESS : cancel order request");

                if (!answer.isNull("userInfo")) {
                    final TerminalSession terminalSession = TerminalSession.getInstance();
                    final JSONObject userInfo = answer.getJSONObject("userInfo");
                    terminalSession.applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, userInfo);
                }
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson) token.m_listener).answerReceived(token, answer);
                }

            } else {
                // The log line includes the raw code next to its text, so an unknown code still
                // shows its number even though getServerError returns R.string.unknown_error for
                // it.
                AppLogger.log("ERROR cancel order : error code: " + answer.getJSONObject("result").getInt("errorCode") + " " + getServerError(answer.getJSONObject("result").getInt("errorCode")));

                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, getServerError(answer.getJSONObject("result").getInt("errorCode")));
                }
            }
            m_requestInProgress.remove(token);

        } catch (JSONException exc) {
            AppLogger.log("ERROR : cancelOrder answer received but I am unable to decode it...");

            if (token.m_listener != null) {
                ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, "Unable to decode response string");
            }
            exc.printStackTrace();
            m_requestInProgress.remove(token);
        }
    }

    /**
     * Any VolleyError for the cancellation ends here with the connection-error text, so the caller
     * cannot tell whether the server received the request.
     */
    private void onCancelOrderError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : cancelOrder failed for network reason (no internet connection or connection lost");

        if (token.m_listener != null) {
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }

    /**
     * Handles the execute-turbo-cashout reply. The extra arguments come from the lambda in
     * sendCashoutRequest; on success they are written into the reply before the listener sees it,
     * so the listener gets the offer values next to the server's answer.
     */
    private void onCashoutReceived(ApiRequestToken token, long orderId, CashoutOffer offer, int amount, JSONObject answer) {
        try {
            final Boolean loginSuccess = answer.getBoolean("isSuccessfull");
            if (loginSuccess) {
                AppLogger.log("SUCCESS - send execute cashout request");

                if (!answer.isNull("userInfo")) {
                    final TerminalSession terminalSession = TerminalSession.getInstance();
                    final JSONObject userInfo = answer.getJSONObject("userInfo");
                    // User info is applied before the extra fields are written and before the
                    // listener runs.
                    terminalSession.applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, userInfo);
                }
                // The added fields are written only when a listener exists; they go into the reply
                // object itself.
                if (token.m_listener != null) {
                    // orderId is stored as a string; the other added fields keep their numeric
                    // types.
                    answer.put("orderId", String.valueOf(orderId));
                    answer.put("cashout", offer.getNetPayout());
                    // amount holds the value sendCashoutRequest received as
                    // cashoutOfferFullSystemNotation.
                    answer.put("amount", amount);
                    // A zero winning tax is shown as the literal string "0%"; otherwise the
                    // offer's getTaxRate value is stored as is. Example: getWinningTax() 0 gives
                    // taxPercentage "0%" and taxValue 0.
                    if (offer.getWinningTax() == 0) {
                        answer.put("taxPercentage", "0%");
                    } else {
                        answer.put("taxPercentage", offer.getTaxRate());
                    }
                    answer.put("taxValue", offer.getWinningTax());

                    ((GSPortsApi_answerJson) token.m_listener).answerReceived(token, answer);
                }

            } else {
                AppLogger.log("ERROR execute cashout : error code: " + answer.getJSONObject("result").getInt("errorCode") + " " + getServerError(answer.getJSONObject("result").getInt("errorCode")));

                // Every failure here hands over the result JSONObject rather than text, so the
                // listener must map errorCode itself.
                if (token.m_listener != null) {
                    // Code 1505 copies the server's netPayout, nakedPayout, tax and taxPercent
                    // from the top level of the reply into the result object, so the listener
                    // finds the changed offer next to the code. Missing fields make this throw and
                    // the listener gets the decode-failure text instead.
                    if (answer.getJSONObject("result").getInt("errorCode") == 1505) {
                        answer.getJSONObject("result").put("netPayout", answer.getDouble("netPayout"));
                        answer.getJSONObject("result").put("nakedPayout", answer.getDouble("nakedPayout"));
                        answer.getJSONObject("result").put("tax", answer.getDouble("tax"));
                        answer.getJSONObject("result").put("taxPercent", answer.getString("taxPercent"));
                    }

                    ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, answer.getJSONObject("result"));
                }
            }
            // The token is removed after either branch and in the catch.
            m_requestInProgress.remove(token);

        } catch (JSONException exc) {
            AppLogger.log("ERROR : execute cashout answer received but I am unable to decode it...");

            if (token.m_listener != null) {
                ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, "Unable to decode response string");
            }
            exc.printStackTrace();
            m_requestInProgress.remove(token);
        }
    }

    /**
     * Any VolleyError for the cashout ends here; the listener gets only the connection-error text,
     * not a result object as in the reply handler.
     */
    private void onCashoutError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : execute cashout failed for network reason (no internet connection or connection lost");

        if (token.m_listener != null) {
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }

    /**
     * Handles the change-password reply with GSPortsApi_changePasswordInterface callbacks; the
     * listener must implement that interface. Success passes only the token, without the reply
     * body. No userInfo block is applied here.
     */
    private void onChangePasswordReceived(ApiRequestToken token, JSONObject answer) {
        try {
            // A null reply throws NullPointerException, which the JSONException catch below does
            // not handle.
            java.util.Objects.requireNonNull(answer);

            Boolean loginSuccess = answer.getBoolean("isSuccessfull");
            if (loginSuccess) {
                if (token.m_listener != null) {
                    ((GSPortsApi_changePasswordInterface) token.m_listener).changePasswordSuccessful(token);
                }
            } else {
                // errorCode is required; a failure reply without it throws and is treated as
                // undecodable.
                int error = answer.getJSONObject("result").getInt("errorCode");
                answer.getJSONObject("result").getString("errorDescription");
                AppLogger.log("ERROR : GetUserByToken " + getServerError(error));
                if (token.m_listener != null) {
                    final int errorCode = error;
                    // Codes 8 and 103 report the wrong-credentials text with logout true and then
                    // fall into the next group. Codes 3, 1010 and 1021 report the
                    // contact-your-manager text with the numeric code appended, for example
                    // "(1010).". The call after the switch then reports the getServerError text
                    // with logout false.
                    switch (errorCode) {
                        case 8:
                        case 103:
                            ((GSPortsApi_changePasswordInterface) token.m_listener).changePasswordFailed(token, m_context.getString(R.string.wrong_credentials_please_login_again), true);
                            // falls through
                        case 3:
                        case 1010:
                        case 1021:
                            ((GSPortsApi_changePasswordInterface) token.m_listener).changePasswordFailed(token, m_context.getString(R.string.something_is_wrong_please_contact_your_manager) + " (" + error + ").", false);
                            break;
                    }
                    ((GSPortsApi_changePasswordInterface) token.m_listener).changePasswordFailed(token, getServerError(answer.getJSONObject("result").getInt("errorCode")), false);
                }
            }

            // Reached after either branch; the token leaves the list once the callbacks have
            // returned.
            m_requestInProgress.remove(token);

        } catch (JSONException exc) {
            AppLogger.log("ERROR : Change Password answer received but I am unable to decode it...");
            // A decode failure is reported with logout false, so the user stays logged in.
            if (token.m_listener != null) {
                ((GSPortsApi_changePasswordInterface) token.m_listener).changePasswordFailed(token, "Unable to decode response string", false);
            }
            exc.printStackTrace();
            m_requestInProgress.remove(token);
        }
    }

    /**
     * Any VolleyError ends here; the listener gets the connection-error text with logout false and
     * the token is removed.
     */
    private void onChangePasswordError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : sendChangePasswordRequest : Change password failed for network reason (no internet connection or connection lost)");

        AppLogger.log("GSportsApiManager : Change Password Failed");
        if (token.m_listener != null) {
            ((GSPortsApi_changePasswordInterface) token.m_listener).changePasswordFailed(token, m_context.getString(R.string.internet_connection_error), false);
        }
        m_requestInProgress.remove(token);
    }

    /**
     * Handles the create-deposit reply: success applies userInfo and passes the whole reply;
     * failure passes the getServerError text. The token is removed on every path.
     */
    private void onCreateDepositReceived(ApiRequestToken token, JSONObject answer) {
        try {
            answer.toString();
            // A missing isSuccessfull flag sends the reply to the decode-failure branch.
            final Boolean loginSuccess = answer.getBoolean("isSuccessfull");

            if (loginSuccess) {
                AppLogger.log("SUCCESS Deposit request created with success");
                if (!answer.isNull("userInfo")) {
                    final TerminalSession terminalSession = TerminalSession.getInstance();
                    final JSONObject userInfo = answer.getJSONObject("userInfo");
                    terminalSession.applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, userInfo);
                }
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson) token.m_listener).answerReceived(token, answer);
                }

            } else {
                // The code appears in the log as a number and as mapped text.
                AppLogger.log("ERROR Create Deposit : error code: " + answer.getJSONObject("result").getInt("errorCode") + " " + getServerError(answer.getJSONObject("result").getInt("errorCode")));

                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, getServerError(answer.getJSONObject("result").getInt("errorCode")));
                }
            }
            m_requestInProgress.remove(token);

        } catch (JSONException exc) {
            AppLogger.log("ERROR : create deposit answer received but I am unable to decode it...");

            if (token.m_listener != null) {
                ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, "Unable to decode response string");
            }
            exc.printStackTrace();
            m_requestInProgress.remove(token);
        }
    }

    /**
     * Any VolleyError for the deposit ends here with the connection-error text.
     */
    private void onCreateDepositError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : create deposit failed for network reason (no internet connection or connection lost");

        if (token.m_listener != null) {
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }

    /**
     * Handles the create-transfer reply: success applies userInfo and passes the whole reply on;
     * failure passes the mapped error text. The token is dropped on every path.
     */
    private void onCreateTransferReceived(ApiRequestToken token, JSONObject answer) {
        try {
            final Boolean loginSuccess = answer.getBoolean("isSuccessfull");

            if (loginSuccess) {
                AppLogger.log("SUCCESS : create Transfer request");
                if (!answer.isNull("userInfo")) {
                    final TerminalSession terminalSession = TerminalSession.getInstance();
                    final JSONObject userInfo = answer.getJSONObject("userInfo");
                    terminalSession.applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, userInfo);
                }
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson) token.m_listener).answerReceived(token, answer);
                }

            } else {
                AppLogger.log("ERROR get payment methods : " + getServerError(answer.getJSONObject("result").getInt("errorCode")));

                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, getServerError(answer.getJSONObject("result").getInt("errorCode")));
                }
            }
            m_requestInProgress.remove(token);

        } catch (JSONException exc) {
            AppLogger.log("ERROR : get payment methods answer received but I am unable to decode it...");

            if (token.m_listener != null) {
                ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, "Unable to decode response string");
            }
            exc.printStackTrace();
            m_requestInProgress.remove(token);
        }
    }

    /**
     * Any VolleyError for the transfer creation ends here with the connection-error text and the
     * token is dropped.
     */
    private void onCreateTransferError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : create transfer request failed for network reason (no internet connection or connection lost");

        if (token.m_listener != null) {
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }

    /**
     * Handles the create-voucher reply. It follows the usual pattern, except that on failure the
     * server's own errorDescription is preferred over the getServerError text.
     */
    private void handleCreateVoucherResponse(ApiRequestToken token, JSONObject response) {
        try
        {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull")))
            {
                AppLogger.log("SUCCESS Voucher request created with success");

                // The session update runs only when the reply carries a non-null userInfo object.
                if (!response.isNull("userInfo"))
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));

                if (token.m_listener != null)
                    ((GSPortsApi_answerJson) token.m_listener).answerReceived(token, response);
            }
            else
            {
                AppLogger.log("ERROR Create Voucher : error code: " + response.getJSONObject("result").getInt("errorCode") + " " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                if (token.m_listener != null) {
                    // A non-empty errorDescription is passed unchanged; an empty one falls back to
                    // getServerError for errorCode. A result without an errorDescription key makes
                    // getString throw, so that reply is reported as undecodable instead.
                    if (!response.getJSONObject("result").getString("errorDescription").isEmpty() ) {
                        String errorDescrip = response.getJSONObject("result").getString("errorDescription");
                        ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, errorDescrip);
                    } else
                    {
                        ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, getServerError(response.getJSONObject("result").getInt("errorCode")));
                    }
                }
            }

            // The token is removed after either branch; the catch repeats this for replies that
            // throw.
            m_requestInProgress.remove(token);
        }
        catch (JSONException e) {
            AppLogger.log("ERROR : create voucher answer received but I am unable to decode it...");
            if (token.m_listener != null)
                ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, "Unable to decode response string");
            e.printStackTrace();

            m_requestInProgress.remove(token);
        }
    }
    /**
     * Any VolleyError for voucher creation ends here with the connection-error text.
     */
    private void handleCreateVoucherError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : create voucher failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null)
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));

        m_requestInProgress.remove(token);
    }

    /**
     * Handles the do-payout reply: success applies userInfo and passes the whole reply; failure
     * passes the mapped text for result.errorCode. The token is removed on every path.
     */
    private void handleDoPayoutResponse(ApiRequestToken token, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                AppLogger.log("SUCCESS - send do payout request");

                if (!response.isNull("userInfo"))
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));

                if (token.m_listener != null)
                    ((GSPortsApi_answerJson) token.m_listener).answerReceived(token, response);
            } else {
                // A failure without a result object throws here and is reported as undecodable.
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
    /**
     * Any VolleyError for the payout ends here; the listener cannot tell from the text whether the
     * payout reached the server.
     */
    private void handleDoPayoutError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : do payout failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null)
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));

        m_requestInProgress.remove(token);
    }

    /**
     * Handles the account-reports reply in the usual pattern: userInfo first, then the whole reply
     * or the mapped error text, then token removal.
     */
    private void handleGetAccountReportsResponse(ApiRequestToken token, JSONObject response) {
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
    /**
     * Any VolleyError for the reports request ends here with the connection-error text.
     */
    private void handleGetAccountReportsError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : get account reports failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null)
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));

        m_requestInProgress.remove(token);
    }

    /**
     * Handles the authorization-messages reply in the usual pattern; the whole reply goes to the
     * listener on success.
     */
    private void handleGetAuthorizationMessagesResponse(ApiRequestToken token, JSONObject response) {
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
    /**
     * Any VolleyError for the authorization messages ends here with the connection-error text.
     */
    private void handleGetAuthorizationMessagesError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : getAuthorizationMessages failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null)
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));

        m_requestInProgress.remove(token);
    }

    /**
     * Handles the lotto booking-code reply. Success passes only the data object, so a success
     * reply without data is reported as undecodable.
     */
    private void handleGetBookBetLottoResponse(ApiRequestToken token, JSONObject response) {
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
    /**
     * Any VolleyError for the booking lookup ends here with the connection-error text.
     */
    private void handleGetBookBetLottoError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : getBookBetLotto failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null)
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));

        m_requestInProgress.remove(token);
    }

    /**
     * Handles the cancel-reason-types reply in the usual pattern; the whole reply goes to the
     * listener on success.
     */
    private void handleGetCancelReasonTypeResponse(ApiRequestToken token, JSONObject response) {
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
    /**
     * Any VolleyError for the cancel reasons ends here with the connection-error text.
     */
    private void handleGetCancelReasonTypeError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : getCancelReasonType failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null)
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));

        m_requestInProgress.remove(token);
    }

    /**
     * Handles the cashout-rules reply in the usual pattern; the whole reply goes to the listener
     * on success.
     */
    private void handleGetCashoutRulesResponse(ApiRequestToken token, JSONObject response) {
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
    /**
     * Any VolleyError for the cashout rules ends here with the connection-error text.
     */
    private void handleGetCashoutRulesError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : getCashoutRules failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null)
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));

        m_requestInProgress.remove(token);
    }

    /**
     * Any VolleyError for the draw results ends here. It is reached through the onDrawResultsError
     * forwarder, since the success side of that request bypasses the forward methods.
     */
    private void handleGetDrawResultsError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : get draw results failed for network reason (no internet connection or connection lost");

        if (token.m_listener != null)
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));

        m_requestInProgress.remove(token);
    }
    /**
     * Handles the draw-results reply. The two extra values are not in the reply:
     * sendGetDrawResults passes its isTurbo argument in as clearResults, together with
     * lotteryTypeId. Failures are reported here directly.
     */
    private void handleGetDrawResultsResponse(boolean clearResults, Long lotteryTypeId, ApiRequestToken token, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                AppLogger.log("SUCCESS : get draw results request");

                if (!response.isNull("userInfo"))
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));

                // draw results are parsed in the background; the parsing task notifies the listener
                HashMap<String, Object> result = new HashMap<>();
                // The data array must be present; a success reply without it throws and is
                // reported as undecodable, and no task is started.
                result.put("drawResults", response.getJSONArray("data"));
                result.put("clearResults", clearResults);
                result.put("lotteryTypeId", lotteryTypeId);
                // THREAD_POOL_EXECUTOR lets this parse run alongside other AsyncTasks instead of
                // waiting on the default serial executor.
                new ParsingTask(token, result).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            } else {
                AppLogger.log("ERROR get draw results : " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                if (token.m_listener != null)
                    ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, getServerError(response.getJSONObject("result").getInt("errorCode")));
            }
            // The token is removed here even on success, before the task reports; the task's own
            // removal afterwards finds nothing to remove.
            m_requestInProgress.remove(token);
        } catch (JSONException e) {
            AppLogger.log("ERROR : get draw results answer received but I am unable to decode it...");
            if (token.m_listener != null)
                ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, "Unable to decode response string");
            e.printStackTrace();

            m_requestInProgress.remove(token);
        }
    }

    /**
     * Handles the expense-items reply in the usual pattern; the whole reply goes to the listener
     * on success.
     */
    private void handleGetExpensesItemsResponse(ApiRequestToken token, JSONObject response) {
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
    /**
     * Any VolleyError for the expense items ends here with the connection-error text.
     */
    private void handleGetExpensesItemsError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : get expenses items request failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null)
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));

        m_requestInProgress.remove(token);
    }

    /**
     * Handles the expenses reply. Success passes only the data object, so a success reply without
     * data is reported as undecodable after userInfo has been applied.
     */
    private void handleGetExpensesResponse(ApiRequestToken token, JSONObject response) {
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
    /**
     * Any VolleyError for the expenses ends here with the connection-error text.
     */
    private void handleGetExpensesError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : get expenses request failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null)
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));

        m_requestInProgress.remove(token);
    }

    /**
     * Handles the last-order reply. The order sub-object is marked with isLastOrder true, and the
     * whole reply goes to the listener; the recovery listener in
     * waitForInternetRecoveryAndGetLastOrder reads order.requestGuid from it.
     */
    private void handleGetLastOrderResponse(ApiRequestToken token, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                AppLogger.log("SUCCESS : get last order request");

                if (!response.isNull("userInfo"))
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));

                // A success reply without an order object throws here and is reported as
                // undecodable.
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
    /**
     * Any VolleyError for the last-order lookup ends here; the recovery listener then reports the
     * connection-error text for the bet.
     */
    private void handleGetLastOrderError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : getLastOrder failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null)
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));

        m_requestInProgress.remove(token);
    }

    /**
     * Handles the lottery-prizes reply. Success hands the data array to a ParsingTask, which
     * stores the parsed prizes and then calls the listener with null; failures are reported here
     * with the mapped text.
     */
    private void onLotteryPrizesReceived(ApiRequestToken requestToken, JSONObject intentResponse)
    {
        try {

            if (Boolean.valueOf(intentResponse.getBoolean("isSuccessfull"))) {

                AppLogger.log("SUCCESS : get Lottery prizes request");

                if (!intentResponse.isNull("userInfo"))
                {
                    TerminalSession currentTerminalSession = TerminalSession.getInstance();
                    JSONObject collectedJsonObj = intentResponse.getJSONObject("userInfo");
                    currentTerminalSession.applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, collectedJsonObj);
                }

                // The task reads the array from this map under "lotteryPrizes", which matches the
                // token label "getLotteryPrizes".
                HashMap<String, Object> dataToParsingTask = new HashMap<>();
                dataToParsingTask.put("lotteryPrizes", intentResponse.getJSONArray("data"));
                // The parse runs on the thread pool; the token is removed below before the task
                // finishes, and the task's later removal has no effect.
                new ParsingTask(requestToken, dataToParsingTask).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);


            } else {

                AppLogger.log("ERROR get lottery prizes : " + this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));

                if( requestToken.m_listener!=null)
                {
                    ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));
                }

            }

            // Reached after either branch, including the success branch that has only started the
            // task.
            m_requestInProgress.remove(requestToken);

        }
        catch (JSONException e2)
        {
            AppLogger.log("ERROR : get lottery prizes answer received but I am unable to decode it...");

            if( requestToken.m_listener!=null)
            {
                ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,"Unable to decode response string");
            }

            e2.printStackTrace();

            m_requestInProgress.remove(requestToken);

        }
    }

    /**
     * Any VolleyError for the prizes request ends here with the connection-error text.
     */
    private void onLotteryPrizesError(ApiRequestToken requestToken, VolleyError Error)
    {
        AppLogger.log("ERROR : get lottery prizes failed for network reason (no internet connection or connection lost");

        if( requestToken.m_listener!=null)
        {
            ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,m_context.getString(R.string.internet_connection_error));
        }

        m_requestInProgress.remove(requestToken);
    }

    /**
     * Handles the lottery user-order reply that follows a lotto bet placement. The token still
     * carries the label "placeLottoBet", so ParsingTask takes its lotto-order branch and finally
     * calls the listener with null.
     */
    private void onLotteryUserOrderReceived(String userOrderId, String userOrderBarcode, ApiRequestToken requestToken,  JSONObject intentResponse)
    {
        try {

            if (Boolean.valueOf(intentResponse.getBoolean("isSuccessfull"))) {

                AppLogger.log("SUCCESS : get Lottery user order request");

                if (!intentResponse.isNull("userInfo"))
                {
                    TerminalSession currentTerminalSession = TerminalSession.getInstance();
                    JSONObject collectedJsonObj = intentResponse.getJSONObject("userInfo");
                    currentTerminalSession.applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, collectedJsonObj);
                }

                // Only the first data element gets the two ids. A reply with an empty data array
                // throws here and takes the failure path, which also clears the lotto place flag.
                JSONArray userOrderArray = intentResponse.getJSONArray("data");

                // Writes the values under the keys userOrderId and userOrderBarcode so that Gson
                // can map them onto LotteryUserOrder in ParsingTask.
                userOrderArray.getJSONObject(0).put("userOrderId", userOrderId);
                userOrderArray.getJSONObject(0).put("userOrderBarcode", userOrderBarcode);

                HashMap<String, Object> dataToParsingTask = new HashMap<>();
                dataToParsingTask.put("userOrder",userOrderArray);
                // The task parses each element into a LotteryUserOrder on the thread pool.
                new ParsingTask(requestToken, dataToParsingTask).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
            }
            else
            {
                // Clearing s_isInLottoPlaceProcess on each failure path lets a new lotto placement
                // start; the success path leaves the flag as it is.
                GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = false;

                AppLogger.log("ERROR get lottery user order : " + this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));

                if( requestToken.m_listener!=null)
                {
                    ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));
                }

            }

            // The token is dropped here on both paths; the task's removal later finds nothing.
            m_requestInProgress.remove(requestToken);

        }
        catch (JSONException e2)
        {
            GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = false;

            AppLogger.log("ERROR : get lottery user order answer received but I am unable to decode it...");

            if( requestToken.m_listener!=null)
            {
                ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,"Unable to decode response string");
            }

            e2.printStackTrace();

            m_requestInProgress.remove(requestToken);

        }
    }

    /**
     * Any VolleyError for the user order clears the lotto place flag before reporting the
     * connection-error text.
     */
    private void onLotteryUserOrderError(ApiRequestToken requestToken, VolleyError Error)
    {

        GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = false;

        AppLogger.log("ERROR : get lottery user order failed for network reason (no internet connection or connection lost");

        if( requestToken.m_listener!=null)
        {
            ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,m_context.getString(R.string.internet_connection_error));
        }

        m_requestInProgress.remove(requestToken);
    }

    /**
     * Handles the order-by-booking-code reply. On success the booking code that was searched for
     * is added to the reply under bookingCode before the listener receives it.
     */
    private void onOrderByBookingCodeReceived(ApiRequestToken requestToken, String bookingCode, JSONObject intentResponse)
    {

        try {

            if (Boolean.valueOf(intentResponse.getBoolean("isSuccessfull"))) {

                AppLogger.log("SUCCESS : get order by  booking code request");

                if (!intentResponse.isNull("userInfo"))
                {
                    TerminalSession currentTerminalSession = TerminalSession.getInstance();
                    JSONObject collectedJsonObj = intentResponse.getJSONObject("userInfo");
                    currentTerminalSession.applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, collectedJsonObj);
                }

                if( requestToken.m_listener!=null)
                {
                    // Written only when a listener exists, into the reply object itself.
                    intentResponse.put("bookingCode", bookingCode);
                    ((GSPortsApi_answerJson)requestToken.m_listener).answerReceived(requestToken,intentResponse);
                }


            }
            else {

                // A failure without a result object throws here and is reported as undecodable.
                AppLogger.log("ERROR get order by booking code : " + this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));

                if( requestToken.m_listener!=null)
                {
                    ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));
                }

            }

            m_requestInProgress.remove(requestToken);

        }
        catch (JSONException e2)
        {
            AppLogger.log("ERROR : getOrderByBookingCode answer received but I am unable to decode it...");

            if( requestToken.m_listener!=null)
            {
                ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,"Unable to decode response string");
            }

            e2.printStackTrace();

            m_requestInProgress.remove(requestToken);

        }
    }

    /**
     * Any VolleyError for the booking-code lookup ends here with the connection-error text.
     */
    private void onOrderByBookingCodeError(ApiRequestToken requestToken, VolleyError Error)
    {
        AppLogger.log("ERROR : getOrderByBookingCode failed for network reason (no internet connection or connection lost");

        if( requestToken.m_listener!=null)
        {
            ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,m_context.getString(R.string.internet_connection_error));
        }

        m_requestInProgress.remove(requestToken);
    }

    /**
     * Handles the order-by-request-guid reply; sendGetOrderByRequestGuidRequest passes its tag
     * argument in as printType, and success adds it to the reply under that key.
     */
    private void onOrderByRequestGuidReceived(ApiRequestToken requestToken, int printType, JSONObject intentResponse)
    {
        try {

            if (Boolean.valueOf(intentResponse.getBoolean("isSuccessfull"))) {

                AppLogger.log("SUCCESS : get order by  request guid request");

                if (!intentResponse.isNull("userInfo"))
                {
                    TerminalSession currentTerminalSession = TerminalSession.getInstance();
                    JSONObject collectedJsonObj = intentResponse.getJSONObject("userInfo");
                    currentTerminalSession.applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, collectedJsonObj);
                }

                if( requestToken.m_listener!=null)
                {
                    // printType is an int written into the reply itself.
                    intentResponse.put("printType", printType);
                    ((GSPortsApi_answerJson)requestToken.m_listener).answerReceived(requestToken,intentResponse);
                }


            }
            else {

                AppLogger.log("ERROR get order by request guid : " + this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));

                if( requestToken.m_listener!=null)
                {
                    ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));
                }

            }

            m_requestInProgress.remove(requestToken);

        }
        catch (JSONException e2)
        {
            AppLogger.log("ERROR : getOrderByRequestGuid answer received but I am unable to decode it...");

            if( requestToken.m_listener!=null)
            {
                ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,"Unable to decode response string");
            }

            e2.printStackTrace();

            m_requestInProgress.remove(requestToken);

        }
    }

    /**
     * Any VolleyError for the guid lookup ends here with the connection-error text.
     */
    private void onOrderByRequestGuidError(ApiRequestToken requestToken, VolleyError Error)
    {
        AppLogger.log("ERROR : getOrderByRequestGuid failed for network reason (no internet connection or connection lost");

        if( requestToken.m_listener!=null)
        {
            ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,m_context.getString(R.string.internet_connection_error));
        }

        m_requestInProgress.remove(requestToken);
    }
    
    /**
     * Handles the payment-methods reply in the usual pattern; the whole reply goes to the listener
     * on success.
     */
    private void onPaymentMethodsReceived(ApiRequestToken requestToken, JSONObject intentResponse)
    {
        try {

            if (Boolean.valueOf(intentResponse.getBoolean("isSuccessfull"))) {

                AppLogger.log("SUCCESS : get payment methods request");

                if (!intentResponse.isNull("userInfo"))
                {
                    TerminalSession currentTerminalSession = TerminalSession.getInstance();
                    JSONObject collectedJsonObj = intentResponse.getJSONObject("userInfo");
                    currentTerminalSession.applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, collectedJsonObj);
                }

                if( requestToken.m_listener!=null)
                {
                    ((GSPortsApi_answerJson)requestToken.m_listener).answerReceived(requestToken,intentResponse);
                }


            }
            else {

                AppLogger.log("ERROR get payment methods : " + this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));

                if( requestToken.m_listener!=null)
                {
                    ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));
                }

            }

            m_requestInProgress.remove(requestToken);

        }
        catch (JSONException e2)
        {
            AppLogger.log("ERROR : get payment methods answer received but I am unable to decode it...");

            if( requestToken.m_listener!=null)
            {
                ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,"Unable to decode response string");
            }

            e2.printStackTrace();

            m_requestInProgress.remove(requestToken);

        }
    }


    /**
     * Any VolleyError for the payment methods ends here with the connection-error text.
     */
    private void onPaymentMethodsError(ApiRequestToken requestToken, VolleyError Error)
    {
        AppLogger.log("ERROR : get payment methods failed for network reason (no internet connection or connection lost");

        if( requestToken.m_listener!=null)
        {
            ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,m_context.getString(R.string.internet_connection_error));
        }

        m_requestInProgress.remove(requestToken);
    }

    /**
     * Handles the prepaid-user reply. What the listener receives on success depends on
     * prepaidLookupKey being null, and code 803 is passed on as data rather than text.
     */
    private void onPrepaidUserReceived(String prepaidLookupKey, String prePaidCode, ApiRequestToken requestToken, JSONObject intentResponse)
    {
        try {

            if (Boolean.valueOf(intentResponse.getBoolean("isSuccessfull"))) {

                AppLogger.log("SUCCESS : get prepaid user request");

                if (!intentResponse.isNull("userInfo"))
                {
                    TerminalSession currentTerminalSession = TerminalSession.getInstance();
                    JSONObject collectedJsonObj = intentResponse.getJSONObject("userInfo");
                    currentTerminalSession.applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, collectedJsonObj);
                }

                // With a null prepaidLookupKey the listener receives the data sub-object with
                // prePaidCode added; otherwise it gets the whole reply. A missing data object
                // throws and is reported as undecodable.
                if( prepaidLookupKey==null ) {
                    intentResponse = intentResponse.getJSONObject("data");
                    intentResponse.put("prePaidCode", prePaidCode);
                }

                if( requestToken.m_listener!=null)
                {
                    ((GSPortsApi_answerJson)requestToken.m_listener).answerReceived(requestToken,intentResponse);
                }


            }
            else {

                AppLogger.log("ERROR get prepaid user methods : " + this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));

                if( requestToken.m_listener!=null)
                {
                    Integer errorCode = intentResponse.getJSONObject("result").getInt("errorCode");
                    JSONObject errorTag = new JSONObject();
                    errorTag.put("errorCode",errorCode);
                    errorTag.put("prePaidCode",prePaidCode);

                    // Code 803 hands over a JSONObject with errorCode and prePaidCode so the
                    // caller can act on that case; other codes get display text. Example:
                    // errorCode 803 and code "A1" give {"errorCode":803,"prePaidCode":"A1"}.
                    if( errorCode.intValue()!=803 )
                    {
                        ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,this.getServerError(errorCode));
                    }
                    else
                    {
                        ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,errorTag);
                    }
                }

            }

            // The token is removed after either branch.
            m_requestInProgress.remove(requestToken);

        }
        catch (JSONException e2)
        {
            AppLogger.log("ERROR :get prepaid user methods answer received but I am unable to decode it...");

            if( requestToken.m_listener!=null)
            {
                ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,"Unable to decode response string");
            }

            e2.printStackTrace();

            m_requestInProgress.remove(requestToken);

        }
    }


    /**
     * Any VolleyError for the prepaid lookup ends here with the connection-error text.
     */
    private void onPrepaidUserError(ApiRequestToken requestToken, VolleyError Error)
    {
        AppLogger.log("ERROR : get prepaid user request failed for network reason (no internet connection or connection lost");

        if( requestToken.m_listener!=null)
        {
            ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,m_context.getString(R.string.internet_connection_error));
        }

        m_requestInProgress.remove(requestToken);
    }

    /**
     * Handles the settings reply. Success passes only the data object; a success reply without
     * data is reported as undecodable after userInfo has been applied.
     */
    private void onSettingsReceived(ApiRequestToken requestToken, JSONObject intentResponse)
    {
        try {

            if (Boolean.valueOf(intentResponse.getBoolean("isSuccessfull"))) {

                AppLogger.log("SUCCESS : get settings request");

                if (!intentResponse.isNull("userInfo"))
                {
                    TerminalSession currentTerminalSession = TerminalSession.getInstance();
                    JSONObject collectedJsonObj = intentResponse.getJSONObject("userInfo");
                    currentTerminalSession.applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, collectedJsonObj);
                }


                if( requestToken.m_listener!=null)
                {
                    ((GSPortsApi_answerJson)requestToken.m_listener).answerReceived(requestToken, intentResponse.getJSONObject("data"));
                }


            }
            else {

                AppLogger.log("ERROR get settings methods : " + this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));

                if( requestToken.m_listener!=null)
                {
                    ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));
                }

            }

            m_requestInProgress.remove(requestToken);

        }
        catch (JSONException e2)
        {
            AppLogger.log("ERROR :get settings methods answer received but I am unable to decode it...");

            if( requestToken.m_listener!=null)
            {
                ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,"Unable to decode response string");
            }

            e2.printStackTrace();

            m_requestInProgress.remove(requestToken);

        }
    }


    /**
     * Any VolleyError for the settings ends here with the connection-error text.
     */
    private void onSettingsError(ApiRequestToken requestToken, VolleyError Error)
    {
        AppLogger.log("ERROR : get settings request failed for network reason (no internet connection or connection lost");

        if( requestToken.m_listener!=null)
        {
            ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,m_context.getString(R.string.internet_connection_error));
        }

        m_requestInProgress.remove(requestToken);
    }

    /**
     * Handles the transactions reply in the usual pattern; the whole reply goes to the listener on
     * success.
     */
    private void onTransactionsReceived(ApiRequestToken requestToken, JSONObject intentResponse)
    {
        try {

            if (Boolean.valueOf(intentResponse.getBoolean("isSuccessfull"))) {

                AppLogger.log("SUCCESS : get transactions request");

                if (!intentResponse.isNull("userInfo"))
                {
                    TerminalSession currentTerminalSession = TerminalSession.getInstance();
                    JSONObject collectedJsonObj = intentResponse.getJSONObject("userInfo");
                    currentTerminalSession.applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, collectedJsonObj);
                }

                if( requestToken.m_listener!=null)
                {
                    ((GSPortsApi_answerJson)requestToken.m_listener).answerReceived(requestToken,intentResponse);
                }
            }
            else {

                AppLogger.log("ERROR getTransactions : " + this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));

                if( requestToken.m_listener!=null)
                {
                    ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));
                }

            }

            m_requestInProgress.remove(requestToken);

        }
        catch (JSONException e2)
        {
            AppLogger.log("ERROR : get transactions answer received but I am unable to decode it...");

            if( requestToken.m_listener!=null)
            {
                ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,"Unable to decode response string");
            }

            e2.printStackTrace();

            m_requestInProgress.remove(requestToken);

        }
    }

    /**
     * Any VolleyError for the transactions ends here with the connection-error text.
     */
    private void onTransactionsError(ApiRequestToken requestToken, VolleyError Error)
    {
        AppLogger.log("ERROR : get transactions failed for network reason (no internet connection or connection lost");

        if( requestToken.m_listener!=null)
        {
            ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,m_context.getString(R.string.internet_connection_error));
        }

        m_requestInProgress.remove(requestToken);
    }

    /**
     * Handles the transfer-by-code reply in the usual pattern; the whole reply goes to the
     * listener on success.
     */
    private void onTransferByCodeReceived(ApiRequestToken requestToken, JSONObject intentResponse)
    {
        try {

            if (Boolean.valueOf(intentResponse.getBoolean("isSuccessfull"))) {

                AppLogger.log("SUCCESS : get transfer by code request");

                if (!intentResponse.isNull("userInfo"))
                {
                    TerminalSession currentTerminalSession = TerminalSession.getInstance();
                    JSONObject collectedJsonObj = intentResponse.getJSONObject("userInfo");
                    currentTerminalSession.applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, collectedJsonObj);
                }

                if( requestToken.m_listener!=null)
                {
                    ((GSPortsApi_answerJson)requestToken.m_listener).answerReceived(requestToken,intentResponse);
                }
            }
            else {

                AppLogger.log("ERROR get transfer by code request : " + this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));

                if( requestToken.m_listener!=null)
                {
                    ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));
                }

            }

            m_requestInProgress.remove(requestToken);

        }
        catch (JSONException e2)
        {
            AppLogger.log("ERROR : getTransfer by code answer received but I am unable to decode it...");

            if( requestToken.m_listener!=null)
            {
                ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,"Unable to decode response string");
            }

            e2.printStackTrace();

            m_requestInProgress.remove(requestToken);

        }
    }

    /**
     * Any VolleyError for the transfer lookup ends here with the connection-error text.
     */
    private void onTransferByCodeError(ApiRequestToken requestToken, VolleyError Error)
    {
        AppLogger.log("ERROR : getTransfer by code failed for network reason (no internet connection or connection lost");

        if( requestToken.m_listener!=null)
        {
            ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,m_context.getString(R.string.internet_connection_error));
        }

        m_requestInProgress.remove(requestToken);
    }

    /**
     * Handles the transfers reply in the usual pattern; the whole reply goes to the listener on
     * success.
     */
    private void onTransfersReceived(ApiRequestToken requestToken, JSONObject intentResponse)
    {
        try {

            if (Boolean.valueOf(intentResponse.getBoolean("isSuccessfull"))) {

                AppLogger.log("SUCCESS : get transfers");

                if (!intentResponse.isNull("userInfo"))
                {
                    TerminalSession currentTerminalSession = TerminalSession.getInstance();
                    JSONObject collectedJsonObj = intentResponse.getJSONObject("userInfo");
                    currentTerminalSession.applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, collectedJsonObj);
                }

                if( requestToken.m_listener!=null)
                {
                    ((GSPortsApi_answerJson)requestToken.m_listener).answerReceived(requestToken,intentResponse);
                }
            }
            else {

                AppLogger.log("ERROR get transfers : " + this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));

                if( requestToken.m_listener!=null)
                {
                    ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));
                }

            }

            m_requestInProgress.remove(requestToken);

        }
        catch (JSONException e2)
        {
            AppLogger.log("ERROR : getTransfers answer received but I am unable to decode it...");

            if( requestToken.m_listener!=null)
            {
                ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,"Unable to decode response string");
            }

            e2.printStackTrace();

            m_requestInProgress.remove(requestToken);

        }
    }

    /**
     * Any VolleyError for the transfers ends here with the connection-error text.
     */
    private void onTransfersError(ApiRequestToken requestToken, VolleyError Error)
    {
        AppLogger.log("ERROR : getTransfers failed for network reason (no internet connection or connection lost");

        if( requestToken.m_listener!=null)
        {
            ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,m_context.getString(R.string.internet_connection_error));
        }

        m_requestInProgress.remove(requestToken);
    }

    /**
     * Handles the turbo-cashout offer reply. A successful call is checked a second time against
     * the errorCode of the first cashout offer, and only 0 counts as success.
     */
    private void onTurboCashoutReceived(ApiRequestToken requestToken, JSONObject intentResponse)
    {
        try {

            if (Boolean.valueOf(intentResponse.getBoolean("isSuccessfull"))) {

                // An empty or missing cashoutOffers array throws here and is reported as
                // undecodable.
                JSONObject cashOffer = intentResponse.getJSONArray("cashoutOffers").getJSONObject(0);

                if( Boolean.valueOf(cashOffer.getInt("errorCode")==0) )
                {
                    AppLogger.log("SUCCESS : get turbo cashout request");

                    // userInfo is applied only in the fully successful branch, not when the offer
                    // carries an error.
                    if (!intentResponse.isNull("userInfo")) {
                        TerminalSession currentTerminalSession = TerminalSession.getInstance();
                        JSONObject collectedJsonObj = intentResponse.getJSONObject("userInfo");
                        currentTerminalSession.applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, collectedJsonObj);
                    }

                    if (requestToken.m_listener != null) {
                        ((GSPortsApi_answerJson) requestToken.m_listener).answerReceived(requestToken, intentResponse);
                    }
                }
                    else
                {

                    // The offer's own error code, for example 1502 or 1503, is mapped by
                    // getServerError.
                    AppLogger.log("ERROR get turbo cashout : " + this.getServerError(cashOffer.getInt("errorCode")));

                    if( requestToken.m_listener!=null)
                    {
                        ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,this.getServerError(cashOffer.getInt("errorCode")));
                    }
                }
            }
            else {

                // Here the call itself failed and the code comes from the top-level result object.
                AppLogger.log("ERROR get turbo cashout : " + this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));

                if( requestToken.m_listener!=null)
                {
                    ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));
                }

            }

            // The token is removed on all three outcomes.
            m_requestInProgress.remove(requestToken);

        }
        catch (JSONException e2)
        {
            AppLogger.log("ERROR : getTurboCashout answer received but I am unable to decode it...");

            if( requestToken.m_listener!=null)
            {
                ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,"Unable to decode response string");
            }

            e2.printStackTrace();

            m_requestInProgress.remove(requestToken);

        }
    }

    /**
     * Any VolleyError for the turbo-cashout offer ends here with the connection-error text.
     */
    private void onTurboCashoutError(final ApiRequestToken _requestToken, final VolleyError _error) {
        AppLogger.log("ERROR : getTurboCashout failed for network reason (no internet connection or connection lost");
        if (_requestToken.m_listener != null) {
            ((GSPortsApi_answerJson) _requestToken.m_listener)
                    .answerFailed(_requestToken, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(_requestToken);
    }

    /**
     * Handles the prepaid-deposit-transfers reply. Success passes only the first transfer, which
     * the request asked for sorted newest first with take 1.
     */
    private void onPrepaidDepositTransfersReply(final ApiRequestToken _requestToken, final JSONObject _response) {
        try {
            Object _isSuccessfull = _response.toString();
            // getBoolean throws for a missing flag, sending the reply to the decode-failure
            // branch.
            _isSuccessfull = _response.getBoolean("isSuccessfull");

            if (Boolean.valueOf((boolean) _isSuccessfull)) {
                if (!_response.isNull("userInfo")) {
                    JSONObject _userInfo = _response.getJSONObject("userInfo");
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, _userInfo);
                }

                AppLogger.log("SUCCESS : sendGetUserPrepaidDepositTransfersRequest()");

                JSONArray _jsonArray = new JSONArray();
                JSONObject _jsonTransfer = new JSONObject();

                // When transfers is null or missing the listener gets no callback, although the
                // token is still removed.
                if (!_response.isNull("transfers")) {
                    _jsonArray = _response.getJSONArray("transfers");
                    // optJSONObject returns null for an empty array, and the listener then
                    // receives null.
                    _jsonTransfer = _jsonArray.optJSONObject(0);

                    if (_requestToken.m_listener != null) {
                        ((GSPortsApi_answerJson) _requestToken.m_listener).answerReceived(_requestToken, _jsonTransfer);
                    }
                }
            } else {
                // Failure passes the mapped text for result.errorCode.
                AppLogger.log("ERROR sendGetUserPrepaidDepositTransfersRequest(): "
                        + getServerError(_response.getJSONObject("result").getInt("errorCode")));
                if (_requestToken.m_listener != null) {
                    ((GSPortsApi_answerJson) _requestToken.m_listener).answerFailed(_requestToken,
                            getServerError(_response.getJSONObject("result").getInt("errorCode")));
                }
            }
            m_requestInProgress.remove(_requestToken);
        } catch (JSONException _AE) {
            AppLogger
                    .log("ERROR :sendGetUserPrepaidDepositTransfersRequest() answer received but I am unable to decode it...");
            if (_requestToken.m_listener != null) {
                ((GSPortsApi_answerJson) _requestToken.m_listener).answerFailed(_requestToken, "Unable to decode response string");
            }
            _AE.printStackTrace();
            m_requestInProgress.remove(_requestToken);
        }

    }

    /**
     * Any VolleyError for the transfers lookup ends here with the connection-error text.
     */
    private void onPrepaidDepositTransfersError(final ApiRequestToken _requestToken, final VolleyError _error) {
        AppLogger
                .log("ERROR: sendGetUserPrepaidDepositTransfersRequest() failed for network reason (no internet connection or connection lost");
        if (_requestToken.m_listener != null) {
            ((GSPortsApi_answerJson) _requestToken.m_listener)
                    .answerFailed(_requestToken, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(_requestToken);
    }

    /**
     * Handles the keep-alive reply. Success logs the whole reply, applies userInfo and passes the
     * reply on; failure reports the mapped text and, for code 302, also makes every session
     * listener log the user out.
     */
    private void onKeepAliveReply(final ApiRequestToken _requestToken, final JSONObject _response) {
        try {
            Object _isSuccessfull;
            _isSuccessfull = _response.getBoolean("isSuccessfull");
            if (Boolean.valueOf((boolean) _isSuccessfull)) {
                AppLogger.log("SUCCESS : sendKeepAlive (response: " + _response.toString() + ")");
                if (!_response.isNull("userInfo")) {
                    JSONObject _userInfo = _response.getJSONObject("userInfo");
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, _userInfo);
                }

                if (_requestToken.m_listener != null) {
                    ((GSPortsApi_answerJson) _requestToken.m_listener).answerReceived(_requestToken, _response);
                }
            } else {
                AppLogger.log("ERROR : sendKeepAlive " + getServerError(_response.getJSONObject("result").getInt("errorCode")));
                if (_requestToken.m_listener != null) {
                    ((GSPortsApi_answerJson) _requestToken.m_listener).answerFailed(_requestToken,
                            getServerError(_response.getJSONObject("result").getInt("errorCode")));
                }

                // error 302: force every session listener to log the user out
                if (_response.getJSONObject("result").getInt("errorCode") == 302)
                {
                    // Each entry of TerminalSession.listeners is cast to UserUpdateListener, so
                    // only such listeners may be registered there. The listener gets answerFailed
                    // before the forced logout runs.
                    TerminalSession _terminal = TerminalSession.getInstance();
                    for (int _i = 0; _i < _terminal.listeners.size(); _i++) {
                        ((UserUpdateListener) _terminal.listeners.get(_i)).forceUserLogout();
                    }
                }
            }
            // The token is removed after the logout loop has finished.
            m_requestInProgress.remove(_requestToken);
        } catch (JSONException _AE) {
            AppLogger.log("ERROR : keep alive answer received but I am unable to decode it...");
            if (_requestToken.m_listener != null) {
                ((GSPortsApi_answerJson) _requestToken.m_listener).answerFailed(_requestToken, "Unable to decode response string");
            }
            _AE.printStackTrace();
            m_requestInProgress.remove(_requestToken);
        }
    }

    /**
     * A keep-alive network failure only reports the connection-error text; it never forces a
     * logout.
     */
    private void onKeepAlivePostError(final ApiRequestToken _requestToken, final VolleyError _error) {
        AppLogger.log("ERROR : keep alive failed for network reason (no internet connection or connection lost");
        if (_requestToken.m_listener != null) {
            ((GSPortsApi_answerJson) _requestToken.m_listener)
                    .answerFailed(_requestToken, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(_requestToken);
    }

    /**
     * Errors of sendLogApi are only logged and the token dropped; the listener is not called.
     */
    private void onLogApiError(final ApiRequestToken _requestToken, final VolleyError _error) {
        AppLogger.log("ERROR : get settings request failed for network reason (no internet connection or connection lost");
        m_requestInProgress.remove(_requestToken);
    }

    /**
     * Handles the first login step. A success reply yields only a user token; the user list is
     * fetched by a ParsingTask that receives the token and password and reports loginSuccessful or
     * loginFailed itself. The listener must implement GSPortsApi_loginInterface.
     */
    private void onLoginReply(final String _password, final ApiRequestToken _requestToken, final JSONObject _response) {
        try {
            // A null reply throws NullPointerException, which the JSONException catch does not
            // handle.
            java.util.Objects.requireNonNull(_response);
            Object _isSuccessfull = _response.getBoolean("isSuccessfull");
            if (Boolean.valueOf((boolean) _isSuccessfull)) {
                // A success reply without a token throws here and is reported through loginFailed
                // as undecodable.
                String _userToken = _response.getString("token");

                AppLogger.log("SUCCESS : send login => Now Get User By Token");
                HashMap<String, Object> _userInfo = new HashMap<String, Object>();
                _userInfo.put("userToken", _userToken);
                _userInfo.put("password", _password);

                // Tags later ACRA crash reports with the terminal code and the new user token.
                ACRA.getErrorReporter().putCustomData("terminal", AppContext.instance.terminalSecurityCode);
                ACRA.getErrorReporter().putCustomData("userToken", _userToken);

                ParsingTask _parsingTask = new ParsingTask(_requestToken, _userInfo);
                // The task fetches and parses the users off the main thread; the token is removed
                // below before the task has finished.
                _parsingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            } else {
                Integer _errorCode = _response.getJSONObject("result").getInt("errorCode");
                AppLogger.log("ERROR : GetUserByToken " + getServerError(_errorCode));
                if (_requestToken.m_listener != null) {
                    // Code 126 maps to R.string.please_change_password and goes to
                    // loginFailedChangePassword.
                    if (_errorCode == 126) {
                        ((GSPortsApi_loginInterface) _requestToken.m_listener).loginFailedChangePassword(_requestToken,
                                getServerError(_response.getJSONObject("result").getInt("errorCode")));
                    } else {
                        ((GSPortsApi_loginInterface) _requestToken.m_listener).loginFailed(_requestToken,
                                getServerError(_response.getJSONObject("result").getInt("errorCode")));
                    }
                }
            }
            // Reached after either branch; on success ParsingTask removes the token again, which
            // has no effect.
            m_requestInProgress.remove(_requestToken);
        } catch (JSONException _AE) {
            AppLogger.log("ERROR : SendLogin login answer received but I am unable to decode it...");
            if (_requestToken.m_listener != null) {
                ((GSPortsApi_loginInterface) _requestToken.m_listener).loginFailed(_requestToken, "Unable to decode response string");
            }
            _AE.printStackTrace();
            m_requestInProgress.remove(_requestToken);
        }
    }

    /**
     * Any VolleyError for the login ends here with the connection-error text through loginFailed.
     */
    private void onLoginError(final ApiRequestToken _requestToken, final VolleyError _error) {
        AppLogger.log("ERROR : SendLogin : login failed for network reason (no internet connection or connection lost");
        AppLogger.log("GSportsApiManager : login Failed");
        if (_requestToken.m_listener != null) {
            ((GSPortsApi_loginInterface) _requestToken.m_listener)
                    .loginFailed(_requestToken, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(_requestToken);
    }

    /**
     * Handles the logout reply. Success clears the user session and AppContext token before the
     * listener is told; failure keeps the session. Either way TerminalSession.updating is reset.
     */
    private void onLogoutReply(final ApiRequestToken _requestToken, final JSONObject _response) {
        try {
            Object _isSuccessfull;
            _isSuccessfull = _response.getBoolean("isSuccessfull");
            if (Boolean.valueOf((boolean) _isSuccessfull)) {
                AppLogger.log("SUCCESS : logout request");

                // cleaning TerminalSession
                TerminalSession _terminal = TerminalSession.getInstance();
                // Drops the user list, user token, pending user name, balance, betting limits and
                // profile, and marks the session logged out.
                _terminal.users = null;
                AppContext.instance.userToken = null;
                _terminal.pendingUserName = null;
                _terminal.balance = null;
                _terminal.userBettingLimitValues = null;
                _terminal.loggedIn = false;
                _terminal.userProfile = null;

                if (_requestToken.m_listener != null) {
                    ((GSPortsApi_answerJson) _requestToken.m_listener).answerReceived(_requestToken, _response);
                }
            } else {
                AppLogger.log(
                        "ERROR logout request: " + getServerError(_response.getJSONObject("result").getInt("errorCode")));
                if (_requestToken.m_listener != null) {
                    ((GSPortsApi_answerJson) _requestToken.m_listener).answerFailed(_requestToken,
                            getServerError(_response.getJSONObject("result").getInt("errorCode")));
                }
            }
            // updating is reset on this path, in the catch and in onLogoutError, so
            // sendLogoutRequest can run again.
            TerminalSession.getInstance().updating = false;
            m_requestInProgress.remove(_requestToken);
        } catch (JSONException _AE) {
            AppLogger.log("ERROR : logout answer received but I am unable to decode it...");
            if (_requestToken.m_listener != null) {
                ((GSPortsApi_answerJson) _requestToken.m_listener).answerFailed(_requestToken, "Unable to decode response string");
            }
            _AE.printStackTrace();
            TerminalSession.getInstance().updating = false;
            m_requestInProgress.remove(_requestToken);
        }
    }

    /**
     * A network failure keeps the session, reports the connection-error text and resets updating.
     */
    private void onLogoutError(final ApiRequestToken _requestToken, final VolleyError _error) {
        AppLogger.log("ERROR : logout failed for network reason (no internet connection or connection lost");
        if (_requestToken.m_listener != null) {
            ((GSPortsApi_answerJson) _requestToken.m_listener)
                    .answerFailed(_requestToken, m_context.getString(R.string.internet_connection_error));
        }
        TerminalSession.getInstance().updating = false;
        m_requestInProgress.remove(_requestToken);
    }

    /**
     * Handles the execute-order reply. The listener receives the order object, with the first
     * entry of nextBetBonusRows attached as nextBetBonusRow when the array is present and not
     * empty.
     */
    private void onPlaceBetReply(final ApiRequestToken _requestToken, final JSONObject _response) {
        try {
            Object _isSuccessfull;
            _isSuccessfull = _response.getBoolean("isSuccessfull");
            if (Boolean.valueOf((boolean) _isSuccessfull)) {
                if (!_response.isNull("userInfo")) {
                    JSONObject _userInfo = _response.getJSONObject("userInfo");
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, _userInfo);
                }

                // A success reply without an order object throws and is reported as undecodable.
                JSONObject _betInfo = _response.getJSONObject("order");
                if (!_response.isNull("nextBetBonusRows")) {
                    JSONArray _arrayNextBetBonus = _response.getJSONArray("nextBetBonusRows");

                    if (_arrayNextBetBonus.length() > 0) {
                        JSONObject _nextBetBonus = _arrayNextBetBonus.getJSONObject(0);
                        // Only the first bonus row is attached, as a single object rather than an
                        // array.
                        _betInfo.put("nextBetBonusRow", _nextBetBonus);
                    }
                }
                // The order's requestGuid must be present; without it this log line throws and the
                // listener gets the decode-failure text.
                AppLogger.log("SUCCESS Execute Order : guid: " + _betInfo.getString("requestGuid"));

                if (_requestToken.m_listener != null) {
                    ((GSPortsApi_answerJson) _requestToken.m_listener).answerReceived(_requestToken, _betInfo);
                }
            } else {
                AppLogger.log("ERROR executeOrder : " + _response.getJSONObject("result").getInt("errorCode") + " "
                        + getServerError(_response.getJSONObject("result").getInt("errorCode")));
                if (_requestToken.m_listener != null) {
                    ((GSPortsApi_answerJson) _requestToken.m_listener).answerFailed(_requestToken,
                            getServerError(_response.getJSONObject("result").getInt("errorCode")));
                }
            }
            // This removal ends the token's life that began with the place-bets request.
            m_requestInProgress.remove(_requestToken);
        } catch (JSONException _AE) {
            AppLogger.log("ERROR : executeOrder answer received but I am unable to decode it...");
            if (_requestToken.m_listener != null) {
                ((GSPortsApi_answerJson) _requestToken.m_listener).answerFailed(_requestToken, "Unable to decode response string");
            }
            _AE.printStackTrace();
            m_requestInProgress.remove(_requestToken);
        }
    }

    /**
     * Static because the static onPlaceBetError forwarder calls it. It expects _betInfo to hold a
     * number field and _header a timeoutGuid field, the keys onPlaceBetSuccessReply puts into its
     * _value and _postData objects.
     */
    private static void onPlaceBetConnectionLost(JSONObject _betInfo, JSONObject _header, final ApiRequestToken _requestToken,
            final VolleyError _error) {
        AppLogger
                .log("ERROR : executeOrder failed, internet connexion issues wait for internet recovery and get last order...");

        // Reads the listener from the singleton. The token is not removed here, and the request's
        // own listener is called only when one of the two fields is missing.
        GSPortsApi_placeBetConnectionLostInterface _placeBetConnectionLostListener = s_singletonInstance.m_placeBetConnectionLostListener;
        if (_placeBetConnectionLostListener != null) {
            try {
                // Passes the bet number and the timeoutGuid.
                _placeBetConnectionLostListener.onPlaceBetConnectionLostInterface(_betInfo.getString("number"),
                        _header.getString("timeoutGuid"));
            } catch (JSONException _AE) {
                AppLogger.log("ERROR : executeOrder answer received but I am unable to decode it...");
                if (_requestToken.m_listener != null) {
                    ((GSPortsApi_answerJson) _requestToken.m_listener).answerFailed(_requestToken, "Unable to decode response string");
                }
                _AE.printStackTrace();
            }
        }
    }

    /**
     * Sends the execute-order request once its delay has run out, but only if the network is still
     * up; otherwise the listener gets the connection-error text and the token is dropped.
     */
    private void onPlaceBetRequestReady(final ApiRequestToken _requestToken, final JsonObjectRequest _request) {
        if (NetworkStateService.getInstance().getIsInternetAvailable()) {
            // The execute order gets the 60000 ms place-bet policy instead of whatever the request
            // was built with.
            _request.setRetryPolicy(m_placeBetRetryPolicy);
            CrashReportingSetup.getRequestQueue(m_context).add(_request);
        } else {
            AppLogger.log("ERROR : place bets failed for network reason (no internet connection or connection lost");
            if (_requestToken.m_listener != null) {
                ((GSPortsApi_answerJson) _requestToken.m_listener)
                        .answerFailed(_requestToken, m_context.getString(R.string.internet_connection_error));
            }
            m_requestInProgress.remove(_requestToken);
        }

        // The flag is cleared on both paths, since the countdown is over either way.
        GSportEventsManager.getInstance().setIsExecuteOrderTimeoutStarted(false);
    }

    /**
     * Handles the place-bets reply, the first of the two bet steps. On success it builds the
     * execute-order request from the reply's timeoutGuid and number and schedules it after the
     * reply's timeout; the token stays registered until the execute-order handlers run. On failure
     * it passes the result object on, or starts authorization when the reply carries an
     * authorizationKey.
     */
    private void onPlaceBetSuccessReply(final String _authorizationKey, final ApiRequestToken _requestToken, final String _riskAmount,
            final JSONObject _response) {
        try {
            Object _isSuccessfull;
            _isSuccessfull = _response.getBoolean("isSuccessfull");
            if (Boolean.valueOf((boolean) _isSuccessfull)) {
                AppLogger.log("SUCCESS : place bet success, starting execute order request");

                // _postData is the request body; _value only carries the bet number and goes, with
                // _postData, to the SyncTask error listener.
                final JSONObject _postData = new JSONObject();
                final JSONObject _value = new JSONObject();
                try {
                    _postData.put("terminalSecurityCode", AppContext.instance.terminalSecurityCode);
                    _postData.put("timeoutGuid", _response.getString("timeoutGuid"));
                    _postData.put("userToken", AppContext.instance.userToken);
                    _value.put("number", _response.getString("number"));

                    if (_authorizationKey != null) {
                        _postData.put("authorizationKey", _authorizationKey);
                    }
                } catch (final JSONException _e) {
                    _e.printStackTrace();
                }
                // The execute-order request is built now but only queued later by the delayed
                // runnable.
                final JsonObjectRequest _request = new JsonObjectRequest(Request.Method.POST, "https://api.sportsbook.example/services/epapi/bet/executeOrder",
                        _postData, new GSportsApiDispatchListener(this, _requestToken, 18), new SyncTask(_value, _postData, _requestToken)) {
                    @Override
                    public Map<String, String> getHeaders() {
                        final HashMap<String, String> _parameters = new HashMap<String, String>();
                        _parameters.put("token", AppContext.instance.userToken);
                        _parameters.put("brandId", "1001");
                        _parameters.put("language",
                                HeaderHelper.putPairsAndGetLanguage(_parameters, "channelKey", "YOUR_CHANNEL_KEY", "ChannelId", "3"));
                        _parameters.put("terminal", AppContext.instance.terminalSecurityCode);
                        return _parameters;
                    }

                    @Override
                    public Priority getPriority() {
                        // IMMEDIATE lets Volley dispatch this request ahead of lower-priority
                        // requests already waiting.
                        return Priority.IMMEDIATE;
                    }
                };

                // GET timeout, set the global timeout, execute execute order after this timeout
                Integer _timeout = _response.getInt("timeout");
                // Only a positive timeout records the token for stopExecuteOrderTimeout and raises
                // the timeout flag. With 0 the request is still posted and runs on the handler's
                // next Looper pass.
                if (_timeout > 0) {
                    setPlaceBetRequestToken(_requestToken);

                    GSportEventsManager.getInstance().setIsExecuteOrderTimeoutStarted(true);
                }

                if (m_listener != null) {
                    // The listener receives the raw timeout in milliseconds, not seconds.
                    m_listener.displayTimerOfExecuteOrder(_timeout);
                }

                // Invoke the execute order request once the timeout has elapsed.
                m_executeOrderHandler
                        .postDelayed(new GSportsApiDispatchRunnable(this, _requestToken, _request), _timeout);

            } else {
                // The number, the mapped text and the full reply are logged as three separate
                // lines.
                AppLogger.log("ERROR PLACE BET Num: " + _response.getJSONObject("result").getInt("errorCode"));
                AppLogger
                        .log("ERROR PLACE BET SERVER ERROR: " + getServerError(_response.getJSONObject("result").getInt("errorCode")));
                AppLogger.log("ERROR PLACE BET Response: " + _response.toString());

                // Without an authorizationKey the listener gets the whole result object. The else
                // branch also runs when the listener is null; it then does nothing unless the
                // reply carries an authorization key.
                if (_requestToken.m_listener != null && _response.isNull("authorizationKey")) {
                    ((GSPortsApi_answerJson) _requestToken.m_listener).answerFailed(_requestToken,
                            _response.getJSONObject("result"));
                } else {
                    // Get authorization key and timeout, so we can wait
                    if (!_response.isNull("authorizationKey") && m_authorizationListener != null) {
                        Integer _timeout = _response.getInt("authorizationTimeout");
                        // Caps the wait: an authorizationTimeout of 120000 becomes 90000, while
                        // 45000 stays 45000.
                        if (_timeout > 90000) {
                            _timeout = 90000;
                        }

                        m_authorizationListener.startAuthorizationProcess(_response.getString("authorizationKey"), _timeout);

                        // set the new risk team
                        Double _amount = Double.parseDouble(_riskAmount);
                        // _riskAmount must parse as a double; a NumberFormatException is not
                        // caught by the JSONException handler.
                        GSportEventsManager.getInstance().setNewRiskTeamAmount(_amount);
                    }

                }

                // Failed placements drop the token here; successful ones keep it for the
                // execute-order step.
                m_requestInProgress.remove(_requestToken);
            }
        } catch (JSONException _AE) {
            // Tries to log the error code; when that lookup fails too, the nested catch only
            // prints it.
            try {
                AppLogger.log("ERROR : place bets answer received but I am unable to decode it... error coed: "
                        + _response.getJSONObject("result").getInt("errorCode"));
            } catch (JSONException _AE1) {
                _AE1.printStackTrace();
            }
            if (_requestToken.m_listener != null) {
                ((GSPortsApi_answerJson) _requestToken.m_listener).answerFailed(_requestToken, "Unable to decode response string place bet");
            }
            _AE.printStackTrace();
            m_requestInProgress.remove(_requestToken);
        }
    }

    /**
     * Any VolleyError for the place-bets request ends here with the connection-error text and the
     * token is dropped; no execute order is scheduled.
     */
    private void onPlaceBetError(final ApiRequestToken _requestToken, final VolleyError _error) {
        AppLogger.log("ERROR : place bets failed for network reason (no internet connection or connection lost");
        if (_requestToken.m_listener != null) {
            ((GSPortsApi_answerJson) _requestToken.m_listener)
                    .answerFailed(_requestToken, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(_requestToken);
    }

    /**
     * Handles the instant-win placement reply: success applies userInfo and passes the whole
     * reply; failure passes the mapped text.
     */
    private void onPlaceInstantWinBetReply(final ApiRequestToken _requestToken, final JSONObject _response) {
        try {
            Object _isSuccessfull;
            _isSuccessfull = _response.getBoolean("isSuccessfull");
            if (Boolean.valueOf((boolean) _isSuccessfull)) {
                AppLogger.log("SUCCESS : place Instant Win Bet request");

                if (!_response.isNull("userInfo")) {
                    JSONObject _userInfo = _response.getJSONObject("userInfo");
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, _userInfo);
                }

                if (_requestToken.m_listener != null) {
                    ((GSPortsApi_answerJson) _requestToken.m_listener).answerReceived(_requestToken, _response);
                }
            } else {
                AppLogger.log("ERROR place instant win bet : "
                        + getServerError(_response.getJSONObject("result").getInt("errorCode")));
                if (_requestToken.m_listener != null) {
                    ((GSPortsApi_answerJson) _requestToken.m_listener).answerFailed(_requestToken,
                            getServerError(_response.getJSONObject("result").getInt("errorCode")));
                }
                // The instant-win flag is cleared only on failure paths; success leaves it as is.
                GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess = false;

            }
            m_requestInProgress.remove(_requestToken);
        } catch (JSONException _AE) {
            AppLogger.log("ERROR : place instant win bet answer received but I am unable to decode it...");
            if (_requestToken.m_listener != null) {
                ((GSPortsApi_answerJson) _requestToken.m_listener).answerFailed(_requestToken, "Unable to decode response string");
            }
            _AE.printStackTrace();
            GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess = false;

            m_requestInProgress.remove(_requestToken);
        }
    }

    /**
     * A network failure also clears the instant-win flag so a new placement can start.
     */
    private void onPlaceInstantWinBetError(final ApiRequestToken _requestToken, final VolleyError _error) {
        AppLogger.log("ERROR : placeInstantWinBet failed for network reason (no internet connection or connection lost");
        if (_requestToken.m_listener != null) {
            ((GSPortsApi_answerJson) _requestToken.m_listener)
                    .answerFailed(_requestToken, m_context.getString(R.string.internet_connection_error));
        }
        GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess = false;

        m_requestInProgress.remove(_requestToken);
    }

    /**
     * Handles the lotto placement reply. On success no callback is made here: the same token and
     * listener go into sendGetLotteryUserOrder, whose reply ends in ParsingTask, and that is where
     * the listener hears of the result.
     */
    private void onPlaceLottoBetReply(final GSPortsApi_answerJson _listener, final ApiRequestToken _requestToken,
            final JSONObject _response) {
        try {
            Object _isSuccessfull;
            _isSuccessfull = _response.getBoolean("isSuccessfull");
            if (Boolean.valueOf((boolean) _isSuccessfull)) {
                AppLogger.log("SUCCESS : place lotto bet request");

                if (!_response.isNull("userInfo")) {
                    JSONObject _userInfo = _response.getJSONObject("userInfo");
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, _userInfo);
                }

                // Passes the reply's number, lottoUserBetId and barcode, which
                // sendGetLotteryUserOrder takes as orderId, betId and userId, so its userId
                // parameter holds the barcode.
                sendGetLotteryUserOrder(_listener, _response.getString("number"), _response.getString("lottoUserBetId"),
                        _response.getString("barcode"), _requestToken);
            } else {
                // Failure clears the lotto place flag before reporting.
                GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = false;

                AppLogger.log("ERROR place lotto bet : "
                        + getServerError(_response.getJSONObject("result").getInt("errorCode")));
                if (_requestToken.m_listener != null) {
                    ((GSPortsApi_answerJson) _requestToken.m_listener).answerFailed(_requestToken,
                            getServerError(_response.getJSONObject("result").getInt("errorCode")));
                }

                // The token is removed only on failure; on success it travels on with the
                // user-order request.
                m_requestInProgress.remove(_requestToken);
            }
        } catch (JSONException _AE) {
            GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = false;

            AppLogger.log("ERROR : place lotto bet answer received but I am unable to decode it...");
            if (_requestToken.m_listener != null) {
                ((GSPortsApi_answerJson) _requestToken.m_listener).answerFailed(_requestToken, "Unable to decode response string");
            }
            _AE.printStackTrace();
            m_requestInProgress.remove(_requestToken);
        }
    }

    /**
     * A network failure clears the lotto place flag, reports the connection-error text and drops
     * the token.
     */
    private void handlePlaceLottoBetError(ApiRequestToken token, VolleyError e) {
        GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = false;
        AppLogger.log("ERROR : place lotto bet failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null) {
            ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }

    /**
     * Handles the pool-bet reply with the whole reply passed on success. The jackpot reset on
     * failure also runs when the reply cannot be decoded and on network errors.
     */
    private void handlePlacePoolBetResponse(ApiRequestToken token, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                // The booking code of the pending pool bet is cleared only on success. On failure it is kept, and the
                // jackpot flag and game to print are reset instead.
                BettingConfig.instance.bookingCode = null;
                AppLogger.log("SUCCESS : place Pool Bet request");
                if (!response.isNull("userInfo")) {
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));
                }
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson)token.m_listener).answerReceived(token, response);
                }
            } else {
                AppLogger.log("ERROR place pool bet : " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, getServerError(response.getJSONObject("result").getInt("errorCode")));
                }
                // Resets the jackpot place flag and the game to print so the next pool bet starts
                // clean.
                JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess = false;
                GSportJackpotManager.getInstance().setGameToPrint(null);

            }

            m_requestInProgress.remove(token);
        } catch (JSONException e) {
            AppLogger.log("ERROR : place pool bet answer received but I am unable to decode it...");
            if (token.m_listener != null) {
                ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, "Unable to decode response string");
            }
            e.printStackTrace();
            JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess = false;
            GSportJackpotManager.getInstance().setGameToPrint(null);
            m_requestInProgress.remove(token);
        }

    }
    /**
     * A network failure resets the same jackpot state as a failed reply.
     */
    private void handlePlacePoolBetError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : placePoolBet failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null) {
            ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess = false;
        GSportJackpotManager.getInstance().setGameToPrint(null);
        m_requestInProgress.remove(token);

    }

    /**
     * Handles the prepaid-withdraw reply: success passes the whole reply after applying userInfo,
     * failures are reported with the mapped text except for code 807.
     */
    private void handlePrepaidWithdrawResponse(ApiRequestToken token, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                AppLogger.log("SUCCESS : prepaid withdraw request");
                if (!response.isNull("userInfo")) {
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));
                }
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson)token.m_listener).answerReceived(token, response);
                }
            } else {
                // The code is read again for each use; a failure without result throws and is
                // reported as undecodable.
                AppLogger.log("ERROR prepaid withdraw methods : " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                if (token.m_listener != null) {
                    if(response.getJSONObject("result").getInt("errorCode")!=807) {
                        ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, getServerError(response.getJSONObject("result").getInt("errorCode")));
                    }
                    else {
                        // error 807 hands the whole response to the listener
                        ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, response);
                    }
                }
            }
            m_requestInProgress.remove(token);
        } catch (JSONException e) {
            AppLogger.log("ERROR :prepaid withdraw methods answer received but I am unable to decode it...");
            if (token.m_listener != null) {
                ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, "Unable to decode response string");
            }
            e.printStackTrace();
            m_requestInProgress.remove(token);
        }

    }
    /**
     * Any VolleyError for the withdrawal ends here with the connection-error text.
     */
    private void handlePrepaidWithdrawError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : prepaid withdraw request failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null) {
            ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);

    }

    /**
     * Handles the print-order reply in the usual pattern; the whole reply goes to the listener on
     * success.
     */
    private void handlePrintOrderResponse(ApiRequestToken token, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                AppLogger.log("SUCCESS : print order request");
                if (!response.isNull("userInfo")) {
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));
                }
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson)token.m_listener).answerReceived(token, response);
                }
            } else {
                AppLogger.log("ERROR print order methods : " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, getServerError(response.getJSONObject("result").getInt("errorCode")));
                }
            }
            m_requestInProgress.remove(token);
        } catch (JSONException e) {
            AppLogger.log("ERROR : print order methods answer received but I am unable to decode it...");
            if (token.m_listener != null) {
                ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, "Unable to decode response string");
            }
            e.printStackTrace();
            m_requestInProgress.remove(token);
        }

    }
    /**
     * Logs the order id before reporting the network failure; the id reaches this method through
     * the static onTokenRequestError forwarder.
     */
    private void handlePrintOrderError(Long transactionId, ApiRequestToken token, VolleyError error) {
        AppLogger.log(String.valueOf(transactionId));
        AppLogger.log("ERROR : print order request failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null) {
            ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);

    }

    /**
     * Handles the register-or-deposit-prepaid reply. On success the deposit amount given by the
     * caller is added to the reply under amount before the listener gets it.
     */
    private void handleRegisterOrDepositPrepaidUserResponse(ApiRequestToken token, Integer amount, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                AppLogger.log("SUCCESS : register or deposit prepaid user request");
                if (!response.isNull("userInfo")) {
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));
                }
                if (token.m_listener != null) {
                    // The amount is written into the reply only when a listener exists.
                    response.put("amount", amount);
                    ((GSPortsApi_answerJson)token.m_listener).answerReceived(token, response);
                }
            } else {
                AppLogger.log("ERROR register or deposit prepaid user methods : " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, getServerError(response.getJSONObject("result").getInt("errorCode")));
                }
            }
            m_requestInProgress.remove(token);
        } catch (JSONException e) {
            AppLogger.log("ERROR : register or deposit prepaid user methods answer received but I am unable to decode it...");
            if (token.m_listener != null) {
                ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, "Unable to decode response string");
            }
            e.printStackTrace();
            m_requestInProgress.remove(token);
        }

    }
    /**
     * Any VolleyError for the prepaid registration ends here with the connection-error text.
     */
    private void handleRegisterOrDepositPrepaidUserError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : register or deposit prepaid user request failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null) {
            ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }



    /**
     * Handles the reprint-deposit reply: success passes the whole reply, failure passes the raw
     * Integer error code instead of text.
     */
    private void handleReprintDepositResponse(ApiRequestToken token, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                AppLogger.log("SUCCESS : reprint deposit request");
                if (!response.isNull("userInfo")) {
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));
                }
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson)token.m_listener).answerReceived(token, response);
                }
            } else {
                AppLogger.log("ERROR reprint deposit methods : " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                // The listener receives an Integer here and must translate the code itself; only
                // the log uses getServerError.
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, response.getJSONObject("result").getInt("errorCode"));
                }
            }
            m_requestInProgress.remove(token);
        } catch (JSONException e) {
            AppLogger.log("ERROR : reprint deposit methods answer received but I am unable to decode it...");
            if (token.m_listener != null) {
                ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, "Unable to decode response string");
            }
            e.printStackTrace();
            m_requestInProgress.remove(token);
        }
    }
    /**
     * Any VolleyError for the deposit reprint ends here with the connection-error text.
     */
    private void handleReprintDepositError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : reprint deposit request failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null) {
            ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }



    /**
     * Handles the reprint-order reply in the same way as the reprint deposit: failures hand over
     * the raw Integer code.
     */
    private void handleReprintOrderResponse(ApiRequestToken token, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                AppLogger.log("SUCCESS : reprint order request");
                if (!response.isNull("userInfo")) {
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));
                }
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson)token.m_listener).answerReceived(token, response);
                }
            } else {
                AppLogger.log("ERROR reprint order methods : " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                // As with the deposit reprint, the listener gets the number rather than display
                // text.
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, response.getJSONObject("result").getInt("errorCode"));
                }
            }
            m_requestInProgress.remove(token);
        } catch (JSONException e) {
            AppLogger.log("ERROR : reprint order methods answer received but I am unable to decode it...");
            if (token.m_listener != null) {
                ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, "Unable to decode response string");
            }
            e.printStackTrace();
            m_requestInProgress.remove(token);
        }
    }
    /**
     * Any VolleyError for the order reprint ends here with the connection-error text.
     */
    private void handleReprintOrderError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : reprint order request failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null) {
            ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }




    /**
     * Handles the save-expense reply in the usual pattern; the whole reply goes to the listener on
     * success.
     */
    private void handleSaveExpenseResponse(ApiRequestToken token, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                AppLogger.log("SUCCESS : save expense request");
                if (!response.isNull("userInfo")) {
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));
                }
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson)token.m_listener).answerReceived(token, response);
                }
            } else {
                AppLogger.log("ERROR save expense methods : " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, getServerError(response.getJSONObject("result").getInt("errorCode")));
                }
            }
            m_requestInProgress.remove(token);
        } catch (JSONException e) {
            AppLogger.log("ERROR :save expense methods answer received but I am unable to decode it...");
            if (token.m_listener != null) {
                ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, "Unable to decode response string");
            }
            e.printStackTrace();
            m_requestInProgress.remove(token);
        }

    }
    /**
     * Any VolleyError for the save ends here with the connection-error text.
     */
    private void handleSaveExpenseError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : save expense request failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null) {
            ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);

    }

    /**
     * Handles the send-log reply in the usual pattern; the whole reply goes to the listener on
     * success.
     */
    private void handleSendLogResponse(ApiRequestToken token, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                AppLogger.log("SUCCESS : send log request");
                if (!response.isNull("userInfo")) {
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));
                }
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson)token.m_listener).answerReceived(token, response);
                }
            } else {
                AppLogger.log("ERROR send log : " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, getServerError(response.getJSONObject("result").getInt("errorCode")));
                }
            }
            m_requestInProgress.remove(token);
        } catch (JSONException e) {
            AppLogger.log("ERROR : sendLog answer received but I am unable to decode it...");
            if (token.m_listener != null) {
                ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, "Unable to decode response string");
            }
            e.printStackTrace();
            m_requestInProgress.remove(token);
        }

    }
    /**
     * Any VolleyError for the log upload ends here with the connection-error text.
     */
    private void handleSendLogError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : sendLog failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null) {
            ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);

    }

    /**
     * Handles the terminal-status reply. It updates the user details from a user block rather than
     * applying userInfo, and a successful flag alone is not enough: both branch and terminal
     * blocks must be present.
     */
    private void handleTerminalStatusResponse(ApiRequestToken token, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                if (!response.isNull("user")) {
                    // updateUserDetails runs before the branch and terminal check, so the user
                    // block is applied even when the reply is then reported as failed.
                    TerminalSession.getInstance().updateUserDetails(response.getJSONObject("user"));
                }

                // Example: isSuccessfull true with branch and terminal present succeeds; with
                // terminal missing but a result present, the result's code is reported; with
                // neither, code 300 is used.
                if(!response.isNull("branch") && !response.isNull("terminal"))
                {
                    AppLogger.log("SUCCESS : Send Terminal Status (response: " + response.toString() + ")");
                    if (token.m_listener != null) {
                        ((GSPortsApi_answerJson)token.m_listener).answerReceived(token, response);
                    }
                }
                else if(!response.isNull("result")) {
                    AppLogger.log("ERROR : Send Terminal Status " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                    if (token.m_listener != null) {
                        ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, getServerError(response.getJSONObject("result").getInt("errorCode")));
                    }
                }
                else
                {
                    // Code 300 maps to R.string.terminal_not_found.
                    AppLogger.log("ERROR : Send Terminal Status : " + getServerError( 300));
                    if (token.m_listener != null) {
                        ((GSPortsApi_answerJson)token.m_listener).answerFailed(token,  getServerError( 300));
                    }
                }
            } else {
                AppLogger.log("ERROR : Send Terminal Status : " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, getServerError(response.getJSONObject("result").getInt("errorCode")));
                }
            }
            m_requestInProgress.remove(token);
        } catch (JSONException e) {
            AppLogger.log("ERROR : terminal status answer received but I am unable to decode it...");
            if (token.m_listener != null) {
                ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, "Unable to decode response string");
            }
            e.printStackTrace();
            m_requestInProgress.remove(token);
        }

    }
    /**
     * Also logs the VolleyError description, which the other network-error handlers leave out.
     */
    private void handleTerminalStatusError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : terminal status failed for network reason (no internet connection or connection lost");
        AppLogger.log(ExceptionText.describe(error));
        if (token.m_listener != null) {
            ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }




    /**
     * Handles the update-transfer reply in the usual pattern; the whole reply goes to the listener
     * on success.
     */
    private void handleUpdateTransferResponse(ApiRequestToken token, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                AppLogger.log("SUCCESS : update transfer request");
                if (!response.isNull("userInfo")) {
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));
                }
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson)token.m_listener).answerReceived(token, response);
                }
            } else {
                AppLogger.log("ERROR update transfer : " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, getServerError(response.getJSONObject("result").getInt("errorCode")));
                }
            }
            m_requestInProgress.remove(token);
        } catch (JSONException e) {
            AppLogger.log("ERROR : updateTransfer answer received but I am unable to decode it...");
            if (token.m_listener != null) {
                ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, "Unable to decode response string");
            }
            e.printStackTrace();
            m_requestInProgress.remove(token);
        }

    }
    /**
     * Any VolleyError for the update ends here with the connection-error text; the request used
     * the 60000 ms place-bet policy.
     */
    private void handleUpdateTransferError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : updateTransfer failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null) {
            ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }



    /**
     * Handles the validate-withdraw-user reply. Success passes only the first element of the data
     * array; an empty or missing array throws and is reported as undecodable.
     */
    private void handleValidateCustomerUserResponse(ApiRequestToken token, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                AppLogger.log("SUCCESS : validate withdraw user request");
                if (!response.isNull("userInfo")) {
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));
                }
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson)token.m_listener).answerReceived(token, response.getJSONArray("data").getJSONObject(0));
                }
            } else {
                AppLogger.log("ERROR validate withdraw user methods : " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, getServerError(response.getJSONObject("result").getInt("errorCode")));
                }
            }
            m_requestInProgress.remove(token);
        } catch (JSONException e) {
            AppLogger.log("ERROR :validate withdraw user methods answer received but I am unable to decode it...");
            if (token.m_listener != null) {
                ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, "Unable to decode response string");
            }
            e.printStackTrace();
            m_requestInProgress.remove(token);
        }
    }
    /**
     * Any VolleyError for the validation ends here with the connection-error text.
     */
    private void onValidateCustomerUserNetworkError(ApiRequestToken requestToken, VolleyError error) {
        AppLogger.log("ERROR : validate withdraw user request failed for network reason (no internet connection or connection lost");
        if (requestToken.m_listener != null) {
            ((GSPortsApi_answerJson) requestToken.m_listener)
                    .answerFailed(requestToken, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(requestToken);
    }

    /**
     * Builds the pool-bet body from the jackpot selections. Each entry of the LongSparseArray
     * becomes one bet whose eventId is the entry's key and whose odds are the keys of its map; the
     * map values are not sent. Example: key 42 with map keys "1" and "X" becomes
     * {"eventId":42,"odds":["1","X"]}.
     */
    private JSONObject prepareJackpotPlaceBetRequest() {
        JSONObject request = new JSONObject();
        JSONArray bets = new JSONArray();
        LongSparseArray<Map<String, String>> selectedJackpotOdds = GSportJackpotManager.getInstance()
                .getSelectedJackpotOdds();
        try {
            request.put("terminalSecurityCode", AppContext.instance.terminalSecurityCode);
            request.put("language", Locale.getDefault().getLanguage());
            request.put("userToken", AppContext.instance.userToken);
            // BettingConfig.instance.currentGame must be set, or getId throws a
            // NullPointerException outside the JSONException catch.
            request.put("poolGameId", BettingConfig.instance.currentGame.getId());
            String bookingCode = BettingConfig.instance.bookingCode;
            // The booking code is sent only while one is pending; handlePlacePoolBetResponse
            // clears it after a successful placement.
            if (bookingCode != null) {
                request.put("bookingCode", bookingCode);
            }
            for (int i = 0; i < selectedJackpotOdds.size(); i++) {
                JSONObject bet = new JSONObject();
                JSONArray odds = new JSONArray();
                bet.put("eventId", selectedJackpotOdds.keyAt(i));
                // The map's key iteration order decides the order of the odds array.
                for (String oddKey : selectedJackpotOdds.valueAt(i).keySet()) {
                    odds.put(oddKey);
                }
                bet.put("odds", odds);
                bets.put(bet);
            }
            request.put("bets", bets);
        } catch (JSONException e) {
            // A JSONException leaves the request partly filled, and it is still returned and sent.
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Builds the place-bets body from the betting slip: one selection per slip event and per Bet
     * Builder event, all in a single row. sendPlaceBetRequest passes its betMode as the amount and
     * its betReference as authorizationKey.
     */
    private JSONObject preparePlaceBetRequest(String amount, String authorizationKey) {
        JSONObject request = new JSONObject();
        JSONArray rows = new JSONArray();
        JSONArray selections = new JSONArray();
        // Slip entries are keyed by String arrays; the map's iteration order gives the order of
        // selections and of selectionKeys.
        Map bettingSlipEvents = GSportEventsManager.getInstance().getBettingSlipEvents();
        Iterator iterator = bettingSlipEvents.keySet().iterator();
        JSONArray selectionKeys = new JSONArray();
        try {
            request.put("terminalSecurityCode", AppContext.instance.terminalSecurityCode);
            request.put("language", Locale.getDefault().getLanguage());
            request.put("userToken", AppContext.instance.userToken);
            if (GSportEventsManager.getInstance().getBookingCode() != null) {
                request.put("bookingCode", GSportEventsManager.getInstance().getBookingCode());
            }
            while (iterator.hasNext()) {
                // [1] bet type id, [2] odd name, [3] odd line, [4] stored price, [6] "1" to use the stored price
                String[] slipKey = (String[]) iterator.next();
                Event event = (Event) bettingSlipEvents.get(slipKey);
                JSONObject selection = new JSONObject();

                Bt bt = null;
                Odd odd = null;
                // Looks for the bet type whose id equals slipKey[1], then inside it for the odd
                // named slipKey[2]; when slipKey[3] holds a line, the odd's line must match too.
                // The outer break stops after the first matching bet type even when none of its
                // odds matched, leaving odd null.
                for (Bt candidateBt : event.getBts()) {
                    if (String.valueOf(candidateBt.getId()).compareTo(slipKey[1]) == 0) {
                        bt = candidateBt;
                        for (Odd candidateOdd : candidateBt.getOdds()) {
                            String line = slipKey[3];
                            if (line != null && !line.isEmpty()) {
                                // Example: for name "Over" with line "2.5", an "Over" odd with
                                // line "3.5" is skipped and the one with "2.5" is taken; with an
                                // empty line the first "Over" is taken whatever its line.
                                if (candidateOdd.getName().compareTo(slipKey[2]) != 0
                                        || candidateOdd.getLine().compareTo(slipKey[3]) != 0) {
                                    continue;
                                }
                            } else if (candidateOdd.getName().compareTo(slipKey[2]) != 0) {
                                continue;
                            }
                            odd = candidateOdd;
                            break;
                        }
                        break;
                    }
                }

                // Each slip entry adds its event id to selectionKeys even if no bet type or odd
                // matched; those fields are then left out of its selection.
                selectionKeys.put(String.valueOf(event.getId()));
                selection.put("eventId", event.getId());
                if (bt != null) {
                    selection.put("betTypeId", bt.getId());
                    String line;
                    // An odd without a line, or no matched odd, sends an empty oddLine.
                    if (odd != null && odd.getLine() != null) {
                        line = odd.getLine();
                    } else {
                        line = "";
                    }
                    selection.put("oddLine", line);
                }
                if (odd != null) {
                    String oddName;
                    // The odd's id is preferred as oddName; its name is used when the id is null
                    // or empty.
                    if (odd.getId() != null && !odd.getId().isEmpty()) {
                        oddName = odd.getId();
                    } else {
                        oddName = odd.getName();
                    }
                    selection.put("oddName", oddName);
                }
                if (event.getLive() != null) {
                    // Live events send the current score as home-away, for example "1-0".
                    selection.put("score", event.getLive().getHomeScore() + "-" + event.getLive().getAwayScore());
                }
                String key = String.valueOf(event.getId());
                // Without an authorization key the live odd price is sent. With a key, slipKey[6]
                // equal to "1" sends the stored price slipKey[4], otherwise the live price.
                // Example: stored 1.85, live 1.90 and slipKey[6] "1" send 1.85 only when a key is
                // given, else 1.90.
                if (authorizationKey == null && odd != null) {
                    selection.put("oddPrice", Double.parseDouble(odd.getPrice()));
                } else if (slipKey[6].compareTo("1") == 0) {
                    selection.put("oddPrice", Double.parseDouble(slipKey[4]));
                } else if (odd != null) {
                    selection.put("oddPrice", Double.parseDouble(odd.getPrice()));
                }
                selection.put("key", key);
                selections.put(selection);
            }

            JSONArray betBuilderEvents = new JSONArray();
            for (Map.Entry<Long, BetBuilderEventBooked> entry : GSportEventsManager.getInstance()
                    .getBettingSlipBetbuilderEvents().entrySet()) {
                BetBuilderEventBooked booked = entry.getValue();
                // Bet Builder keys are "BetBuilder" followed by the event id, so they do not clash
                // with the plain event-id keys of ordinary selections.
                String key = "BetBuilder" + booked.getBookedEvent().getId();
                selectionKeys.put(key);

                JSONObject selection = new JSONObject();
                selection.put("eventId", booked.getBookedEvent().getId());
                // Every Bet Builder selection gets betTypeId -1, oddName "Bet Builder" and the
                // booked calculated odds as its price.
                selection.put("betTypeId", -1);
                selection.put("oddName", "Bet Builder");
                selection.put("oddPrice", booked.getCalculatedOdds());
                selection.put("key", key);
                selections.put(selection);

                JSONObject betBuilderEvent = new JSONObject();
                betBuilderEvent.put("eventId", booked.getBookedEvent().getId());
                betBuilderEvent.put("selectionKey", key);
                // calculationType is always 2 in this body.
                betBuilderEvent.put("calculationType", 2);
                betBuilderEvent.put("calculatedOdds", booked.getCalculatedOdds());
                betBuilderEvent.put("home", booked.getBookedEvent().getHome());
                betBuilderEvent.put("away", booked.getBookedEvent().getAway());
                betBuilderEvent.put("gameTime", booked.getBookedEvent().getTime());
                JSONArray betBuilderSelections = new JSONArray();
                // Each component selection of the Bet Builder event is sent with its own bet type,
                // odd key, price and line.
                for (Selection builderSelection : booked.getSelections()) {
                    JSONObject builderSelectionJson = new JSONObject();
                    builderSelectionJson.put("betTypeId", builderSelection.getBetTypeId());
                    builderSelectionJson.put("betTypeName", builderSelection.getBetTypeName());
                    builderSelectionJson.put("oddKey", builderSelection.getOddKey());
                    builderSelectionJson.put("oddPrice", builderSelection.getOddPrice());
                    builderSelectionJson.put("oddLine", builderSelection.getOddLine());
                    betBuilderSelections.put(builderSelectionJson);
                }
                betBuilderEvent.put("selections", betBuilderSelections);
                betBuilderEvents.put(betBuilderEvent);
            }

            JSONObject betBuilderModel = new JSONObject();
            betBuilderModel.put("betBuilderEvents", betBuilderEvents);
            // All selections share one row whose stake is the amount string; a next-bet bonus,
            // when present, adds its bonus amount and order id to that row.
            JSONObject row = new JSONObject();
            row.put("amount", amount);
            row.put("selectionKeys", selectionKeys);
            if (GSportEventsManager.getInstance().getNextBonusOrder() != null) {
                row.put("rowBonusAmount", GSportEventsManager.getInstance().getNextBonusOrder().getBonus());
                row.put("nextBetBonusOrderId", GSportEventsManager.getInstance().getNextBonusOrder().getId());
            }
            rows.put(row);
            request.put("rows", rows);
            request.put("selections", selections);
            request.put("userToken", AppContext.instance.userToken);
            request.put("betBuilderModel", betBuilderModel);
            // The authorization key is sent only when the caller passed one.
            if (authorizationKey != null) {
                request.put("authorizationKey", authorizationKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Decides what happened to an execute order whose connection failed. jsonParams is the
     * execute-order body, so its timeoutGuid identifies the bet; while offline the check is
     * re-posted, and once online the server's last order is compared with it.
     */
    private void waitForInternetRecoveryAndGetLastOrder(JSONObject jsonParams, ApiRequestToken requestToken, boolean internetRecovered) {
        GSportsApiDispatchRunnable retryRunnable = new GSportsApiDispatchRunnable(this, jsonParams, requestToken, 0);
        // Kept in a field so cancelTryPrintTicketAfterNetworkLost can take it off the handler.
        m_waitForInternetRecoveredRunnable = retryRunnable;
        if (!internetRecovered) {
            // While offline the same runnable is posted again after 5000 ms.
            m_waitForInternetRecovered.postDelayed(retryRunnable, 5000L);
        } else {
            m_waitForInternetRecovered.removeCallbacks(retryRunnable);
            // The handler is dropped once the connection is back, ending the retry loop.
            m_waitForInternetRecovered = null;
            // Check whether the last order on the server is the one sent before the connection dropped
            sendGetLastOrderRequest(new GSPortsApi_answerJson() {
                @Override
                public void answerReceived(ApiRequestToken token, JSONObject jsonObject) throws JSONException {
                    // handleGetLastOrderResponse passes the whole reply, so the order object is
                    // read from it here.
                    JSONObject order = jsonObject.getJSONObject("order");
                    String requestGuid = order.getString("requestGuid");
                    // Success only when the server's last order carries a requestGuid equal to the
                    // lost request's timeoutGuid; any other last order is reported as a failed
                    // placement.
                    if (jsonParams.getString("timeoutGuid").compareTo(requestGuid) == 0) {
                        if (!jsonObject.isNull("userInfo")) {
                            TerminalSession userInfoManager = TerminalSession.getInstance();
                            JSONObject userInfo = jsonObject.getJSONObject("userInfo");
                            userInfoManager.applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, userInfo);
                        }
                        AppLogger.log("GSportAPI : execute order request success by checking last order requestGuid");
                        if (requestToken.m_listener != null) {
                            ((GSPortsApi_answerJson) requestToken.m_listener).answerReceived(requestToken, order);
                        }
                    } else {
                        AppLogger.log("GSport : execute order answer received but I am unable to decode it...");
                        if (requestToken.m_listener != null) {
                            ((GSPortsApi_answerJson) requestToken.m_listener)
                                    .answerFailed(requestToken, "Unable to place bet. Connexion issues");
                        }
                    }
                    // The bet's token is removed here, separately from the last-order request's
                    // own token.
                    GSportsApiManager.this.m_requestInProgress.remove(requestToken);
                }

                @Override
                public void answerFailed(ApiRequestToken token, Object reason) {
                    AppLogger.log("GSportAPI = : execute order failed && getLastOrder failed");
                    if (requestToken.m_listener != null) {
                        ((GSPortsApi_answerJson) requestToken.m_listener)
                                .answerFailed(requestToken,
                                        GSportsApiManager.this.m_context.getString(R.string.internet_connection_error));
                    }
                    GSportsApiManager.this.m_requestInProgress.remove(requestToken);
                }
            });
        }
    }

    /**
     * Stops the recovery loop: removes the pending runnable, when the handler is still set, and
     * drops the handler so no further check is posted.
     */
    public void cancelTryPrintTicketAfterNetworkLost() {
        Handler waitForInternetRecovered = this.m_waitForInternetRecovered;
        if (waitForInternetRecovered != null) {
            waitForInternetRecovered.removeCallbacks(m_waitForInternetRecoveredRunnable);
        }
        this.m_waitForInternetRecovered = null;
    }

    /**
     * Fetches the voucher amount values with a GET. It returns null, sending nothing, when offline
     * or when no terminal security code is set, so callers must handle null.
     */
    public ApiRequestToken getGetVoucherAmounts(GSPortsApi_answerJson listener) {
        if (!NetworkStateService.getInstance().getIsInternetAvailable()) {
            return null;
        }
        if (AppContext.instance.terminalSecurityCode == null) {
            return null;
        }


        // The label "getVoucherAmounts" only names the request; no ParsingTask branch uses it.
        ApiRequestToken requestToken = generateNewRequestToken(listener, "getVoucherAmounts");

        final String url = "https://api.terminal.example/mservices/payment/voucher/api/voucher/amount/values";

        AppLogger.log("SEND REQUEST : GetVoucherAmounts");
        JsonObjectRequest l_request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new GSportsApiDispatchListener(this, requestToken, 2),
                new GSportsApiDispatchListener(this, requestToken, 3)
        ) {
            /**
             * Passing some request headers
             *
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", AppContext.instance.userToken);
                headers.put("BrandId", "1001");
                headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
                        "Terminal", AppContext.instance.terminalSecurityCode, "ChannelId", "3"));
                return headers;
            }
        };
        // Uses the default 35000 ms policy and is queued through CrashReportingSetup.getInstance
        // instead of getRequestQueue.
        l_request.setRetryPolicy(m_defaultRetryPolicy);
        CrashReportingSetup.getInstance(m_context).addToRequestQueue(l_request);
        return requestToken;
    }

    /**
     * Looks up an order by barcode with a GET whose parameters are all in the query string.
     * Returns null when offline or without a terminal code.
     */
    public ApiRequestToken getOrderRequest(GSPortsApi_answerJson listener, final String barcode) {
        if (!NetworkStateService.getInstance().getIsInternetAvailable()) {
            return null;
        }
        if (AppContext.instance.terminalSecurityCode == null) {
            return null;
        }


        ApiRequestToken requestToken = generateNewRequestToken(listener, "order");

        // The barcode and tokens are appended without Uri.encode, so they must not contain
        // characters that need escaping in a query string.
        final String url = "https://api.terminal.example/services/epapi/bet/GetBetOrderData?UserToken="
                + AppContext.instance.userToken + "&barcode=" + barcode
                + "&language=en&terminalSecurityCode=" + AppContext.instance.terminalSecurityCode;


        AppLogger.log("SEND REQUEST : GetOrder barcode: "+barcode);
        JsonObjectRequest l_request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new ApiResponseDispatcher(this, requestToken, 4),
                new ApiResponseDispatcher(this, requestToken, 5)
        ) {
            /**
             * Passing some request headers
             *
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", AppContext.instance.userToken);
                headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
                        "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                headers.put("ChannelId", "3");
                headers.put("terminal", AppContext.instance.terminalSecurityCode);
                return headers;
            }
        };
        l_request.setRetryPolicy(m_defaultRetryPolicy);
        CrashReportingSetup.getInstance(m_context).addToRequestQueue(l_request);
        return requestToken;
    }

    /**
     * Maps a server error code to localized display text. Codes not listed, including 0, give
     * R.string.unknown_error. Some codes share a text, for example 2 and 230, 10 and 1001, 1504
     * and 1508.
     */
    public String getServerError(int errorCode) {
        switch (errorCode) {
            case 1:
                return m_context.getString(R.string.database_error);

            case 2:
            case 230:
                return m_context.getString(R.string.general_error);

            case 3:
                return m_context.getString(R.string.bad_server_request);

            case 100:
                return m_context.getString(R.string.user_token_invalid);

            case 101:
                return m_context.getString(R.string.terminal_token_invalid);

            case 102:
                return m_context.getString(R.string.terminal_token_already_in_use);

            case 103:
                return m_context.getString(R.string.wrong_credentials);

            // 104 is also the code ParsingTask reports when the logged-in user has no current
            // shift.
            case 104:
                return m_context.getString(R.string.no_open_shift_for_terminal_user);

            case 105:
                return m_context.getString(R.string.logout_failed);

            case 110:
                return m_context.getString(R.string.cant_find_shift);

            case 111:
                return m_context.getString(R.string.shift_already_closed);

            case 112:
                return m_context.getString(R.string.cant_find_user_in_current_shift);

            case 113:
                return m_context.getString(R.string.not_all_employees_finished_their_shift);

            case 114:
                return m_context.getString(R.string.cant_stop_manager_shift);

            case 120:
                return m_context.getString(R.string.username_already_exists);

            case 121:
                return m_context.getString(R.string.email_already_exists);

            case 122:
                return m_context.getString(R.string.failed_to_change_password);

            case 200:
                return m_context.getString(R.string.order_validation_error);

            case 201:
                return m_context.getString(R.string.order_not_found);

            case 202:
                return m_context.getString(R.string.order_can_not_payout);

            // onOrderRequestReceived hands 203 failures over as data instead of using this text.
            case 203:
                return m_context.getString(R.string.order_has_been_reprint);

            case 10:
            case 1001:
                return m_context.getString(R.string.data_validation_error);

            case 231:
                return m_context.getString(R.string.server_error);

            case 232:
                return m_context.getString(R.string.price_cap_hit);

            case 240:
                return m_context.getString(R.string.event_not_found);

            case 241:
                return m_context.getString(R.string.odd_price_has_changed);

            case 242:
                return m_context.getString(R.string.limitation_failed);

            case 7:
                return m_context.getString(R.string.event_doesnt_exist);

            case 410:
                return m_context.getString(R.string.insert_withdraw_failed);

            case 411:
                return m_context.getString(R.string.commit_withdraw_failed);

            case 8:
                return m_context.getString(R.string.no_permission);

            case 9:
                return m_context.getString(R.string.duplicate_data);

            case 11:
                return m_context.getString(R.string.convertor_error);

            // 16 is the code stopExecuteOrderTimeout reports when it cancels a pending execute
            // order.
            case 16:
                return m_context.getString(R.string.changement_appeared_in_your_bet);

            case 300:
                // 300 is also the fallback handleTerminalStatusResponse uses when a successful
                // reply lacks both the terminal blocks and a result.
                return m_context.getString(R.string.terminal_not_found);

            case 301:
                return m_context.getString(R.string.terminal_already_register);

            // 302 is the keep-alive code that makes onKeepAliveReply force a logout.
            case 302:
                return m_context.getString(R.string.terminal_is_not_active);

            case 250:
                return m_context.getString(R.string.min_bet_limit);

            case 251:
                return m_context.getString(R.string.max_bet_limit);

            case 252:
                return m_context.getString(R.string.over_credit_limit);

            case 253:
                return m_context.getString(R.string.event_status_disabled);

            case 254:
                return m_context.getString(R.string.bet_type_status_disabled);

            case 255:
                return m_context.getString(R.string.odd_status_disabled);

            case 256:
                return m_context.getString(R.string.event_score_changed);

            case 260:
                return m_context.getString(R.string.place_bet_failed);

            case 500:
                return m_context.getString(R.string.already_activated);

            case 501:
                return m_context.getString(R.string.user_not_found);

            // 126 also routes login failures to loginFailedChangePassword.
            case 126:
                return m_context.getString(R.string.please_change_password);

            case 419:
                return m_context.getString(R.string.under_minimum_deposit_amount);

            case 420:
                return m_context.getString(R.string.over_maximum_deposit_amount);

            case 400:
                return m_context.getString(R.string.not_enough_money);

            case 422:
                return m_context.getString(R.string.customer_has_reached_the_daily_limit);

            case 1000:
                return m_context.getString(R.string.api_error);

            case 1003:
                return m_context.getString(R.string.withdraw_code_error);

            case 412:
                return m_context.getString(R.string.currency_not_match);

            case 905:
                return m_context.getString(R.string.AMOUNT_EXCEED_THE_MAX_AMOUNT);

            case 906:
                return m_context.getString(R.string.MONTH_NOT_OPENED_FOR_EXPENSE_REQUEST);

            case 907:
                return m_context.getString(R.string.NUM_OF_REQUESTS_EXCEEDED_PERIOD_LIMIT);

            case 910:
                return m_context.getString(R.string.REGION_NOT_PERMITTED_FOR_EXPENSE_REQUEST);

            case 800:
                return m_context.getString(R.string.PREPAID_CODE_NOT_EXISTS);

            case 801:
                return m_context.getString(R.string.PREPAID_IS_CONVERTED);

            case 802:
                return m_context.getString(R.string.NO_PERMISSION_FOR_PREPAID_USER);

            case 806:
                return m_context.getString(R.string.REQUESTED_AMOUNT_IS_LESS_THAN_THE_MINIMUM_ONLINE_BET);

            // handlePrepaidWithdrawResponse passes the whole reply for 807 instead of this text.
            case 807:
                return m_context.getString(R.string.PREPAID_WITHDRAW_BRANCH_RESTRICTION);

            case 3006:
                return m_context.getString(R.string.invalid_stake_per_ticket);

            case 3007:
                return m_context.getString(R.string.over_ticket_number_limit);

            case 3008:
                return m_context.getString(R.string.not_enough_tickets_available);

            case 3010:
                return m_context.getString(R.string.game_is_not_available_at_the_moment);

            case 3001:
                return m_context.getString(R.string.invalid_fast_game_id);

            case 280:
                return m_context.getString(R.string.pool_not_open);

            case 281:
                return m_context.getString(R.string.pool_line_limit_hit);

            case 602:
                return m_context.getString(R.string.PLACE_BET_FAILED_CONDITION_NOT_MATCH);

            case 1501:
                return m_context.getString(R.string.some_of_the_markets_are_closed_for_betting_at_the_moment_please_try_again_later);

            case 1502:
                return m_context.getString(R.string.turbo_cash_out_is_not_available_for_tickets_containing_bonus_money);

            case 1504:
            case 1508:
                return m_context.getString(R.string.order_is_not_eligible_for_cash_out);

            case 1503:
                return m_context.getString(R.string.turbo_cash_out_is_not_available_at_the_moment_please_try_again_later);

            // onCashoutReceived copies the new payout values into the result object for 1505
            // before the listener sees it.
            case 1505:
                return m_context.getString(R.string.cash_out_amount_changed_show_alert_for_the_user);

            default:
                break;
        }

        return m_context.getString(R.string.unknown_error);
    }

	/**
	 * Registers this device by its terminal code. It returns null, sending nothing, when offline
	 * or without a terminal code. The body key is terminalSecureCode, unlike the
	 * terminalSecurityCode key the other bodies use, and no user token is sent.
	 */
	public ApiRequestToken registerTerminalRequest(GSPortsApi_answerJson p_listener) {
		ApiRequestToken requestToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.instance.terminalSecurityCode != null) {

			final JSONObject cashoutjson = new JSONObject();
			try {
				cashoutjson.put("terminalSecureCode", AppContext.instance.terminalSecurityCode);
				cashoutjson.put("language", Locale.getDefault().getLanguage());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The token is created after the body, so a body error still yields a queued request.
			requestToken = generateNewRequestToken(p_listener, "registerTerminal");

			AppLogger.log("SEND REQUEST - Register Terminal Request (IMEI: " + AppContext.instance.terminalSecurityCode + ")");

			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.sportsbook.example/services/epapi/Authentication/RegisterTerminal", cashoutjson,
					new GSportsApiTokenListener(this, requestToken, 20),
					new GSportsApiTokenListener(this, requestToken, 21)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("brandId", "1001");
					headers.put("channelKey", "YOUR_CHANNEL_KEY");
					headers.put("language", Locale.getDefault().getLanguage());
					headers.put("terminal", AppContext.instance.terminalSecurityCode);
					headers.put("ChannelId","3");

					return headers;
				}
			};

			// Default 35000 ms policy, queued through getRequestQueue.
			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.getRequestQueue(m_context).add(jsonObjectRequest);
		}

		return requestToken;
	}

	/**
	 * Sends a call-me message with the terminal code, language and user token. Returns null when
	 * offline or without a terminal code.
	 */
	public ApiRequestToken sendCallMeRequest(GSPortsApi_answerJson p_listener, String message) {
		ApiRequestToken requestToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.instance.terminalSecurityCode != null) {

			final JSONObject cashoutjson = new JSONObject();
			try {
				cashoutjson.put("terminalSecurityCode",
						AppContext.instance.terminalSecurityCode);
				cashoutjson.put("language", Locale.getDefault().getLanguage());
				cashoutjson.put("userToken", AppContext.instance.userToken);
				cashoutjson.put("message", message);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			requestToken = generateNewRequestToken(p_listener, "callMe");

			AppLogger.log("SEND REQUEST : starting call me request");

			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.sportsbook.example/services/epapi/user/CallMe", cashoutjson,
					new GSportsApiTokenListener(this, requestToken, 16),
					new GSportsApiTokenListener(this, requestToken, 17)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token", AppContext.instance.userToken);
					headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
							"brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
					headers.put("ChannelId","3");
					headers.put("terminal", AppContext.instance.terminalSecurityCode);

					return headers;
				}
			};

			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.getRequestQueue(m_context).add(jsonObjectRequest);
		}

		return requestToken;
	}


	/**
	 * Cancels an order by id with a reason text and a reason type id. Returns null when offline or
	 * without a terminal code.
	 */
	public ApiRequestToken sendCancelOrderRequest(GSPortsApi_answerJson p_listener,
												  String cancelReason, String cancelReasonTypeId,
												  int orderId) {
		ApiRequestToken requestToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.instance.terminalSecurityCode != null) {

			final JSONObject cancelOrderjson = new JSONObject();
			try {
				cancelOrderjson.put("terminalSecurityCode",
						AppContext.instance.terminalSecurityCode);
				cancelOrderjson.put("language", Locale.getDefault().getLanguage());
				cancelOrderjson.put("userToken", AppContext.instance.userToken);
				cancelOrderjson.put("cancelReason", cancelReason);
				cancelOrderjson.put("cancelReasonTypeId", cancelReasonTypeId);
				// The order id is sent as a JSON number.
				cancelOrderjson.put("orderId", orderId);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			requestToken = generateNewRequestToken(p_listener, "cancelOrder");

			AppLogger.log("SEND REQUEST : starting cancel order request orderId: " + orderId);

			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.sportsbook.example/services/epapi/bet/cancelorder", cancelOrderjson,
					new ApiResponseDispatcher(this, requestToken, 2),
					new ApiResponseDispatcher(this, requestToken, 3)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token", AppContext.instance.userToken);
					headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
							"brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
					headers.put("ChannelId","3");
					headers.put("terminal", AppContext.instance.terminalSecurityCode);

					return headers;
				}
			};

			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.getRequestQueue(m_context).add(jsonObjectRequest);
		}

		return requestToken;
	}

	/**
	 * Executes a turbo cashout for one order. The success listener is a lambda that carries the
	 * order id, the offer and the amount into onCashoutReceived; errors go through a token
	 * listener. Returns null when offline or without a terminal code.
	 */
	public ApiRequestToken sendCashoutRequest(GSPortsApi_answerJson p_listener,
											  final CashoutOffer cashoutOffer, final long ticketID,
											  final int cashoutOfferFullSystemNotation) {
		ApiRequestToken returnToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.instance.terminalSecurityCode != null) {
			final JSONObject cashoutjson = new JSONObject();
			try {
				cashoutjson.put("orderId", ticketID);
				// Rounds each amount to two decimals with Locale.US so the formatted string always
				// uses a decimal point that Double.parseDouble accepts. Example: 3.14159 becomes
				// "3.14" and is sent as 3.14; 7.5 becomes "7.50" and is sent as 7.5.
				cashoutjson.put("tax",
						Double.parseDouble(String.format(Locale.US, "%.2f",
								cashoutOffer.getWinningTax())));
				cashoutjson.put("netPayout",
						Double.parseDouble(String.format(Locale.US, "%.2f",
								cashoutOffer.getNetPayout())));
				cashoutjson.put("nakedPayout",
						Double.parseDouble(String.format(Locale.US, "%.2f",
								cashoutOffer.getNakedPayout())));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			returnToken = generateNewRequestToken(p_listener, "executeCashout");

			// A final copy of the token for the lambda to capture.
			final ApiRequestToken cashoutToken = returnToken;
			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.sportsbook.example/services/epapi/api/bet/executeTurboCashOut", cashoutjson,
					jsonAnswer -> onCashoutReceived(cashoutToken, ticketID, cashoutOffer,
							cashoutOfferFullSystemNotation, jsonAnswer),
					new GSportsApiTokenListener(this, returnToken, 22)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token", AppContext.instance.userToken);
					headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
							"brandId", "1001", "ChannelId", "3"));
					headers.put("terminal", AppContext.instance.terminalSecurityCode);

					return headers;
				}
			};

			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.getRequestQueue(m_context).add(jsonObjectRequest);
		}
		return returnToken;
	}

	/**
	 * Changes a user's password with the user name and both passwords in the body. No user token
	 * header is sent, and the body names the method and group. Returns null when offline or
	 * without a terminal code; the listener must implement GSPortsApi_changePasswordInterface.
	 */
	public ApiRequestToken sendChangePasswordRequest(String userName, String oldPassword,
													 String newPassword,
													 final GSPortsApi_changePasswordInterface p_listener) {
		ApiRequestToken returnToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.instance.terminalSecurityCode != null) {
			final JSONObject changePasswordJson = new JSONObject();
			try {

				changePasswordJson.put("terminalSecurityCode", AppContext.instance.terminalSecurityCode);
				changePasswordJson.put("userName", userName);
				changePasswordJson.put("oldPassword", oldPassword);
				changePasswordJson.put("newPassword", newPassword);
				changePasswordJson.put("methodName", "ChangePassword");
				changePasswordJson.put("groupName", "Sport");

			} catch (JSONException e) {
				e.printStackTrace();
			}


			String test = changePasswordJson.toString();

			returnToken = generateNewRequestToken(p_listener, "changePassword");


			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.sportsbook.example/services/epapi/api/authentication/changePassword",
					changePasswordJson, new GSportsApiDispatchListener(this, returnToken, 9),
					new GSportsApiDispatchListener(this, returnToken, 10)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("BrandId", "1001");
					headers.put("Language", Locale.getDefault().getLanguage());
					headers.put("Terminal", AppContext.instance.terminalSecurityCode);
					headers.put("ChannelId","3");

					return headers;
				}
			};

			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.getRequestQueue(m_context).add(jsonObjectRequest);
		}
		return returnToken;
	}

	/**
	 * Creates a deposit of amount to toUserId. Returns null when offline or without a terminal
	 * code.
	 */
	public ApiRequestToken sendCreateDepositRequest(GSPortsApi_answerJson p_listener, Integer amount,
													Long toUserId) {
		ApiRequestToken returnToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.instance.terminalSecurityCode != null) {
			final JSONObject transfer = new JSONObject();
			try {
				transfer.put("terminalSecurityCode", AppContext.instance.terminalSecurityCode);
				transfer.put("language", Locale.getDefault().getLanguage());
				transfer.put("userToken", AppContext.instance.userToken);
				transfer.put("amount", amount);
				transfer.put("toUserId", toUserId);
				// sessionKey holds the password ParsingTask stored at login; it is sent here as
				// password.
				transfer.put("password", TerminalSession.getInstance().sessionKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			returnToken = generateNewRequestToken(p_listener, "createDeposit");

			AppLogger.log("SEND REQUEST : starting create deposit request to User ID: " +
					toUserId + " amount: " + amount);

			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.sportsbook.example/services/epapi/finance/CreateDeposit",
					transfer, new ApiResponseDispatcher(this, returnToken, 10),
					new ApiResponseDispatcher(this, returnToken, 11)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token", AppContext.instance.userToken);
					headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
							"brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
					headers.put("ChannelId","3");
					headers.put("terminal", AppContext.instance.terminalSecurityCode);

					return headers;
				}
			};

			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.getRequestQueue(m_context).add(jsonObjectRequest);
		}

		return returnToken;
	}

	/**
	 * Creates a transfer request from the session's first user. Returns null when offline or
	 * without a terminal code.
	 */
	public ApiRequestToken sendCreateTransferRequest(GSPortsApi_answerJson p_listener, Integer amount,
													 String phoneNumber, String comments,
													 PaymentsFragment.ERequestCodeAttribute action) {
		// Read before the connectivity check, so TerminalSession.users must hold at least one user
		// even when the call would return null.
		String fromUserId = TerminalSession.getInstance().users
				.getUsers().get(0).getData().getId();
		ApiRequestToken returnToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.instance.terminalSecurityCode != null) {
			final JSONObject createTransfer = new JSONObject();
			try {
				createTransfer.put("terminalSecurityCode",
						AppContext.instance.terminalSecurityCode);
				createTransfer.put("language", Locale.getDefault().getLanguage());
				createTransfer.put("userToken", AppContext.instance.userToken);
				createTransfer.put("fromUserId", fromUserId);
				// The enum constant's name is sent as requestCodeAttribute.
				createTransfer.put("requestCodeAttribute", action.toString());
				// requestComments is left out when the comment is null or empty.
				if (comments != null && !comments.isEmpty())
					createTransfer.put("requestComments", comments);
				// requestAmount is sent as a string, unlike the numeric amounts of other bodies.
				createTransfer.put("requestAmount", String.valueOf(amount));
				createTransfer.put("phoneNumber", phoneNumber);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			returnToken = generateNewRequestToken(p_listener, "createTransfer");

			AppLogger.log("SEND REQUEST : starting create Transfer request");

			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.sportsbook.example/services/epapi/finance/CreateTransfer",
					createTransfer, new GSportsApiTokenListener(this, returnToken, 7),
					new GSportsApiTokenListener(this, returnToken, 8)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token", AppContext.instance.userToken);
					headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
							"brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
					headers.put("ChannelId","3");
					headers.put("terminal", AppContext.instance.terminalSecurityCode);

					return headers;
				}
			};

			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.getRequestQueue(m_context).add(jsonObjectRequest);
		}

		return returnToken;
	}

	/**
	 * Creates a voucher for amount in the currency of the session's first user. The body carries
	 * no terminal code or user token; both go in the headers. Returns null when offline or without
	 * a terminal code.
	 */
	public ApiRequestToken sendCreateVoucherRequest(GSPortsApi_answerJson p_listener, double amount) {
		ApiRequestToken returnToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.instance.terminalSecurityCode != null) {
			final JSONObject createVoucher = new JSONObject();
			try {
				// A session without users throws here, outside the JSONException catch.
				createVoucher.put("currencyId",
						TerminalSession.getInstance().users
								.getUsers().get(0).getData().getCurrency().getId());
				createVoucher.put("amount", amount);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			returnToken = generateNewRequestToken(p_listener, "createVoucher");

			AppLogger.log("SEND REQUEST : starting create voucher request amount: " +
					amount);

			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.sportsbook.example/mservices/payment/voucher/api/voucher/CreateVoucherPOS",
					createVoucher, new GSportsApiDispatchListener(this, returnToken, 19),
					new GSportsApiDispatchListener(this, returnToken, 20)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Token", AppContext.instance.userToken);
					headers.put("BrandId", "1001");
					headers.put("ChannelId", "3");
					headers.put("Terminal", AppContext.instance.terminalSecurityCode);
					headers.put("language", Locale.getDefault().getLanguage());

					return headers;
				}
			};

			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.getRequestQueue(m_context).add(jsonObjectRequest);
		}

		return returnToken;
	}

	/**
	 * Pays out the order with the given barcode. Returns null when offline or without a terminal
	 * code.
	 */
	public ApiRequestToken sendDoPayoutRequest(GSPortsApi_answerJson p_listener, String barcode) {
		ApiRequestToken returnToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.instance.terminalSecurityCode != null) {
			final JSONObject doPayout = new JSONObject();
			try {

				doPayout.put("terminalSecurityCode",
						AppContext.instance.terminalSecurityCode);
				doPayout.put("language", Locale.getDefault().getLanguage());
				doPayout.put("userToken", AppContext.instance.userToken);
				doPayout.put("barcode", barcode);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			returnToken = generateNewRequestToken(p_listener, "doPayout");

			AppLogger.log("SEND REQUEST sendDoPayout : informations barcode: " + barcode);

			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.sportsbook.example/services/epapi/bet/DoPayout", doPayout,
					new ApiResponseDispatcher(this, returnToken, 27),
					new ApiResponseDispatcher(this, returnToken, 28)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token", AppContext.instance.userToken);
					headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
							"brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
					headers.put("ChannelId","3");
					headers.put("terminal", AppContext.instance.terminalSecurityCode);

					return headers;
				}
			};
			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.getRequestQueue(m_context).add(jsonObjectRequest);
		}
		return returnToken;
	}

	/**
	 * Requests account reports for a date range and period name. Returns null when offline or
	 * without a terminal code.
	 */
	public ApiRequestToken sendGetAccountReportsRequest(GSPortsApi_answerJson p_listener,
														Date dateFrom, Date dateTo,
														String timePeriod) {
		ApiRequestToken returnToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.instance.terminalSecurityCode != null) {

			final JSONObject getAccReports = new JSONObject();
			try {
				getAccReports.put("terminalSecurityCode",
						AppContext.instance.terminalSecurityCode);
				getAccReports.put("language", Locale.getDefault().getLanguage());
				getAccReports.put("userToken", AppContext.instance.userToken);

				final JSONObject filter = new JSONObject();
				// Both dates are formatted by DateFormatter.format and nested in a filter object.
				filter.put("dateFrom", DateFormatter.format(dateFrom));
				filter.put("dateTo", DateFormatter.format(dateTo));
				filter.put("timePeriod", timePeriod);
				getAccReports.put("filter", filter);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			returnToken = generateNewRequestToken(p_listener, "getAccountReports");

			AppLogger.log("SEND REQUEST : starting get account reports request");

			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.sportsbook.example/services/epapi/finance/GetReports",
					getAccReports, new ApiResponseDispatcher(this, returnToken, 19),
					new ApiResponseDispatcher(this, returnToken, 20)) {

				@Override
				public Map<String, String> getHeaders() {

					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token", AppContext.instance.userToken);
					headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
							"brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
					headers.put("ChannelId","3");
					headers.put("terminal", AppContext.instance.terminalSecurityCode);

					return headers;
				}
			};

			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.getRequestQueue(m_context).add(jsonObjectRequest);

		}

		return returnToken;
	}

	/**
	 * Asks for the messages attached to one authorization key, sent as a one-element array.
	 * Returns null when offline or without a terminal code.
	 */
	public ApiRequestToken sendGetAuthorizationMessagesRequest(GSPortsApi_answerJson p_listener,
															   String authorizationKey) {
		ApiRequestToken returnToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.instance.terminalSecurityCode != null) {
			final JSONObject getAM = new JSONObject();
			final JSONArray authKeysArray = new JSONArray();
			authKeysArray.put(authorizationKey);

			try {
				getAM.put("terminalSecurityCode",
						AppContext.instance.terminalSecurityCode);
				getAM.put("language", Locale.getDefault().getLanguage());
				getAM.put("userToken", AppContext.instance.userToken);
				getAM.put("authorizationKeys", authKeysArray);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			returnToken = generateNewRequestToken(p_listener, "getAuthorizationMessaages");

			AppLogger.log("SEND REQUEST : starting get Authorization Messages request");

			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.sportsbook.example/services/epapi/bet/GetAuthorizationMessages", getAM,
					new GSportsApiDispatchListener(this, returnToken, 21),
					new GSportsApiDispatchListener(this, returnToken, 22)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();

					headers.put("token", AppContext.instance.userToken);
					headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
							"brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
					headers.put("ChannelId","3");
					headers.put("terminal", AppContext.instance.terminalSecurityCode);

					return headers;
				}
			};

			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.getRequestQueue(m_context).add(jsonObjectRequest);
		}

		return returnToken;
	}

	/**
	 * Loads a lotto bet by booking code. Returns null when offline or without a terminal code.
	 */
	public ApiRequestToken sendGetBookBetLottoRequest(GSPortsApi_answerJson p_listener,
													  String bookingCode) {
		ApiRequestToken returnToken = null;
		// The booked lotto is cleared before the connectivity check, so it is cleared even when
		// nothing is sent.
		GSportsLottoTraditionnalManager.getInstance().setLottoBooked(null);
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.instance.terminalSecurityCode != null) {

			final JSONObject getBookingCode = new JSONObject();
			try {
				getBookingCode.put("bookingCode", bookingCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			returnToken = generateNewRequestToken(p_listener, "getBookBetLotto");

			AppLogger.log("SEND REQUEST : starting get book bet lotto request");

			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					"https://api.sportsbook.example/services/lottoapi/api/Dynamic/Execute/Lotto/LoadBookingCodeLotto",
					getBookingCode, new GSportsApiDispatchListener(this, returnToken, 16),
					new GSportsApiDispatchListener(this, returnToken, 17)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token", AppContext.instance.userToken);
					headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
							"brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
					headers.put("ChannelId","3");
					headers.put("terminal", AppContext.instance.terminalSecurityCode);

					return headers;
				}
			};

			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.getRequestQueue(m_context).add(jsonObjectRequest);
		}

		return returnToken;
	}

	/**
	 * Fetches the cancel reason types with a GET. The language query parameter comes from the
	 * caller, while the headers use the language HeaderHelper returns.
	 */
	public ApiRequestToken sendGetCancelReasonTypeRequest(GSPortsApi_answerJson listener,
														  String language) {
		ApiRequestToken returnToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.instance.terminalSecurityCode != null) {
			returnToken = generateNewRequestToken(listener, "getCancelReasonType");

			AppLogger.log("SEND REQUEST : starting get cancel reason type request");

			final JsonObjectRequest jsonObjectRequest;
			// The tokens and language are appended without encoding.
			String url =
					"https://api.sportsbook.example/services/epapi/Metadata/GetCancelReasonTypes?userToken="
							+ AppContext.instance.userToken + "&language=" +
							language + "&terminalSecurityCode=" +
							AppContext.instance.terminalSecurityCode;
			jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, null,
					new ApiResponseDispatcher(this, returnToken, 25),
					new ApiResponseDispatcher(this, returnToken, 26)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token", AppContext.instance.userToken);
					headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
							"brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
					headers.put("ChannelId","3");
					headers.put("terminal", AppContext.instance.terminalSecurityCode);

					return headers;
				}
			};

			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.getRequestQueue(m_context).add(jsonObjectRequest);
		}
		return returnToken;
	}

	/**
	 * Fetches the cashout rules with a bodyless GET. Returns null when offline or without a
	 * terminal code.
	 */
	public ApiRequestToken sendGetCashoutRules(GSPortsApi_answerJson p_listener) {
		ApiRequestToken returnToken = null;
		if (NetworkStateService.getInstance().getIsInternetAvailable() &&
				AppContext.instance.terminalSecurityCode != null) {

			returnToken = generateNewRequestToken(p_listener, "getCashoutRules");

			AppLogger.log("SEND REQUEST : starting get cashout rules request");

			final JsonObjectRequest jsonObjectRequest;
			jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.GET,
					"https://api.sportsbook.example/services/epapi/api/settings/GetCashoutRules",
					null, new GSportsApiTokenListener(this, returnToken, 14),
					new GSportsApiTokenListener(this, returnToken, 15)) {

				@Override
				public Map<String, String> getHeaders() {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("token", AppContext.instance.userToken);
					headers.put("brandId", "1001");
					headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers,
							"channelKey", "YOUR_CHANNEL_KEY", "ChannelId", "3"));
					headers.put("terminal", AppContext.instance.terminalSecurityCode);
					return headers;
				}
			};

			jsonObjectRequest.setRetryPolicy(m_defaultRetryPolicy);
			CrashReportingSetup.getRequestQueue(m_context).add(jsonObjectRequest);
		}

		return returnToken;
	}


    /**
     * Fetches the last order of the session's first user with a GET. Returns null when offline or
     * without a terminal code, and then waitForInternetRecoveryAndGetLastOrder's listener is never
     * called.
     */
    public ApiRequestToken sendGetLastOrderRequest(GSPortsApi_answerJson listener) {

        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.instance.terminalSecurityCode != null ) {
            // The label "order" is the same one getOrderRequest uses.
            final ApiRequestToken requestToken = generateNewRequestToken(listener, "order");

            TerminalSession.getInstance();
            // The session must hold at least one user; the first user's id goes out as
            // lastTicketUserId.
            User activeUser = TerminalSession.instance.users.getUsers().get(0);
            String activeUserId = activeUser.getData().getId();

            String getUrl = "https://api.betting-terminal.example/services/epapi/bet/GetBetOrderData" +
                    "?userToken=" + AppContext.instance.userToken +
                    "&lastTicketUserId=" + activeUserId +
                    "&language=en" +
                    "&terminalSecurityCode=" + AppContext.instance.terminalSecurityCode;

            AppLogger.log("SEND REQUEST : starting get last order request");

            JsonObjectRequest getOrderByCodeRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    getUrl,
                    null,
                    new GSportsApiDispatchListener(this, requestToken, 0x1A),
                    new GSportsApiDispatchListener(this, requestToken, 0x1B)) {


                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();

                    params.put("token", AppContext.instance.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", HeaderHelper.putPairsAndGetLanguage(params, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                    params.put("ChannelId", "3");
                    params.put("terminal", AppContext.instance.terminalSecurityCode);
                    return params;
                }
            };
            getOrderByCodeRequest.setRetryPolicy(m_defaultRetryPolicy);
            CrashReportingSetup.getInstance(m_context).addToRequestQueue(getOrderByCodeRequest);

            return requestToken;
        }

        return null;
    }

    /**
     * Fetches lotto draw results either for one draw or for a lottery type from a start time.
     * Returns null when offline or without a terminal code.
     */
    public ApiRequestToken sendGetDrawResults(final GSPortsApi_answerJson listener, final Long lotteryTypeId, Date startDateTime, final Long drawId, final boolean isTurbo) {


        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.instance.terminalSecurityCode != null ) {

            final ApiRequestToken requestToken = generateNewRequestToken(listener, "getDrawResults");

            final JSONObject getLottoDrawResultsJson = new JSONObject();
            try {

                // A drawId takes precedence: only drawId is sent and the lottery type and start
                // time are left out.
                if ( drawId != null ) {
                    getLottoDrawResultsJson.put("drawId", drawId);
                } else {

                    if ( startDateTime == null ) {

                        Calendar lastHourCalendar = Calendar.getInstance();
                        // Without a start time the search starts one hour before now.
                        lastHourCalendar.add(Calendar.HOUR, -1);
                        startDateTime = lastHourCalendar.getTime();
                    }

                    // The pattern ends in Z, so the local zone offset is appended in numeric form
                    // such as +0100.
                    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                    final String startDateTimeString = dateFormat.format(startDateTime);



                    getLottoDrawResultsJson.put("lotteryTypeId", lotteryTypeId);
                    getLottoDrawResultsJson.put("startDateTime", startDateTimeString );
                }

            } catch (JSONException e) {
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
                            // the draw results handler.
                            handleGetDrawResultsResponse(isTurbo, lotteryTypeId, requestToken, response);
                        }
                    },
                    new GSportsApiDispatchListener(this, requestToken, 0x1D)) {


                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();

                    params.put("token", AppContext.instance.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", HeaderHelper.putPairsAndGetLanguage(params, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                    params.put("ChannelId", "3");
                    params.put("terminal", AppContext.instance.terminalSecurityCode);
                    return params;
                }
            };

            // Default 35000 ms policy; errors go through the dispatch listener to
            // handleGetDrawResultsError.
            getLottoDrawResultsJsonRequest.setRetryPolicy(m_defaultRetryPolicy);
            CrashReportingSetup.getInstance(m_context).addToRequestQueue(getLottoDrawResultsJsonRequest);

            return requestToken;
        }

        return null;
    }


    /**
     * Fetches the prizes of one draw of one lottery type. Returns null when offline or without a
     * terminal code; on success ParsingTask stores the parsed prizes.
     */
    public ApiRequestToken sendGetLotteryPrizes(final GSPortsApi_answerJson listener, final Long drawId, final Long lotteryTypeId) {


        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.instance.terminalSecurityCode != null  ) {

            final ApiRequestToken requestToken = generateNewRequestToken(listener, "getLotteryPrizes");

            final JSONObject getLotteryPrizesByDrawJson = new JSONObject();
            try {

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

                    params.put("token", AppContext.instance.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", HeaderHelper.putPairsAndGetLanguage(params, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                    params.put("ChannelId", "3");
                    params.put("terminal", AppContext.instance.terminalSecurityCode);


                    return params;
                }
            };

            getLotteryPrizesJsonRequest.setRetryPolicy(m_defaultRetryPolicy);
            CrashReportingSetup.getInstance(m_context).addToRequestQueue(getLotteryPrizesJsonRequest);

            return requestToken;
        }

        return null;
    }


    /**
     * Fetches the user order of a just-placed lotto bet. It reuses the caller's token instead of
     * creating one, so the label stays "placeLottoBet" and ParsingTask takes its lotto-order
     * branch. Returns null when offline or without a terminal code.
     */
    public ApiRequestToken sendGetLotteryUserOrder(final GSPortsApi_answerJson listener, final String orderId, final String betId, final String userId, final ApiRequestToken _requestToken) {

        if( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.instance.terminalSecurityCode != null ) {

            final ApiRequestToken requestToken =   _requestToken;
            final JSONObject getLotteryUserOrderByDrawJson = new JSONObject();

            try {
                //get active user
                TerminalSession.getInstance();
                User activeUser = TerminalSession.instance.users.getUsers().get(0);
                String activeUserId = activeUser.getData().getId();


                // Both ids must be numeric strings; Integer.parseInt throws a
                // NumberFormatException that the JSONException catch does not handle.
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

                    params.put("token", AppContext.instance.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", HeaderHelper.putPairsAndGetLanguage(params, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                    params.put("ChannelId", "3");
                    params.put("terminal", AppContext.instance.terminalSecurityCode);


                    return params;
                }
            };

            getLotteryUserOrderJsonRequest.setRetryPolicy(m_defaultRetryPolicy);
            CrashReportingSetup.getInstance(m_context).addToRequestQueue(getLotteryUserOrderJsonRequest);

            return requestToken;
        }

        return null;

    }

    /**
     * Looks up an order by booking code with a GET. Returns null when offline or without a
     * terminal code.
     */
    public ApiRequestToken sendGetOrderByBookingCodeRequest(final GSPortsApi_answerJson listener, final String bookingCode) {


        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.instance.terminalSecurityCode != null ) {

            final ApiRequestToken requestToken = generateNewRequestToken(listener, "getOrderByBookingCode");


            String getUrl = "https://api.betting-terminal.example/services/epapi/api/bet/GetBetOrderDataNewBooking" +
                    "?bookingCode=" + Uri.encode(bookingCode) +
                    "&terminalSecurityCode=" + AppContext.instance.terminalSecurityCode;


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

                    params.put("token", AppContext.instance.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", HeaderHelper.putPairsAndGetLanguage(params, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                    params.put("ChannelId", "3");
                    params.put("terminal", AppContext.instance.terminalSecurityCode);
                    return params;
                }
            };
            getOrderByCodeRequest.setRetryPolicy(m_defaultRetryPolicy);
            CrashReportingSetup.getInstance(m_context).addToRequestQueue(getOrderByCodeRequest);

            return requestToken;
        }

        return null;
    }


    /**
     * Looks up an order by request guid with a GET; tag is handed to onOrderByRequestGuidReceived
     * and added to the reply as printType. Returns null when offline or without a terminal code.
     */
    public ApiRequestToken sendGetOrderByRequestGuidRequest(final GSPortsApi_answerJson listener, final String requestGuid, final int tag) {


        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.instance.terminalSecurityCode != null ) {

            final ApiRequestToken requestToken = generateNewRequestToken(listener, "getOrderByRequestGuid");


            // The request guid is appended without encoding.
            String getUrl = "https://api.betting-terminal.example/services/epapi/bet/GetBetOrderData" +
                    "?userToken=" + AppContext.instance.userToken +
                    "&requestGuid=" + requestGuid +
                    "&language=en" +
                    "&terminalSecurityCode=" + AppContext.instance.terminalSecurityCode;

            AppLogger.log("SEND REQUEST : starting get order by  request guid request");

            JsonObjectRequest getOrderByRequestGuidRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    getUrl,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            onOrderByRequestGuidReceived(requestToken, tag, response);
                        }
                    },
                    new ApiResponseDispatcher(this, requestToken, 0xC)
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();

                    params.put("token", AppContext.instance.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", HeaderHelper.putPairsAndGetLanguage(params, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                    params.put("ChannelId", "3");
                    params.put("terminal", AppContext.instance.terminalSecurityCode);
                    return params;
                }
            };

            getOrderByRequestGuidRequest.setRetryPolicy(m_defaultRetryPolicy);
            CrashReportingSetup.getInstance(m_context).addToRequestQueue(getOrderByRequestGuidRequest);

            return requestToken;
        }

        return null;

    }

    /**
     * Fetches transactions between two dates, formatted by DateFormatter.formatDate. Returns null
     * when offline or without a terminal code.
     */
    public ApiRequestToken sendGetTransactionsRequest(final GSPortsApi_answerJson listener, Date fromDate, Date toDate) {


        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.instance.terminalSecurityCode != null ) {

            JSONObject getTransactionsJson = new JSONObject();
            try {
                getTransactionsJson.put("terminalSecurityCode", AppContext.instance.terminalSecurityCode);
                getTransactionsJson.put("language", Locale.getDefault().getLanguage());

                getTransactionsJson.put("userToken", AppContext.instance.userToken);

                JSONObject filterJson = new JSONObject();
                filterJson.put("fromDate", DateFormatter.formatDate(fromDate));
                filterJson.put("toDate", DateFormatter.formatDate(toDate));

                getTransactionsJson.put("filter", filterJson);

            } catch (JSONException e) {
                e.printStackTrace();
            }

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

                    params.put("token", AppContext.instance.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", HeaderHelper.putPairsAndGetLanguage(params, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                    params.put("ChannelId", "3");
                    params.put("terminal", AppContext.instance.terminalSecurityCode);
                    return params;
                }
            };

            getTransactionsRequest.setRetryPolicy(m_defaultRetryPolicy);
            CrashReportingSetup.getInstance(m_context).addToRequestQueue(getTransactionsRequest);

            return requestToken;
        }

        return null;
    }

    /**
     * Finds online withdraw requests by transfer code and user id. Returns null when offline or
     * without a terminal code.
     */
    public ApiRequestToken sendGetTransferByCodeRequest(final GSPortsApi_answerJson listener, final String transferCode, final String userId) {


        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.instance.terminalSecurityCode != null ) {

            JSONObject getTransferByCodeJson = new JSONObject();
            try {
                getTransferByCodeJson.put("terminalSecurityCode", AppContext.instance.terminalSecurityCode);
                getTransferByCodeJson.put("language", Locale.getDefault().getLanguage());

                getTransferByCodeJson.put("userToken", AppContext.instance.userToken);

                JSONObject filterJson = new JSONObject();
                filterJson.put("transferCode", transferCode);
                filterJson.put("userId", userId );


                JSONArray transferRequestTypesArray = new JSONArray();
                // Only ONLINE_WITHDRAW_REQUEST transfers are searched.
                transferRequestTypesArray.put("ONLINE_WITHDRAW_REQUEST");
                filterJson.put("transferRequestTypes", transferRequestTypesArray);


                getTransferByCodeJson.put("filter", filterJson);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Shares the label "getTransfers" with sendGetTransfersRequest; only the listeners
            // differ.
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

                    params.put("token", AppContext.instance.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", HeaderHelper.putPairsAndGetLanguage(params, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                    params.put("ChannelId", "3");
                    params.put("terminal", AppContext.instance.terminalSecurityCode);
                    return params;
                }
            };

            getTransferByCodeRequest.setRetryPolicy(m_defaultRetryPolicy);
            CrashReportingSetup.getInstance(m_context).addToRequestQueue(getTransferByCodeRequest);

            return requestToken;
        }

        return null;
    }

    /**
     * Fetches transfers filtered by id, by open state or by date range, in that order of
     * precedence. Returns null when offline or without a terminal code.
     */
    public ApiRequestToken sendGetTransfersRequest(final GSPortsApi_answerJson listener, final Integer transferId, final boolean openOnly, Date fromDate, Date toDate) {


        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.instance.terminalSecurityCode != null ) {
            JSONObject getTransfersJson = new JSONObject();
            try {
                getTransfersJson.put("terminalSecurityCode", AppContext.instance.terminalSecurityCode);
                getTransfersJson.put("language", Locale.getDefault().getLanguage());

                getTransfersJson.put("userToken", AppContext.instance.userToken);

                JSONObject filterJson = new JSONObject();
                // transferId is unboxed, so pass -1, not null, when not filtering by id. Example:
                // (-1, true, …) sends only openOnly; (-1, false, from, to) sends the date range;
                // (17, …) sends only transferId 17.
                if (transferId != -1) {
                    filterJson.put("transferId", transferId);
                } else if (openOnly) {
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

                    params.put("token", AppContext.instance.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", HeaderHelper.putPairsAndGetLanguage(params, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                    params.put("ChannelId", "3");
                    params.put("terminal", AppContext.instance.terminalSecurityCode);

                    return params;
                }
            };

            getTransfersRequest.setRetryPolicy(m_defaultRetryPolicy);
            CrashReportingSetup.getInstance(m_context).addToRequestQueue(getTransfersRequest);

            return requestToken;
        }

        return null;
    }




    /**
     * Looks up a prepaid user by prepaid code, with the PIN only when one is given. Returns null
     * when offline or without a terminal code.
     */
    public ApiRequestToken sendGetPrepaidUserRequest(final GSPortsApi_answerJson listener, final String prepaidCode, final String pinCode ) {

        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.instance.terminalSecurityCode != null ) {

            final ApiRequestToken requestToken = generateNewRequestToken(listener, "getPrepaidUser");

            final JSONObject getPrepaidUserJson = new JSONObject();
            try {
                getPrepaidUserJson.put("PrePaidCode", prepaidCode);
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
                    params.put("token", AppContext.instance.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", HeaderHelper.putPairsAndGetLanguage(params, "brandId", "1001", "ChannelId", "3"));
                    params.put("terminal",  AppContext.instance.terminalSecurityCode );
                    return params;
                }
            };

            userRequest.setRetryPolicy(m_defaultRetryPolicy);

            CrashReportingSetup.getInstance(m_context).addToRequestQueue(userRequest);

            return requestToken;
        }

        return null;
    }


    /**
     * Fetches the settings with an empty body. Only connectivity is checked, not the terminal
     * code, and the headers carry no user token or terminal.
     */
    public ApiRequestToken sendGetSettings(final GSPortsApi_answerJson listener) {

        if ( NetworkStateService.getInstance().getIsInternetAvailable() == false ) return null;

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



    /**
     * Fetches expenses with an empty body; the user and terminal go only in the headers. Returns
     * null when offline or without a terminal code.
     */
    public ApiRequestToken sendGetExpensesRequest(final GSPortsApi_answerJson listener) {

        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.instance.terminalSecurityCode != null ) {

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

                    params.put("token", AppContext.instance.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", HeaderHelper.putPairsAndGetLanguage(params, "brandId", "1001", "ChannelId", "3"));
                    params.put("terminal",  AppContext.instance.terminalSecurityCode);
                    return params;
                }
            };

            userRequest.setRetryPolicy(m_defaultRetryPolicy);

            CrashReportingSetup.getInstance(m_context).addToRequestQueue(userRequest);

            return requestToken;
        }


        return null;
    }

    /**
     * Fetches the expense items with an empty body. Returns null when offline or without a
     * terminal code.
     */
    public ApiRequestToken sendGetExpensesItemsRequest(final GSPortsApi_answerJson listener) {

        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.instance.terminalSecurityCode != null ) {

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

                    params.put("token", AppContext.instance.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", HeaderHelper.putPairsAndGetLanguage(params, "brandId", "1001", "ChannelId", "3"));
                    params.put("terminal",  AppContext.instance.terminalSecurityCode);
                    return params;
                }
            };

            userRequest.setRetryPolicy(m_defaultRetryPolicy);

            CrashReportingSetup.getInstance(m_context).addToRequestQueue(userRequest);

            return requestToken;
        }


        return null;
    }


    /**
     * Fetches the payment methods, with the channel also sent in the body as the number 3. Returns
     * null when offline or without a terminal code.
     */
    public ApiRequestToken sendGetPaymentMethodsRequest(final GSPortsApi_answerJson listener) {

        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.instance.terminalSecurityCode != null ) {

            final JSONObject getPaymentMethodsJson = new JSONObject();
            try {
                getPaymentMethodsJson.put("terminalSecurityCode", AppContext.instance.terminalSecurityCode);
                getPaymentMethodsJson.put("language", Locale.getDefault().getLanguage() );
                getPaymentMethodsJson.put("userToken", AppContext.instance.userToken);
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

                    params.put("token", AppContext.instance.userToken);
                    // stores both header pairs and returns the language value
                    params.put("language", HeaderHelper.putPairsAndGetLanguage(params, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                    params.put("ChannelId", "3");
                    params.put("terminal", AppContext.instance.terminalSecurityCode);
                    return params;
                }
            };

            userRequest.setRetryPolicy(m_defaultRetryPolicy);

            CrashReportingSetup.getInstance(m_context).addToRequestQueue(userRequest);

            return requestToken;
        }


        return null;
    }


    /**
     * Asks for the turbo-cashout offer of one order, sent as a one-element orderIds array. Returns
     * null when offline or without a terminal code.
     */
    public ApiRequestToken sendGetTurboCashout(final GSPortsApi_answerJson listener, final long orderCode ) {

        if ( NetworkStateService.getInstance().getIsInternetAvailable() && AppContext.instance.terminalSecurityCode != null ) {
            final JSONObject getTurboCashoutJson = new JSONObject();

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

                    params.put("token", AppContext.instance.userToken);
                    params.put("brandId", "1001");
                    // stores both header pairs and returns the language value
                    params.put("language", HeaderHelper.putPairsAndGetLanguage(params, "channelKey", "YOUR_CHANNEL_KEY", "ChannelId", "3"));
                    params.put("terminal", AppContext.instance.terminalSecurityCode);
                    return params;
                }
            };

            userRequest.setRetryPolicy(m_defaultRetryPolicy);

            CrashReportingSetup.getInstance(m_context).addToRequestQueue(userRequest);

            return requestToken;
        }

        return null;
    }

    /********** SendPrepaidDepositRequest ******************/
    public ApiRequestToken sendGetUserPrepaidDepositTransfersRequest(GSPortsApi_answerJson lottoEventsApiInterface, String userId){
        // Asks for the newest PREPAID_DEPOSIT transfer of userId: sortDesc true with take 1
        // returns at most one, and openOnly false includes closed transfers. Returns null when
        // offline or without a terminal code.
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || (AppContext.instance.terminalSecurityCode == null))
            return null;

        // Prepare request
        JSONObject requestJsonData = new JSONObject();
        try {
            requestJsonData.put("terminalSecurityCode",AppContext.instance.terminalSecurityCode);
            requestJsonData.put("userToken",AppContext.instance.userToken);

            requestJsonData.put("sortDesc",true);
            requestJsonData.put("take",1);

            JSONObject filterJson = new JSONObject();
            filterJson.put("openOnly",false);
            filterJson.put("userId",userId);

            JSONArray transferRequestTypesJson = new JSONArray();
            transferRequestTypesJson.put("PREPAID_DEPOSIT");
            filterJson.put("transferRequestTypes", transferRequestTypesJson);

            requestJsonData.put("filter", filterJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Labelled "depositReprint"; the reply handler passes on only the first transfer.
        ApiRequestToken  t  = generateNewRequestToken(lottoEventsApiInterface, "depositReprint");

        AppLogger.log("SEND REQUEST: sendGetUserPrepaidDepositTransfersRequest()");
        requestJsonData.toString();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://q.terminal-api.example/services/epapi/finance/GetTransfers", requestJsonData, new ApiResponseDispatcher(this, t, 29), new GSportsApiDispatchListener(this, t, 0))
                /************** WIN API HEADER **********************/
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> winApiHeader = new HashMap<String, String>();
                winApiHeader.put("token", AppContext.instance.userToken);
                winApiHeader.put("language", HeaderHelper.putPairsAndGetLanguage(winApiHeader, "brandId", "1001", "ChannelId", "3"));
                winApiHeader.put("terminal", AppContext.instance.terminalSecurityCode);
                return winApiHeader;
            }
        };
        jsObjRequest.setRetryPolicy(m_defaultRetryPolicy);
        CrashReportingSetup.getRequestQueue(m_context).add(jsObjRequest);
        return t;
    }

    /********** SendKeepAliveRequest ******************/
    public ApiRequestToken sendKeepAlivePostRequest(GSPortsApi_answerJson lottoEventsApiInterface, final boolean appVersion, final Location location, final String userToken, final String appVersionR){
        // Sends the keep-alive. The app version goes in only when the appVersion flag is true and
        // coordinates only when a Location is given. The token header comes from the userToken
        // argument, not from AppContext.
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || (AppContext.instance.terminalSecurityCode == null))
            return null;

        // Prepare request
        JSONObject RequestJsonData = new JSONObject();
        try {
            RequestJsonData.put("terminalSecurityCode",AppContext.instance.terminalSecurityCode);
            if (appVersion){
                RequestJsonData.put("appVersion", appVersionR);
            }

            if (location != null){
                RequestJsonData.put("longitude", location.getLongitude());
                RequestJsonData.put("latitude", location.getLatitude());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequestToken  t  = generateNewRequestToken(lottoEventsApiInterface, "keepAlive");

        AppLogger.log("SEND REQUEST : sendKeepAlive");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://q.terminal-api.example/services/epapi/account/GetKeepAlive", RequestJsonData, new GSportsApiDispatchListener(this, t, 24), new GSportsApiDispatchListener(this, t, 25))
                /************** WIN API HEADER **********************/
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> winApiHeader = new HashMap<>();
                // The caller's userToken is sent, so a keep-alive can carry a token other than
                // AppContext's.
                winApiHeader.put("token", userToken);
                winApiHeader.put("ChannelId", "3");
                winApiHeader.put("language", HeaderHelper.putPairsAndGetLanguage(winApiHeader, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                winApiHeader.put("terminal", AppContext.instance.terminalSecurityCode);
                return winApiHeader;
            }
        };

        // The 60000 ms keep-alive policy replaces the default one.
        jsObjRequest.setRetryPolicy(m_keepAliveRetryPolicy);

        // Add the request to the RequestQueue.
        CrashReportingSetup.getRequestQueue(m_context).add(jsObjRequest);
        return t;
    }

    /****************** SENDLOGAPI ***********************************************/
    public ApiRequestToken sendLogApi(GSPortsApi_answerJson lottoEventsApiInterface, Map<String, Object> toLog){
        // Copies each entry of toLog into the body as given. Only connectivity is checked, and no
        // user token or terminal header is sent.
        if (!NetworkStateService.getInstance().getIsInternetAvailable())
            return null;

        // /services/epapi/log/reportException

        JSONObject RequestJsonData = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : toLog.entrySet()){
                RequestJsonData.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequestToken  t  = generateNewRequestToken(lottoEventsApiInterface, "sendLogApi");

        AppLogger.log("SEND REQUEST : starting send log api request");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://q.terminal-api.example/services/epapi/log/reportException", RequestJsonData, new GSportsApiDispatchListener(this, t, 14), new GSportsApiDispatchListener(this, t, 15))
                /************** WIN API HEADER **********************/
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> header = new HashMap<>();
                header.put("brandId","1001");
                header.put("ChannelId", "3");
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
        // Sends the user name and password with the terminal code. Returns null when offline or
        // without a terminal code; the listener must implement GSPortsApi_loginInterface.
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || (AppContext.instance.terminalSecurityCode == null))
            return null;

        // Prepare login
        JSONObject RequestJsonData = new JSONObject();
        try {
            RequestJsonData.put("terminalSecurityCode",AppContext.instance.terminalSecurityCode);
            RequestJsonData.put("password",Password);
            RequestJsonData.put("UserName",Username);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequestToken  t  = generateNewRequestToken(loginInterface, "loginUser");

        AppLogger.log("SEND REQUEST : Send Login");
        // The success listener carries the password so ParsingTask can store it as the session key
        // after the users are fetched.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://q.terminal-api.example/services/epapi/Authentication/LoginUser", RequestJsonData, new GSportsApiStringListener(this, Password, t), new GSportsApiTokenListener(this, t, 13))
                /************** WIN API HEADER **********************/
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("brandId", "1001");
                headers.put("language", Locale.getDefault().getLanguage());
                headers.put("terminal",AppContext.instance.terminalSecurityCode);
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

        // updating is set before the connectivity check and cleared only by onLogoutReply and
        // onLogoutError.
        TerminalSession.getInstance().updating = true;

        if (!NetworkStateService.getInstance().getIsInternetAvailable() || (AppContext.instance.terminalSecurityCode == null))
            return null;

        JSONObject RequestJsonData = new JSONObject();
        try {
            RequestJsonData.put("terminalSecurityCode",AppContext.instance.terminalSecurityCode);
            RequestJsonData.put("language", Locale.getDefault().getLanguage());
            RequestJsonData.put("userToken", AppContext.instance.userToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequestToken  t  = generateNewRequestToken(lottoEventsApiInterface, "logoutUser");

        AppLogger.log("SEND REQUEST : logout request");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://q.terminal-api.example/services/epapi/Authentication/LogoutUser", RequestJsonData, new GSportsApiTokenListener(this, t, 18), new GSportsApiTokenListener(this, t, 19))
                /************** WIN API HEADER **********************/
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headersHeaders = new HashMap<String, String>();
                headersHeaders.put("token", AppContext.instance.userToken);
                headersHeaders.put("language", HeaderHelper.putPairsAndGetLanguage(headersHeaders, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                headersHeaders.put("ChannelId", "3");
                headersHeaders.put("terminal", AppContext.instance.terminalSecurityCode);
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
        // Starts the two-step bet placement from the current slip. Returns null when offline or
        // without a terminal code.
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || (AppContext.instance.terminalSecurityCode == null))
            return null;

        ApiRequestToken  t  = generateNewRequestToken(lottoEventsApiInterface, "placeBet");

        // The logged count adds ordinary slip events and Bet Builder events.
        AppLogger.log("SEND REQUEST : PlaceBet starting place bets request: "
                + (GSportEventsManager.getInstance().getBettingSlipEvents().size()
                + GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().size()) + " selection count");
        // The body is built now, so later slip changes are not included; preparePlaceBetRequest
        // takes betMode as the row amount and betReference as the authorization key.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://q.terminal-api.example/services/epapi/bet/placebets", preparePlaceBetRequest(betMode, betReference), new GSportsApiStringPairListener(this, betReference, t, betMode), new GSportsApiDispatchListener(this, t, 4))
                /************** WIN API HEADER **********************/
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> winApiHeader = new HashMap<String, String>();
                winApiHeader.put("token", AppContext.instance.userToken);
                winApiHeader.put("language", HeaderHelper.putPairsAndGetLanguage(winApiHeader, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                winApiHeader.put("ChannelId", "3");
                winApiHeader.put("terminal", AppContext.instance.terminalSecurityCode);
                return winApiHeader;
            }

            @Override
            public Priority getPriority() {
                // IMMEDIATE lets Volley dispatch the bet ahead of lower-priority requests already
                // waiting.
                return Priority.IMMEDIATE;
            }
        };
        // The 60000 ms place-bet policy replaces the default one.
        jsObjRequest.setRetryPolicy(m_placeBetRetryPolicy);
        // Add the request to the RequestQueue.
        CrashReportingSetup.getRequestQueue(m_context).add(jsObjRequest);
        return t;
    }

    /********* PLACE INSTANT WIN BET REQUEST ******************************************/
    public ApiRequestToken sendPlaceInstantWinBetRequest(GSPortsApi_answerJson lottoEventsApiInterface, Integer stake, Integer numberOfTickets, Long fastGameId){
        // Places an instant-win bet for a fast game with a stake and ticket count. Returns null
        // when offline or without a terminal code.
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || (AppContext.instance.terminalSecurityCode == null))
            return null;

        // Prepare request
        JSONObject RequestJsonData = new JSONObject();
        try {
            RequestJsonData.put("fastGameId", fastGameId);
            RequestJsonData.put("numberOfTickets", numberOfTickets);
            RequestJsonData.put("stake", stake);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequestToken  t  = generateNewRequestToken(lottoEventsApiInterface, "placeInstantWinBet");

        AppLogger.log("SEND REQUEST : starting place Instant Win Bet request");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://q.terminal-api.example/services/epapi/api/FastGames/PlaceBet", RequestJsonData, new GSportsApiTokenListener(this, t, 28), new GSportsApiTokenListener(this, t, 29))
                /************** WIN API HEADER **********************/
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> winApiHeader = new HashMap<String, String>();
                winApiHeader.put("token", AppContext.instance.userToken);
                winApiHeader.put("language", HeaderHelper.putPairsAndGetLanguage(winApiHeader, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                winApiHeader.put("ChannelId", "3");
                winApiHeader.put("terminal", AppContext.instance.terminalSecurityCode);
                return winApiHeader;
            }
        };
        jsObjRequest.setRetryPolicy(m_placeBetRetryPolicy);
        // Add the request to the RequestQueue.
        CrashReportingSetup.getRequestQueue(m_context).add(jsObjRequest);
        return t;
    }


    /***** PRINT ORDER *******************/
    public ApiRequestToken sendPrintOrderRequest(GSPortsApi_answerJson lottoEventsApiInterface, Long orderId) {

        // Requests a print of one order. Returns null when offline or without a terminal code.
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || (AppContext.instance.terminalSecurityCode == null))
            return null;

        // Prepare request
        JSONObject RequestJsonData = new JSONObject();
        try {
            RequestJsonData.put("terminalSecurityCode",AppContext.instance.terminalSecurityCode);
            RequestJsonData.put("language", Locale.getDefault().getLanguage());
            RequestJsonData.put("userToken", AppContext.instance.userToken);
            RequestJsonData.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequestToken  t  = generateNewRequestToken(lottoEventsApiInterface, "printOrder");

        AppLogger.log("SEND REQUEST : starting print order request");
        // The error listener is a SyncTask given the order id as well as the token.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://q.terminal-api.example/services/epapi/bet/printorder", RequestJsonData, new GSportsApiDispatchListener(this, t, 28), new SyncTask(this, orderId, t, 3))
                /************** WIN API HEADER **********************/
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> winApiHeader = new HashMap<String, String>();
                winApiHeader.put("token", AppContext.instance.userToken);
                winApiHeader.put("language", HeaderHelper.putPairsAndGetLanguage(winApiHeader, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                winApiHeader.put("ChannelId", "3");
                winApiHeader.put("terminal",AppContext.instance.terminalSecurityCode);
                return winApiHeader;
            }
        };
        jsObjRequest.setRetryPolicy(m_defaultRetryPolicy);
        // Add the request to the RequestQueue.
        CrashReportingSetup.getRequestQueue(m_context).add(jsObjRequest);
        return t;
    }

    /********* Register or deposit PrepaidUser REQUEST ******************************************/
    public ApiRequestToken sendRegisterOrDepositPrepaidUserRequest(GSPortsApi_answerJson lottoEventsApiInterface, Integer depositAmount, String phone) {
        /***CHeck Offline***/
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || (AppContext.instance.terminalSecurityCode == null))
            return null;

        // Prepare request
        JSONObject RequestJsonData = new JSONObject();
        // The body carries the session key as password and, unlike other bodies, the brand id.
        try {
            RequestJsonData.put("terminalSecurityCode",AppContext.instance.terminalSecurityCode);
            RequestJsonData.put("language", Locale.getDefault().getLanguage());
            RequestJsonData.put("userToken", AppContext.instance.userToken);
            RequestJsonData.put("depositAmount", depositAmount);

            RequestJsonData.put("password", TerminalSession.getInstance().sessionKey);
            // The phone is sent only when it is not null or empty.
            if (phone != null && !phone.isEmpty()){
                RequestJsonData.put("Phone", phone);
            }
            RequestJsonData.put("brandId", "1001");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequestToken  t  = generateNewRequestToken(lottoEventsApiInterface, "registerOrDepositPrepaidUser");

        AppLogger.log("SEND REQUEST : starting register or deposit prepaid user request");
        // The success listener carries depositAmount, which the reply handler adds to the reply.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://q.terminal-api.example/services/epapi/Authentication/RegisterOrDepositPrePaidUser", RequestJsonData, new SyncTask(this, t, depositAmount, 4), new GSportsApiTokenListener(this, t, 0))
                /************** WIN API HEADER **********************/
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> winApiHeader = new HashMap<String, String>();
                winApiHeader.put("token", AppContext.instance.userToken);
                winApiHeader.put("language",HeaderHelper.putPairsAndGetLanguage(winApiHeader, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                winApiHeader.put("ChannelId", "3");
                winApiHeader.put("terminal",AppContext.instance.terminalSecurityCode);
                return winApiHeader;
            }
        };
        jsObjRequest.setRetryPolicy(m_defaultRetryPolicy);
        // Add the request to the RequestQueue.
        CrashReportingSetup.getRequestQueue(m_context).add(jsObjRequest);
        return t;
    }

    /***** sendPrepaidWithdrawRequest *******************/
    public ApiRequestToken sendPrepaidWithdrawRequest(GSPortsApi_answerJson lottoEventsApiInterface, String prepaidCode, String pinCode, Double withdrawAmount) {

        // Withdraws from a prepaid account by code, with the PIN only when given. Returns null
        // when offline or without a terminal code.
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || (AppContext.instance.terminalSecurityCode == null))
            return null;

        // Prepare request
        JSONObject RequestJsonData = new JSONObject();
        try {
            RequestJsonData.put("WithdrawAmount",withdrawAmount);
            RequestJsonData.put("PrepaidCode",prepaidCode);
            if (pinCode != null){
                RequestJsonData.put("PinCode",pinCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequestToken  t  = generateNewRequestToken(lottoEventsApiInterface, "prepaidWithdraw");

        AppLogger.log("SEND REQUEST : starting Validate prepaid request");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://q.terminal-api.example/services/epapi/api/dynamic/execute/Sport/CashboxPrepaidWithdraw", RequestJsonData, new ApiResponseDispatcher(this, t, 13), new ApiResponseDispatcher(this, t, 14))
                /************** WIN API HEADER **********************/
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> winApiHeader = new HashMap<String, String>();
                winApiHeader.put("token", AppContext.instance.userToken);
                winApiHeader.put("language",HeaderHelper.putPairsAndGetLanguage(winApiHeader, "brandId", "1001", "ChannelId", "3"));
                winApiHeader.put("terminal",AppContext.instance.terminalSecurityCode);
                return winApiHeader;
            }
        };

        jsObjRequest.setRetryPolicy(m_defaultRetryPolicy);
        // Add the request to the RequestQueue.
        CrashReportingSetup.getRequestQueue(m_context).add(jsObjRequest);
        return t;
    }

    /**
     * Places a lotto bet for a draw using the lotto manager's current selection. Returns null when
     * offline, without a terminal code, or when the body cannot be built.
     */
    public ApiRequestToken sendPlaceLottoBet(GSPortsApi_answerJson lottoEventsApiInterface,
                                             Long drawId) {
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || (AppContext.instance.terminalSecurityCode == null))
            return null;

        // The token is created before the body is built, so it is registered even when the method
        // then returns null.
        ApiRequestToken  t  = generateNewRequestToken(lottoEventsApiInterface, "placeLottoBet");

        // Prepare request
        JSONObject RequestJsonData = new JSONObject();
        Realm realm = null;

        try {
            realm = RealmProvider.getInstance().getRealm();
            // Looks up the selected lottery's LottoData in Realm by the manager's selected id.
            LottoData loto = realm.where(LottoData.class).equalTo("id", GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId()).findFirst();

            if(loto != null){
                RequestJsonData.put("payment",GSportsLottoTraditionnalManager.getInstance().getPayment());
                RequestJsonData.put("betTypeId",loto.getBetTypeId());
                RequestJsonData.put("drawId", drawId);
                RequestJsonData.put("numberOfDraws", GSportsLottoTraditionnalManager.getInstance().getSelectedDrawsNumber());
                RequestJsonData.put("lotteryTypeId", GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId());
                RequestJsonData.put("isSpecialJackpot", GSportsLottoTraditionnalManager.getInstance().getIsSpecialJackpot());
                RequestJsonData.put("groupId", 0);
                // betNumbers is sent as the string form of the bet numbers, and selectedLines as
                // the length of the same value.
                RequestJsonData.put("betNumbers", GSportsLottoTraditionnalManager.getInstance().getBetNumbers().toString());
                RequestJsonData.put("selectedLines", GSportsLottoTraditionnalManager.getInstance().getBetNumbers().length());

                // A booked lotto adds its booking code as bookingCodeOrigin.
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
            // The finally block closes the Realm on every path, including the two early returns.
            RealmProvider.close(realm);
        }

        AppLogger.log("SEND REQUEST : starting place lotto bet request");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                "https://q.terminal-api.example/services/epapi/api/bet/PlaceBetLotto",
                RequestJsonData,
                new SyncTask(this, lottoEventsApiInterface, t, 1),
                new GSportsApiDispatchListener(this, t, 13)) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> winApiHeader = new HashMap<String, String>();
                winApiHeader.put("token", AppContext.instance.userToken);
                winApiHeader.put("language",HeaderHelper.putPairsAndGetLanguage(winApiHeader, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                winApiHeader.put("ChannelId","3");
                winApiHeader.put("terminal",AppContext.instance.terminalSecurityCode);
                return winApiHeader;
            }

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
        // Places a pool bet built by prepareJackpotPlaceBetRequest. Returns null when offline or
        // without a terminal code.
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || (AppContext.instance.terminalSecurityCode == null))
            return null;

        ApiRequestToken  t  = generateNewRequestToken(lottoEventsApiInterface, "placePoolBet");

        AppLogger.log("SEND REQUEST : starting place Pool Bet request");
        JSONObject RequestJsonData = prepareJackpotPlaceBetRequest();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://q.terminal-api.example/services/epapi/bet/PlacePoolBet", RequestJsonData, new GSportsApiTokenListener(this, t, 9), new GSportsApiTokenListener(this, t, 10))
                /************** WIN API HEADER **********************/
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> winApiHeader = new HashMap<String, String>();
                winApiHeader.put("token", AppContext.instance.userToken);
                winApiHeader.put("language", HeaderHelper.putPairsAndGetLanguage(winApiHeader, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                winApiHeader.put("ChannelId", "3");
                winApiHeader.put("terminal", AppContext.instance.terminalSecurityCode);
                return winApiHeader;
            }
        };
        // Pool bets use the 60000 ms place-bet policy.
        jsObjRequest.setRetryPolicy(m_placeBetRetryPolicy);
        // Add the request to the RequestQueue.
        CrashReportingSetup.getRequestQueue(m_context).add(jsObjRequest);
        return t;
    }

    //----------------------------------------------------------------------------------------------

    public ApiRequestToken sendReprintDepositRequest(final GSPortsApi_answerJson answerListener, String transferId) {

        // Requests a reprint of a deposit by transfer id. Returns null when offline or without a
        // terminal code.
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || AppContext.instance.terminalSecurityCode == null) {
            return null;
        }

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("terminalSecurityCode", AppContext.instance.terminalSecurityCode);
            jsonParams.put("language", Locale.getDefault().getLanguage());
            jsonParams.put("userToken", AppContext.instance.userToken);
            jsonParams.put("transferId", transferId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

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
                headers.put("token", AppContext.instance.userToken);
                headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                headers.put("ChannelId", "3");
                headers.put("terminal", AppContext.instance.terminalSecurityCode);
                return headers;
            }
        };
        getRequest.setRetryPolicy(m_defaultRetryPolicy);
        // Access the RequestQueue through your singleton class.
        CrashReportingSetup.getInstance(m_context).addToRequestQueue(getRequest);

        return requestToken;
    }


    public ApiRequestToken sendReprintOrderRequest(final GSPortsApi_answerJson answerListener, Long orderId) {

        // Requests a reprint of an order by id. Returns null when offline or without a terminal
        // code.
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || AppContext.instance.terminalSecurityCode == null) {
            return null;
        }

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("terminalSecurityCode", AppContext.instance.terminalSecurityCode);
            jsonParams.put("language", Locale.getDefault().getLanguage());
            jsonParams.put("userToken", AppContext.instance.userToken);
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
                headers.put("token", AppContext.instance.userToken);
                headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                headers.put("ChannelId", "3");
                headers.put("terminal", AppContext.instance.terminalSecurityCode);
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

        // Saves an expense: a null id creates a new one, any other id updates an existing one.
        // Returns null when offline or without a terminal code.
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || AppContext.instance.terminalSecurityCode == null) {
            return null;
        }

        JSONObject jsonParams = new JSONObject();
        try {
            // Example: id null, itemId 4, units 0 sends ItemId, Description and Amount only; id 9
            // sends Id, Comment and OperationTypeCode instead.
            if (id == null) {
                jsonParams.put("ItemId", itemId);
                jsonParams.put("Description", description);
                // Units is left out unless it is positive.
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
                headers.put("token", AppContext.instance.userToken);
                headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers, "brandId", "1001", "ChannelId", "3"));
                headers.put("terminal", AppContext.instance.terminalSecurityCode);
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

        // Sends a log message. Returns null when offline or without a terminal code.
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || AppContext.instance.terminalSecurityCode == null) {
            return null;
        }

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("language", Locale.getDefault().getLanguage());
            jsonParams.put("userToken", AppContext.instance.userToken);
            // The terminal code goes in the body as terminalId, not terminalSecurityCode.
            jsonParams.put("terminalId", AppContext.instance.terminalSecurityCode);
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
                headers.put("token", AppContext.instance.userToken);
                headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                headers.put("ChannelId", "3");
                headers.put("terminal", AppContext.instance.terminalSecurityCode);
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

        // Asks the server for this terminal's status with terminal code and language. No user
        // token is sent. Returns null when offline or without a terminal code.
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || AppContext.instance.terminalSecurityCode == null) {
            return null;
        }

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("terminalSecurityCode", AppContext.instance.terminalSecurityCode);
            jsonParams.put("language", Locale.getDefault().getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequestToken requestToken = generateNewRequestToken(listener, "terminalStatus");

        String fullUrl = "https://q.sports-service.example/services/epapi/authentication/GetTerminalStatus";
        AppLogger.log("SEND REQUEST : Send Terminal Status (IMEI: " + AppContext.instance.terminalSecurityCode + ")");
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST, fullUrl,
                jsonParams,
                new ApiResponseDispatcher(this, requestToken, 21),
                new ApiResponseDispatcher(this, requestToken, 22)) {
            @Override
            public Map<String, String> getHeaders() {
                // This request builds its headers directly instead of through HeaderHelper, and
                // it sets language from the device locale.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("brandId", "1001");
                headers.put("channelKey", "YOUR_CHANNEL_KEY");
                headers.put("language", Locale.getDefault().getLanguage());
                headers.put("terminal", AppContext.instance.terminalSecurityCode);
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

        // Updates a transfer with a response code, amount and comment. Returns null when offline
        // or without a terminal code.
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || AppContext.instance.terminalSecurityCode == null) {
            return null;
        }

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("terminalSecurityCode", AppContext.instance.terminalSecurityCode);
            jsonParams.put("language", Locale.getDefault().getLanguage());
            jsonParams.put("userToken", AppContext.instance.userToken);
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
                headers.put("token", AppContext.instance.userToken);
                headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers, "brandId", "1001", "channelKey", "YOUR_CHANNEL_KEY"));
                headers.put("ChannelId", "3");
                headers.put("terminal", AppContext.instance.terminalSecurityCode);
                return headers;
            }
        };
        // This request uses the 60000 ms place-bet policy instead of the default.
        getRequest.setRetryPolicy(m_placeBetRetryPolicy);
        // Access the RequestQueue through your singleton class.
        CrashReportingSetup.getInstance(m_context).addToRequestQueue(getRequest);

        return requestToken;
    }

    //----------------------------------------------------------------------------------------------

    public ApiRequestToken sendValidateCustomerUser(final GSPortsApi_answerJson answerListener, String searchValue) {

        // Looks up a customer for a withdrawal by a search value. Returns null when offline or
        // without a terminal code; success passes only the first data element.
        if (!NetworkStateService.getInstance().getIsInternetAvailable() || AppContext.instance.terminalSecurityCode == null) {
            return null;
        }

        JSONObject jsonParams = new JSONObject();
        try {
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
                headers.put("token", AppContext.instance.userToken);
                headers.put("language", HeaderHelper.putPairsAndGetLanguage(headers, "brandId", "1001", "ChannelId", "3"));
                headers.put("terminal", AppContext.instance.terminalSecurityCode);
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
        // Drops every pending runnable and message on m_executeOrderHandler, which cancels a
        // scheduled execute-order request. m_placeBetRequestToken must be set, which happens only
        // after a place-bets reply with a positive timeout; otherwise the listener lookup below
        // throws a NullPointerException.
        m_executeOrderHandler.removeCallbacksAndMessages(null);
        AppLogger.log("GSportAPI = : accept all changes -> stop place bet");
        // Report the pending place-bet request as failed before dropping it.
        if (getPlaceBetRequestToken().m_listener != null) {
            ((GSPortsApi_answerJson) getPlaceBetRequestToken().m_listener)
                    .answerFailed(getPlaceBetRequestToken(), getServerError(16));
        }
        m_requestInProgress.remove(getPlaceBetRequestToken());
    }
    /**
     * Token recorded by onPlaceBetSuccessReply; it is not cleared after use.
     */
    private ApiRequestToken getPlaceBetRequestToken() {
        return m_placeBetRequestToken;
    }
    private void setPlaceBetRequestToken( ApiRequestToken value ) {
        m_placeBetRequestToken = value;
    }



    /**
     * Replaces any earlier listener; null stops the countdown callbacks.
     */
    public void setGSportApiExecuteOrderListener(GSPortsApi_executeOrderInterface listener) {
        m_listener = listener;
    }

    /**
     * Replaces any earlier listener; null means authorization replies produce no callback.
     */
    public void setGSportApiPlaceBetAuthorizationListener(GSPortsApi_placeBetAuthorizationInterface listener) {
        m_authorizationListener = listener;
    }
    /**
     * Replaces any earlier listener; null means a lost execute-order connection is only logged.
     */
    public void setGSportApiPlaceBetConnectionLostListener(GSPortsApi_placeBetConnectionLostInterface listener) {
        m_placeBetConnectionLostListener = listener;
    }

    // ---------------------------------------------------------------------------------------------------------------
    //	Response and error callbacks of the requests
    // ---------------------------------------------------------------------------------------------------------------
    private void onSendLogApiResponse(ApiRequestToken token, JSONObject response) {
        // The reply to sendLogApi is not inspected; the token is just removed.
        m_requestInProgress.remove(token);
    }

    /**
     * Re-enters the recovery loop with the current connectivity: offline schedules another check
     * in 5000 ms, online queries the last order.
     */
    private void retryGetLastOrderAfterRecovery(JSONObject response, ApiRequestToken token) {
        waitForInternetRecoveryAndGetLastOrder(response, token,
                NetworkStateService.getInstance().getIsInternetAvailable());
    }

    /**
     * The static methods from here on let outside listener and task classes reach the private
     * handlers; each passes its arguments through, sometimes in a different order.
     */
    public static void onPlacePoolBetResponse(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.handlePlacePoolBetResponse(token, response);
    }

    public static void onPlacePoolBetError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.handlePlacePoolBetError(token, error);
    }

    /**
     * Goes to the connection-lost path, not to the instance onPlaceBetError, which
     * forwardPlaceBetError reaches instead.
     */
    public static void onPlaceBetError(JSONObject data, JSONObject requestData, ApiRequestToken token, VolleyError error) {
        onPlaceBetConnectionLost(data, requestData, token, error);
    }

    public static void onCancelOrderError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onCancelOrderError(token, error);
    }

    public static void onDrawResultsError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.handleGetDrawResultsError(token, error);
    }

    public static void onCreateDepositError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onCreateDepositError(token, error);
    }

    public static void onGetPrepaidUserError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onPrepaidUserError(token, error);
    }

    public static void onAuthorizationMessagesResponse(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.handleGetAuthorizationMessagesResponse(token, response);
    }

    /**
     * Routes a lotto placement reply, together with the caller's listener, to
     * onPlaceLottoBetReply.
     */
    public static void onAnswerResponse(GSportsApiManager manager, GSPortsApi_answerJson listener, ApiRequestToken token,
            JSONObject response) {
        manager.onPlaceLottoBetReply(listener, token, response);
    }

    public static void onCallMeError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onCallMeError(token, error);
    }

    public static void onAuthorizationMessagesError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.handleGetAuthorizationMessagesError(token, error);
    }

    public static void onLastOrderError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.handleGetLastOrderError(token, error);
    }

    public static void onVoucherAmountsError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onVoucherAmountsError(token, error);
    }

    public static void onTerminalStatusError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.handleTerminalStatusError(token, error);
    }

    public static void onLogApiResponse(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onSendLogApiResponse(token, response);
    }

    /**
     * The first string becomes prepaidLookupKey and the second prePaidCode in
     * onPrepaidUserReceived.
     */
    public static void onPrepaidUserResponse(ApiRequestToken token, GSportsApiManager manager, String value, String otherValue, JSONObject response) {
        manager.onPrepaidUserReceived(value, otherValue, token, response);
    }

    public static void onSettingsResponse(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onSettingsReceived(token, response);
    }

    /**
     * Reruns the recovery check with the current connectivity.
     */
    public static void onInternetRecoveryLastOrder(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.retryGetLastOrderAfterRecovery(response, token);
    }

    public static void onSaveExpenseResponse(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.handleSaveExpenseResponse(token, response);
    }

    public static void onUpdateTransferError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.handleUpdateTransferError(token, error);
    }

    /**
     * The Long is the order id that handlePrintOrderError logs.
     */
    public static void onTokenRequestError(GSportsApiManager manager, Long id, ApiRequestToken token, VolleyError error) {
        manager.handlePrintOrderError(id, token, error);
    }

    public static void onReprintDepositError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.handleReprintDepositError(token, error);
    }

    public static void onCreateDepositResponse(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onCreateDepositReceived(token, response);
    }

    public static void onRegisterOrDepositPrepaidError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.handleRegisterOrDepositPrepaidUserError(token, error);
    }

    public static void onPrepaidWithdrawError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.handlePrepaidWithdrawError(token, error);
    }

    public static void onPaymentMethodsError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onPaymentMethodsError(token, error);
    }

    /**
     * value becomes the authorization key and otherValue the risk amount in
     * onPlaceBetSuccessReply.
     */
    public static void onPlaceBetResponse(ApiRequestToken token, GSportsApiManager manager, String value, String otherValue, JSONObject response) {
        manager.onPlaceBetSuccessReply(value, token, otherValue, response);
    }

    public static void onUpdateTransferResponse(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.handleUpdateTransferResponse(token, response);
    }

    public static void onOrderResponse(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onOrderRequestReceived(token, response);
    }

    /**
     * value is the deposit amount added to the register-or-deposit reply.
     */
    public static void onTokenResponse(GSportsApiManager manager, ApiRequestToken token, Integer value, JSONObject response) {
        manager.handleRegisterOrDepositPrepaidUserResponse(token, value, response);
    }

    /**
     * value is the booking code added to the reply.
     */
    public static void onOrderByBookingCodeResponse(ApiRequestToken token, GSportsApiManager manager, String value, JSONObject response) {
        manager.onOrderByBookingCodeReceived(token, value, response);
    }

    public static void onBookBetLottoResponse(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.handleGetBookBetLottoResponse(token, response);
    }

    public static void onLoginError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onLoginError(token, error);
    }

    public static void onOrderByRequestGuidError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onOrderByRequestGuidError(token, error);
    }

    public static void onExpensesResponse(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.handleGetExpensesResponse(token, response);
    }

    public static void onReprintOrderResponse(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.handleReprintOrderResponse(token, response);
    }

    public static void onLotteryPrizesError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onLotteryPrizesError(token, error);
    }

    public static void onSendLogError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.handleSendLogError(token, error);
    }

    public static void onKeepAlivePostError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onKeepAlivePostError(token, error);
    }

    public static void onSendLogResponse(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.handleSendLogResponse(token, response);
    }

    public static void forwardPrepaidDepositTransfersError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onPrepaidDepositTransfersError(token, error);
    }

    public static void forwardOrderByBookingCodeError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onOrderByBookingCodeError(token, error);
    }

    public static void forwardPlaceBetError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onPlaceBetError(token, error);
    }

    public static void forwardTransactionsError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onTransactionsError(token, error);
    }

    public static void forwardExpensesItemsError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.handleGetExpensesItemsError(token, error);
    }

    public static void forwardChangePasswordError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onChangePasswordError(token, error);
    }

    public static void forwardTransfersError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onTransfersError(token, error);
    }

    public static void forwardPlaceLottoBetError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.handlePlaceLottoBetError(token, error);
    }

    /**
     * Errors of sendLogApi; the listener is not called.
     */
    public static void forwardLogApiError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onLogApiError(token, error);
    }

    public static void forwardBookBetLottoError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.handleGetBookBetLottoError(token, error);
    }

    public static void forwardCreateVoucherError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.handleCreateVoucherError(token, error);
    }

    public static void forwardLotteryUserOrderError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onLotteryUserOrderError(token, error);
    }

    public static void forwardVoucherAmountsReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onVoucherAmountsReceived(token, response);
    }

    public static void forwardTransactionsReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onTransactionsReceived(token, response);
    }

    public static void forwardExpensesItemsReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.handleGetExpensesItemsResponse(token, response);
    }

    public static void forwardChangePasswordReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onChangePasswordReceived(token, response);
    }

    public static void forwardTransfersReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onTransfersReceived(token, response);
    }

    /**
     * Reaches onPlaceBetReply, the handler for the execute-order reply, not for the place-bets
     * reply.
     */
    public static void forwardPlaceBetReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onPlaceBetReply(token, response);
    }

    public static void forwardCreateVoucherReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.handleCreateVoucherResponse(token, response);
    }

    /**
     * Keep-alive replies; error 302 there forces a logout.
     */
    public static void forwardKeepAliveReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onKeepAliveReply(token, response);
    }

    public static void forwardLastOrderReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.handleGetLastOrderResponse(token, response);
    }

    public static void forwardPrintOrderReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.handlePrintOrderResponse(token, response);
    }

    public static void forwardExpensesError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.handleGetExpensesError(token, error);
    }

    public static void forwardCreateTransferError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onCreateTransferError(token, error);
    }

    public static void forwardSettingsError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onSettingsError(token, error);
    }

    public static void forwardCashoutRulesError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.handleGetCashoutRulesError(token, error);
    }

    public static void forwardLogoutError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onLogoutError(token, error);
    }

    public static void forwardRegisterTerminalError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onRegisterTerminalError(token, error);
    }

    public static void forwardCashoutError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onCashoutError(token, error);
    }

    public static void forwardSaveExpenseError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.handleSaveExpenseError(token, error);
    }

    public static void forwardValidateCustomerError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onValidateCustomerUserNetworkError(token, error);
    }

    public static void forwardInstantWinBetError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onPlaceInstantWinBetError(token, error);
    }

    public static void forwardPaymentMethodsReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onPaymentMethodsReceived(token, response);
    }

    public static void forwardCreateTransferReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onCreateTransferReceived(token, response);
    }

    public static void forwardCashoutRulesReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.handleGetCashoutRulesResponse(token, response);
    }

    public static void forwardCallMeReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onCallMeReceived(token, response);
    }

    public static void forwardLogoutReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onLogoutReply(token, response);
    }

    public static void forwardRegisterTerminalReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onRegisterTerminalReceived(token, response);
    }

    public static void forwardValidateCustomerReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.handleValidateCustomerUserResponse(token, response);
    }

    public static void forwardInstantWinBetReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onPlaceInstantWinBetReply(token, response);
    }

    public static void forwardTransferByCodeError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onTransferByCodeError(token, error);
    }

    public static void forwardOrderError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onOrderRequestError(token, error);
    }

    public static void forwardTurboCashoutError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.onTurboCashoutError(token, error);
    }

    public static void forwardReprintOrderError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.handleReprintOrderError(token, error);
    }

    public static void forwardAccountReportsError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.handleGetAccountReportsError(token, error);
    }

    public static void forwardCancelReasonTypeError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.handleGetCancelReasonTypeError(token, error);
    }

    public static void forwardDoPayoutError(GSportsApiManager manager, ApiRequestToken token, VolleyError error) {
        manager.handleDoPayoutError(token, error);
    }

    public static void forwardTransferByCodeReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onTransferByCodeReceived(token, response);
    }

    public static void forwardCancelOrderReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onCancelOrderReceived(token, response);
    }

    public static void forwardTurboCashoutReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onTurboCashoutReceived(token, response);
    }

    public static void forwardLotteryPrizesReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onLotteryPrizesReceived(token, response);
    }

    public static void forwardPrepaidWithdrawReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.handlePrepaidWithdrawResponse(token, response);
    }

    public static void forwardReprintDepositReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.handleReprintDepositResponse(token, response);
    }

    public static void forwardAccountReportsReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.handleGetAccountReportsResponse(token, response);
    }

    public static void forwardTerminalStatusReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.handleTerminalStatusResponse(token, response);
    }

    public static void forwardCancelReasonTypeReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.handleGetCancelReasonTypeResponse(token, response);
    }

    public static void forwardDoPayoutReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.handleDoPayoutResponse(token, response);
    }

    public static void forwardPrepaidDepositTransfersReply(GSportsApiManager manager, JSONObject response, ApiRequestToken token) {
        manager.onPrepaidDepositTransfersReply(token, response);
    }

    /**
     * The password is kept by ParsingTask for the session key.
     */
    public static void forwardLoginReply(ApiRequestToken token, GSportsApiManager manager, String password, JSONObject response) {
        manager.onLoginReply(password, token, response);
    }

    /**
     * orderId and barcode are written into the first element of the user-order data.
     */
    public static void forwardLotteryUserOrderReply(ApiRequestToken token, GSportsApiManager manager, String orderId, String barcode, JSONObject response) {
        manager.onLotteryUserOrderReceived(orderId, barcode, token, response);
    }

    /**
     * Sends the delayed execute-order request, or reports the connection error when offline.
     */
    public static void forwardPlaceBetRequest(GSportsApiManager manager, ApiRequestToken token, JsonObjectRequest request) {
        manager.onPlaceBetRequestReady(token, request);
    }

    /**
     * Throws any Throwable without declaring it: the cast to T is erased at run time, so a checked
     * exception passes through as if unchecked.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     *  Fetches the user infos on login and parses the lotto responses off the main thread
     */
    public static class ParsingTask extends AsyncTask<Void, Void, Object> {
        /**
         * Token of the reply being processed; its label picks which of the fields below are filled
         * and which branch runs.
         */
        private final ApiRequestToken requestToken;
        /**
         * GetUsers address for the login branch, passed through CrashReportingSetup.rewriteUrl.
         */
        private String getUserUrl;
        private String userToken;
        /**
         * Kept so onPostExecute can store it in TerminalSession.sessionKey.
         */
        private String password;
        private JSONArray lotteryUserOrders;
        private JSONArray lotteryPrizes;
        private JSONArray drawResults;
        /**
         * Holds sendGetDrawResults' isTurbo argument, forwarded to setDrawResults.
         */
        private Boolean clearResults;
        private Long lottoDataId;
        /**
         * Converts each element to a LotteryUserOrder with Gson through its string form. A
         * JSONException clears the lotto place flag and returns null.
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
                GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = false;
                e.printStackTrace();
                return null;
            }

            return lotteryUserOrdersList;
        }
        /**
         * Converts each element to a LotteryPrize with Gson; a JSONException returns null.
         */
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
                return null;
            }

            return lotteryPrizesList;
        }

        /**
         * Converts each element to a DrawResult with Gson; a JSONException returns null.
         */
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

        public ParsingTask(ApiRequestToken requestToken, Map<String, Object> params) {
            super();
            this.requestToken = requestToken;
            // Copies the inputs for the branch named by the token's label; any other label leaves
            // all fields null, and the task then does nothing.
            if( "loginUser".compareTo((String) requestToken.m_userInfo) == 0) {
                userToken = (String)params.get("userToken");
                password = (String)params.get("password");
                // The user token goes into the query twice, as UserToken and FilterToken, without
                // encoding.
                getUserUrl = CrashReportingSetup.getInstance(GSportsApiManager.getInstance().m_context).rewriteUrl("https://api.terminal.example/services/epapi/user/GetUsers?UserToken="+userToken+"&FilterToken="+userToken);
            }

            else if("placeLottoBet".compareTo((String) requestToken.m_userInfo) == 0)
                this.lotteryUserOrders = (JSONArray) params.get("userOrder");
            else if("getLotteryPrizes".compareTo((String) requestToken.m_userInfo) == 0)
                this.lotteryPrizes = (JSONArray) params.get("lotteryPrizes");
            else if("getDrawResults".compareTo((String) requestToken.m_userInfo) == 0){
                this.drawResults = (JSONArray) params.get("drawResults");
                this.clearResults = (Boolean) params.get("clearResults");
                this.lottoDataId = (Long) params.get("lotteryTypeId");
            }
        }

        /**
         * Streams the GetUsers body into Gson through a JsonReader instead of reading it into a
         * string first; closing the reader in finally also closes the stream.
         */
        private Users parseUsers(InputStream input) throws IOException {
            JsonReader reader = null;
            try {
                BufferedReader bReader = new BufferedReader(new InputStreamReader(input));
                reader = new JsonReader(bReader);
                Gson gson = new Gson();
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
            // Runs on the executor thread: only network and parsing happen here, and state changes
            // wait for onPostExecute on the main thread.
            Object result = null;
            if( "loginUser".compareTo((String) requestToken.m_userInfo) == 0) {
                // Below API 21, connect through a custom SSL socket factory first
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // Any exception, including a parse failure, leaves result null so the plain
                    // openStream attempt below runs as a second try.
                    try {
                        URL url = new URL(getUserUrl);
                        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                        urlConnection.setSSLSocketFactory(new TlsSocketFactory());
                        InputStream input = urlConnection.getInputStream();
                        result = parseUsers(input);
                    } catch (Exception e) {
                        AppLogger.log("ERROR : GetUserByToken 1 doInBackground exception parsing json file");
                        AppLogger.log(ExceptionText.describe(e));
                    }
                }

                // Newer devices reach this directly; older ones reach it when the TLS attempt
                // failed.
                if (result == null) {
                    try {
                        URL url = new URL(getUserUrl);
                        InputStream input = url.openStream();
                        result = parseUsers(input);
                    } catch (java.io.IOException e) {
                        AppLogger.log("ERROR : GetUserByToken 2 doInBackground exception parsing json file");
                        AppLogger.log(ExceptionText.describe(e));
                        e.printStackTrace();
                    }
                }
            }
            else if("placeLottoBet".compareTo((String) requestToken.m_userInfo) == 0)
                result = parseLotteryUserOrders();
            else if("getLotteryPrizes".compareTo((String) requestToken.m_userInfo) == 0)
                result = parseLotteryPrizes();
            else if("getDrawResults".compareTo((String) requestToken.m_userInfo) == 0)
                result = parseDrawResults();
            // null means the fetch or parse failed, or the label has no branch.
            return result;
        }
        /**
         * Runs on the main thread after doInBackground and applies the result for the token's
         * label.
         */
        @Override
        public void onPostExecute(Object result) {
            if( "loginUser".compareTo((String) requestToken.m_userInfo) == 0) {
                if( result instanceof Users ) {
                    Users users = (Users) result;
                    // A missing userInfo block is replaced by an empty UserInfo so later reads
                    // find an object.
                    if (users.getUserInfo() == null) {
                        users.setUserInfo(new UserInfo());
                    }

                    List<User> usersList = users.getUsers();
                    // An empty user list refuses the login with a fixed message.
                    if (usersList != null && usersList.isEmpty()) {
                        AppLogger.log("ERROR : GetUserByToken User information missing");
                        if (requestToken.m_listener != null) {
                            ((GSPortsApi_loginInterface) requestToken.m_listener).loginFailed(requestToken, "User information missing");
                        }
                        GSportsApiManager.getInstance().m_requestInProgress.remove(requestToken);
                    } else {

                        if (usersList != null) {
                            // Stores the login token on the first user, since the GetUsers call
                            // was filtered by that token.
                            usersList.get(0).getData().setToken(userToken);
                        }

                        // save the selected user we are going to connect to
                        TerminalSession session = TerminalSession.getInstance();
                        session.instance.users = users;
                        if (!users.getUsers().isEmpty()) {
                            User currentUser = users.getUsers().get(0);
                            // From here the first user is the logged-in user: its token becomes
                            // AppContext.userToken and the password becomes sessionKey, which
                            // deposit and prepaid requests send as password.
                            AppContext.instance.userToken = currentUser.getData().getToken();
                            session.sessionKey = password;
                            session.pendingUserName = currentUser.getData().getUserName();
                            // state is 2 for a credit-mode user and 1 otherwise.
                            if (currentUser.getData().getIsCreditMode()) {
                                session.state = 2;
                            } else {
                                session.state = 1;
                            }
                        }
                        ErrorReporter errorReporter = ACRA.getErrorReporter();
                        // Tags later crash reports with the logged-in user's id.
                        errorReporter.putCustomData("userId", TerminalSession.getInstance().instance.users.getUsers().get(0).getData().getId());

                        boolean shiftOk = true;
                        // A user with no current shift is refused with the code 104 text,
                        // no_open_shift_for_terminal_user, although the session has already been
                        // filled above.
                        if (usersList != null && usersList.get(0).getCurrentShift() == null) {
                            // no shift on current terminal
                            shiftOk = false;
                        }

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

                if( result instanceof List) {
                    @SuppressWarnings("unchecked")
                    List<LotteryUserOrder> lotteryUserOrders = (List<LotteryUserOrder>) result;
                    // The parsed orders are stored on the lotto manager; the listener then
                    // receives null instead of the data.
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
                    // The parsed prizes go to the lotto manager before the listener is called with
                    // null.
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
                    // The clear flag and lottery type id travel with the parsed results into the
                    // lotto manager.
                    GSportsLottoTraditionnalManager.getInstance().setDrawResults(drawResults, clearResults, lottoDataId);
                     try {
                        AppLogger.log("Success: parse draw results");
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
        }
    }
}
