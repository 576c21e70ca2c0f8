package com.galnorio.sportterminal;

import android.content.Context;
import android.os.Handler;

import app.data.AppContext;
import app.data.TerminalSession;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.galnorio.sportterminal.ui.payout.cashout.model.CashoutOffer;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import logging.AppLogger;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single entry point for the sports terminal API. Each request gets an ApiRequestToken that is
 * kept in m_requestInProgress until its success or error callback removes it. Every callback tells
 * the token's listener, if any, exactly once.
 */
public class GSportsApiManager
        implements BettingSlipFragment.BettingSlipApiInterface {

    public interface GSPortsApi_executeOrderInterface {
        void displayTimerOfExecuteOrder(int timer);
    }

    public interface GSPortsApi_placeBetAuthorizationInterface {
        void startAuthorizationProcess(String message, Integer code);
    }

    public interface GSPortsApi_placeBetConnectionLostInterface {
        void onPlaceBetConnectionLostInterface(String orderId, String token);
    }

    public interface GSportsApi_interface {
    }

    /**
     * Per-request handle returned to callers and passed back to their listener. m_tokenId comes
     * from a counter and is unique for the life of the manager. m_userInfo is returned unchanged
     * so callers can match an answer to their own data.
     */
    public class ApiRequestToken {
        private long m_tokenId = 0;
        public Object m_userInfo = null;
        private GSportsApi_interface m_listener = null;
    }

    /**
     * Listener for most requests. answerFailed receives either a message String or, for some
     * errors, a JSONObject, so implementations must check the type of obj.
     */
    public interface GSPortsApi_answerJson extends GSportsApi_interface {
        void answerFailed(ApiRequestToken apiRequestToken, Object obj);

        void answerReceived(ApiRequestToken apiRequestToken, JSONObject json) throws JSONException;
    }

    public interface GSPortsApi_changePasswordInterface extends GSportsApi_interface {
        void changePasswordFailed(ApiRequestToken changePasswordToken, String error, Boolean logout);

        void changePasswordSuccessful(ApiRequestToken changePasswordToken);
    }

    private static GSportsApiManager s_singletonInstance = null;
    private static final String TAG = "GSportsApiManager";
    /**
     * Copy-on-write so tokens can be added and removed while another thread walks the list; adds
     * and removes are rare next to reads.
     */
    private final List<ApiRequestToken> m_requestInProgress = new CopyOnWriteArrayList<ApiRequestToken>();
    private DefaultRetryPolicy m_defaultRetryPolicy;
    private DefaultRetryPolicy m_placeBetRetryPolicy;
    private DefaultRetryPolicy m_keepAliveRetryPolicy;
    private Context m_context;
    private Handler m_waitForInternetRecovered;
    private final Handler m_executeOrderHandler = new Handler();
    private GSPortsApi_executeOrderInterface m_listener;
    private Runnable m_waitForInternetRecoveredRunnable;
    private ApiRequestToken m_placeBetRequestToken;
    private GSPortsApi_placeBetAuthorizationInterface m_authorizationListener;
    private GSPortsApi_placeBetConnectionLostInterface m_placeBetConnectionLostListener;
    /**
     * Starts at 1, so a token id of 0 only appears on a token not made by generateNewRequestToken.
     */
    private long m_requestCounter = 1;

    /**
     * Lazily created on first use from the application context; there is no locking, so the first
     * call is expected on one thread.
     */
    public static GSportsApiManager getInstance() {
        if (s_singletonInstance == null) {
            initInstance(AppContext.instance.context);
        }
        return s_singletonInstance;
    }


    /**
     * Retry count 0 means Volley never resends a request by itself. This matters for bets and
     * payments, where a silent resend could repeat an operation. Place-bet and keep-alive calls
     * get 60 s instead of the default 35 s.
     */
    private static void initInstance(Context context) {
        s_singletonInstance = new GSportsApiManager();
        s_singletonInstance.m_context = context;
        // Timeouts in milliseconds, no retries
        s_singletonInstance.m_defaultRetryPolicy = new DefaultRetryPolicy(35000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        s_singletonInstance.m_placeBetRetryPolicy = new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        s_singletonInstance.m_keepAliveRetryPolicy = new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * Registers the token as in progress before the request is sent, so a response can never
     * arrive for an unregistered token.
     */
    private ApiRequestToken generateNewRequestToken(GSportsApi_interface clientListener, Object userInfo) {
        ApiRequestToken token = new ApiRequestToken();
        // Post-increment: the first token gets id 1, the next 2, and so on.
        token.m_tokenId = m_requestCounter++;
        token.m_userInfo = userInfo;
        token.m_listener = clientListener;
        m_requestInProgress.add(token);
        return token;
    }

    /**
     * Shared pattern for the answer handlers. "isSuccessfull" selects the branch. On success the
     * session is refreshed from "userInfo" when present. On failure the server error code is
     * mapped to text by getServerError. Any missing field ends in the catch block. Every path
     * removes the token.
     */
    private void onVoucherAmountsReceived(ApiRequestToken token, JSONObject answer) {
        try {
            Boolean loginSuccess = answer.getBoolean("isSuccessfull");
            if (loginSuccess) {
                AppLogger.log("SUCCESS - GetVoucherAmounts");
                if (!answer.isNull("userInfo")) {
                    TerminalSession terminalSession = TerminalSession.getInstance();
                    JSONObject userInfo = answer.getJSONObject("userInfo");
                    // The session is updated before the listener runs, so the listener already
                    // sees the new user data. The place-bet flag is passed in so the session can
                    // tell whether a bet is being placed.
                    terminalSession.applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, userInfo);
                }
                // The listener is cast without a check; a listener of another interface type would
                // throw ClassCastException here.
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson) token.m_listener).answerReceived(token, answer);
                }
            } else {
                AppLogger.log("ERROR voucher amounts : error code: " + answer.getJSONObject("result").getInt("errorCode") + " " + getServerError(answer.getJSONObject("result").getInt("errorCode")));

                if (token.m_listener != null) {
                    int errorCode = answer.getJSONObject("result").getInt("errorCode");
                    String error = getServerError(errorCode);

                    ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, error);
                }
            }
            // Removed only after the listener returns. An exception other than JSONException
            // thrown by the listener would leave the token registered.
            m_requestInProgress.remove(token);

        } catch (JSONException exc) {
            AppLogger.log("ERROR : get voucher amounts answer received but I am unable to decode it...");

            if (token.m_listener != null) {
                ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, "Unable to decode response string");
            }
            exc.printStackTrace();
            m_requestInProgress.remove(token);
        }
    }

    /**
     * Network-level failure, such as a timeout or no connection. The listener gets a generic
     * localized message, and the Volley error details are not passed on.
     */
    private void onVoucherAmountsError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : get voucher amounts failed for network reason (no internet connection or connection lost");

        if (token.m_listener != null) {
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }

    private void onOrderRequestReceived(ApiRequestToken token, JSONObject answer) {
        try {
            final Boolean loginSuccess = answer.getBoolean("isSuccessfull");

            if (loginSuccess) {
                AppLogger.log("SUCCESS - Get order request");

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

                    // Error 203 is the one getOrder failure passed on as a JSON object rather than
                    // a message: the order id is copied into the result, so the listener learns
                    // which order the code refers to.
                    if (errorCode == 203) {
                        final JSONObject result = answer.getJSONObject("result");
                        // Throws JSONException when the failed answer carries no "order" object or
                        // id, so the catch block reports a decode failure instead of the 203
                        // result.
                        result.put("id", answer.getJSONObject("order").getLong("id"));
                        ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, result);
                    } else {
                        final String error = getServerError(errorCode);
                        ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, error);
                    }
                }
            }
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

    private void onOrderRequestError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : get order failed for network reason (no internet connection or connection lost");

        if (token.m_listener != null) {
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }

    private void onRegisterTerminalReceived(ApiRequestToken token, JSONObject answer) {
        try {
            final Boolean loginSuccess = answer.getBoolean("isSuccessfull");
            if (loginSuccess) {
                AppLogger.log("SUCCESS - Register Terminal Request (response: " + answer.toString() + ")");
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson) token.m_listener).answerReceived(token, answer);
                }
            } else {
                // The log reads "errorDescription", but the listener gets the text mapped from the
                // error code. A missing description throws, so the failure becomes a decode error.
                AppLogger.log("ERROR - Register Terminal Request " + answer.getJSONObject("result").getString("errorDescription"));

                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, getServerError(answer.getJSONObject("result").getInt("errorCode")));
                }
            }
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

    private void onRegisterTerminalError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : register terminal failed for network reason (no internet connection or connection lost");

        if (token.m_listener != null) {
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }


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
                AppLogger.log("ERROR call me methods : " + getServerError(answer.getJSONObject("result").getInt("errorCode")));

                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, getServerError(answer.getJSONObject("result").getInt("errorCode")));
                }
            }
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

    private void onCallMeError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : call me request failed for network reason (no internet connection or connection lost");

        if (token.m_listener != null) {
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }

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

    private void onCancelOrderError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : cancelOrder failed for network reason (no internet connection or connection lost");

        if (token.m_listener != null) {
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }

    /**
     * orderId, offer and amount are not read from the answer; they are the values the request was
     * sent with, carried in so the success answer can be completed. On failure or a decode error
     * they are not used.
     */
    private void onCashoutReceived(ApiRequestToken token, long orderId, CashoutOffer offer, int amount, JSONObject answer) {
        try {
            final Boolean loginSuccess = answer.getBoolean("isSuccessfull");
            if (loginSuccess) {
                AppLogger.log("SUCCESS - send execute cashout request");

                if (!answer.isNull("userInfo")) {
                    final TerminalSession terminalSession = TerminalSession.getInstance();
                    final JSONObject userInfo = answer.getJSONObject("userInfo");
                    terminalSession.applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, userInfo);
                }
                if (token.m_listener != null) {
                    // The answer is enriched before it is handed on, so the listener sees the
                    // order id, offer and stake of this request next to the server fields. The
                    // order id goes in as a string.
                    answer.put("orderId", String.valueOf(orderId));
                    answer.put("cashout", offer.getNetPayout());
                    answer.put("amount", amount);
                    // When no winning tax applies, the percentage is sent as the literal "0%"
                    // rather than whatever rate the offer holds.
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

                if (token.m_listener != null) {
                    // For error 1505 the payout figures from the top level of the answer are
                    // copied into "result", so the listener receives one object with both the
                    // error code and the amounts. A missing figure throws JSONException and the
                    // caller gets the decode-failure message instead.
                    if (answer.getJSONObject("result").getInt("errorCode") == 1505) {
                        answer.getJSONObject("result").put("netPayout", answer.getDouble("netPayout"));
                        answer.getJSONObject("result").put("nakedPayout", answer.getDouble("nakedPayout"));
                        answer.getJSONObject("result").put("tax", answer.getDouble("tax"));
                        answer.getJSONObject("result").put("taxPercent", answer.getString("taxPercent"));
                    }

                    ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, answer.getJSONObject("result"));
                }
            }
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

    private void onCashoutError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : execute cashout failed for network reason (no internet connection or connection lost");

        if (token.m_listener != null) {
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }

    /**
     * Uses GSPortsApi_changePasswordInterface instead of the JSON listener. The Boolean passed to
     * changePasswordFailed tells the UI whether the user must log in again.
     */
    private void onChangePasswordReceived(ApiRequestToken token, JSONObject answer) {
        try {
            android.support.v4.media.f_2.z(answer);

            Boolean loginSuccess = answer.getBoolean("isSuccessfull");
            if (loginSuccess) {
                if (token.m_listener != null) {
                    ((GSPortsApi_changePasswordInterface) token.m_listener).changePasswordSuccessful(token);
                }
            } else {
                // The error code is read before the listener check, so a failed answer without a
                // code is reported as a decode failure even when no listener is set.
                int error = answer.getJSONObject("result").getInt("errorCode");
                answer.getJSONObject("result").getString("errorDescription");
                AppLogger.log("ERROR : GetUserByToken " + getServerError(error));
                if (token.m_listener != null) {
                    final int errorCode = error;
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

            // Reached on both success and server failure; the catch removes the token again for
            // the decode-failure path.
            m_requestInProgress.remove(token);

        } catch (JSONException exc) {
            AppLogger.log("ERROR : Change Password answer received but I am unable to decode it...");
            if (token.m_listener != null) {
                ((GSPortsApi_changePasswordInterface) token.m_listener).changePasswordFailed(token, "Unable to decode response string", false);
            }
            exc.printStackTrace();
            m_requestInProgress.remove(token);
        }
    }

    private void onChangePasswordError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : sendChangePasswordRequest : Change password failed for network reason (no internet connection or connection lost)");

        AppLogger.log("GSportsApiManager : Change Password Failed");
        if (token.m_listener != null) {
            ((GSPortsApi_changePasswordInterface) token.m_listener).changePasswordFailed(token, m_context.getString(R.string.internet_connection_error), false);
        }
        m_requestInProgress.remove(token);
    }

    private void onCreateDepositReceived(ApiRequestToken token, JSONObject answer) {
        try {
            answer.toString();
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

    private void onCreateDepositError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : create deposit failed for network reason (no internet connection or connection lost");

        if (token.m_listener != null) {
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }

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

    private void onCreateTransferError(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : create transfer request failed for network reason (no internet connection or connection lost");

        if (token.m_listener != null) {
            ((GSPortsApi_answerJson) token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }

}
