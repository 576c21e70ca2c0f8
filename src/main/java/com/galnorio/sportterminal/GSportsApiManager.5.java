package com.galnorio.sportterminal;

import android.content.Context;
import com.android.volley.VolleyError;
import com.galnorio.sportterminal.ui.jackpot.JackpotBettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import config.BettingConfig;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import logging.AppLogger;
import org.json.JSONException;
import org.json.JSONObject;
import app.data.TerminalSession;
import util.ExceptionText;

/**
 * Sends terminal requests and turns each reply into exactly one listener call. Every handler
 * removes its token from m_requestInProgress on every path it completes, so that list holds only
 * requests still waiting for an answer.
 */
public class GSportsApiManager implements BettingSlipFragment.BettingSlipApiInterface {

    /**
     * A copy-on-write list lets network callbacks remove tokens while other code iterates the
     * list, without a ConcurrentModificationException. Each removal copies the array, which stays
     * cheap because few requests are in flight at once.
     */
    private final List<ApiRequestToken> m_requestInProgress = new CopyOnWriteArrayList<>();
    private Context m_context;

    /**
     * A network failure for a lotto bet. It is reported with the localized connection error
     * string.
     */
    private void _lambda$sendPlaceLottoBet$96(ApiRequestToken token, VolleyError e) {
        // The lotto in-progress flag is cleared before the listener runs, so a listener that
        // retries is not blocked by it.
        GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = false;
        AppLogger.log("ERROR : place lotto bet failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null) {
            ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }
    /**
     * Carries the state of one request. m_userInfo lets the caller attach its own context and read
     * it back in the callback. m_listener may be null, and every handler checks for that before
     * calling it.
     */
    public class ApiRequestToken
    {
        private long m_tokenId;
        public Object m_userInfo;
        private GSportsApi_interface m_listener;

        public ApiRequestToken()
        {
            m_tokenId = 0;
            m_userInfo=null;
            m_listener=null;
        }

    }

    /**
     * Listener for JSON requests. answerFailed takes an Object because the error can be a String,
     * an Integer code or the full response JSONObject.
     */
    public interface GSPortsApi_answerJson extends GSportsApi_interface
    {
        void answerReceived(ApiRequestToken token, JSONObject answer) throws JSONException;
        void answerFailed(ApiRequestToken token, Object error);
    }

    private void _lambda$sendPlacePoolBetRequest$59(ApiRequestToken token, JSONObject response) {
        try {
            // getBoolean throws JSONException when "isSuccessfull" is missing or not a boolean.
            // That case lands in the catch and is reported as an undecodable response.
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                // The pending pool bet is cleared only on success. On failure it is kept, and the
                // jackpot flag and game to print are reset instead.
                BettingConfig.instance.pendingPoolBet = null;
                AppLogger.log("SUCCESS : place Pool Bet request");
                if (!response.isNull("userInfo")) {
                    // The current place-bet flag is passed along with the user info, so the
                    // session can tell whether a bet is being placed at that moment.
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));
                }
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson)token.m_listener).answerReceived(token, response);
                }
            } else {
                // A failure reply without "result" or "errorCode" throws here. The catch then
                // still resets the jackpot state and removes the token.
                AppLogger.log("ERROR place pool bet : " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                if (token.m_listener != null) {
                    ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, getServerError(response.getJSONObject("result").getInt("errorCode")));
                }
                // Reset the jackpot place-bet flag and drop the game to print, so a failed bet
                // neither blocks the next attempt nor prints.
                JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess = false;
                GSportJackpotManager.getInstance().setGameToPrint(null);

            }

            // The token is removed after the listener call. A runtime exception thrown by the
            // listener skips this line and leaves the token in the list. If answerReceived throws
            // JSONException, the catch also calls answerFailed on the same token, so the listener
            // may see both calls.
            m_requestInProgress.remove(token);
        } catch (JSONException e) {
            AppLogger.log("ERROR : place pool bet answer received but I am unable to decode it...");
            if (token.m_listener != null) {
                ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, "Unable to decode response string");
            }
            e.printStackTrace();
            // The decode-failure path must also clear the jackpot state, the same as the
            // server-failure and network-failure paths.
            JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess = false;
            GSportJackpotManager.getInstance().setGameToPrint(null);
            m_requestInProgress.remove(token);
        }

    }
    private void _lambda$sendPlacePoolBetRequest$60(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : placePoolBet failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null) {
            ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        // A network failure resets the same jackpot state as a server refusal, so the slip can be
        // sent again.
        JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess = false;
        GSportJackpotManager.getInstance().setGameToPrint(null);
        m_requestInProgress.remove(token);

    }

    private void _lambda$sendPrepaidWithdrawRequest$79(ApiRequestToken token, JSONObject response) {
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
                AppLogger.log("ERROR prepaid withdraw methods : " + getServerError(response.getJSONObject("result").getInt("errorCode")));
                if (token.m_listener != null) {
                    // Error 807 is the one case where answerFailed receives the whole response
                    // JSONObject instead of a message String. Because the error parameter is typed
                    // Object, listeners must check its type before using it.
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
    private void _lambda$sendPrepaidWithdrawRequest$80(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : prepaid withdraw request failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null) {
            ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);

    }

    private void _lambda$sendPrintOrderRequest$67(ApiRequestToken token, JSONObject response) {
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
    private void _lambda$sendPrintOrderRequest$68(Long transactionId, ApiRequestToken token, VolleyError error) {
        // The transaction id is logged first so the failed print order can be traced afterwards.
        AppLogger.logValue(transactionId);
        AppLogger.log("ERROR : print order request failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null) {
            ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);

    }

    /**
     * The amount is supplied by the caller, because the listener reads it from the response only
     * on success.
     */
    private void _lambda$sendRegisterOrDepositPrepaidUserRequest$75(ApiRequestToken token, Integer amount, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                AppLogger.log("SUCCESS : register or deposit prepaid user request");
                if (!response.isNull("userInfo")) {
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, response.getJSONObject("userInfo"));
                }
                if (token.m_listener != null) {
                    // The amount is written into the server response only when a listener exists.
                    // Listeners then read the amount from the same JSONObject they receive, for
                    // example "amount": 500.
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
    private void _lambda$sendRegisterOrDepositPrepaidUserRequest$76(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : register or deposit prepaid user request failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null) {
            ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }



    private void _lambda$sendReprintDepositRequest$71(ApiRequestToken token, JSONObject response) {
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
                // Unlike most handlers, reprint deposit passes the raw Integer error code to
                // answerFailed, not the getServerError text. Only the log line gets the text, so
                // listeners receive a number here.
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
    private void _lambda$sendReprintDepositRequest$72(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : reprint deposit request failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null) {
            ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }



    private void _lambda$sendReprintOrderRequest$69(ApiRequestToken token, JSONObject response) {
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
                // Reprint order also hands the listener the raw Integer error code rather than the
                // message. Keep it the same as reprint deposit if either one changes.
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
    private void _lambda$sendReprintOrderRequest$70(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : reprint order request failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null) {
            ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }




    private void _lambda$sendSaveExpenseRequest$83(ApiRequestToken token, JSONObject response) {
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
    private void _lambda$sendSaveExpenseRequest$84(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : save expense request failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null) {
            ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);

    }

    private void _lambda$sendSendLogRequest$55(ApiRequestToken token, JSONObject response) {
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
    private void _lambda$sendSendLogRequest$56(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : sendLog failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null) {
            ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);

    }

    /**
     * A terminal status answer can also carry the user record, under the key "user" rather than
     * "userInfo".
     */
    private void _lambda$sendTerminalStatusRequest$2(ApiRequestToken token, JSONObject response) {
        try {
            if (Boolean.valueOf(response.getBoolean("isSuccessfull"))) {
                // User details are applied before the branch and terminal check, so they are
                // updated even when this answer ends up reported as a failure.
                if (!response.isNull("user")) {
                    TerminalSession.getInstance().updateUserDetails(response.getJSONObject("user"));
                }

                // A true success flag is not enough on its own. The answer counts as a success
                // only when both "branch" and "terminal" are present.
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
                    // The success flag was true but branch, terminal and result were all missing.
                    // Code 300 is reported so the listener still gets a failure message.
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
    private void _lambda$sendTerminalStatusRequest$3(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : terminal status failed for network reason (no internet connection or connection lost");
        // Only the terminal status failure logs the Volley error details. The other network
        // handlers log just the generic message.
        AppLogger.log(ExceptionText.describe(error));
        if (token.m_listener != null) {
            ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }




    private void _lambda$sendUpdateTransferRequest$25(ApiRequestToken token, JSONObject response) {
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
    private void _lambda$sendUpdateTransferRequest$26(ApiRequestToken token, VolleyError error) {
        AppLogger.log("ERROR : updateTransfer failed for network reason (no internet connection or connection lost");
        if (token.m_listener != null) {
            ((GSPortsApi_answerJson)token.m_listener).answerFailed(token, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(token);
    }



    /**
     * Validates the customer user and forwards only the first "data" entry on success.
     */
    private void _lambda$sendValidateCustomerUser$87(ApiRequestToken token, JSONObject response) {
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
    }}
