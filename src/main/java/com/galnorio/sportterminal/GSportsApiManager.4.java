package com.galnorio.sportterminal;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;

import app.data.AppContext;
import app.data.TerminalSession;
import app.data.UserUpdateListener;
import callbacks.ExecuteOrderErrorListener;
import util.MessageBuilder;
import logging.AppLogger;
import network.CrashReportingSetup;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every handler below removes its ApiRequestToken from m_requestInProgress once the outcome is
 * final. Exceptions are the place-bet and lotto success paths, which hand the token on to a
 * follow-up request. The listener is cast to the interface the request was sent with, so a token's
 * listener must match its call type.
 */
public class GSportsApiManager implements BettingSlipFragment.BettingSlipApiInterface {
    private static GSportsApiManager s_singletonInstance;
    private final List<ApiRequestToken> m_requestInProgress = new CopyOnWriteArrayList<>();
    private Context m_context;
    private GSPortsApi_executeOrderInterface m_listener;
    private GSPortsApi_placeBetAuthorizationInterface m_authorizationListener;
    private final Handler m_executeOrderHandler = new Handler();
    private DefaultRetryPolicy m_placeBetRetryPolicy;

    /**
     * Links a request to its listener and the caller's m_userInfo. The same instance is passed
     * back in every callback.
     */
    public class ApiRequestToken {
        private long m_tokenId;
        public Object m_userInfo;
        private GSportsApi_interface m_listener;

        public ApiRequestToken() {
            super();
            m_tokenId = 0;
            m_userInfo = null;
            m_listener = null;
        }
    }

    private void onTurboCashoutError(final ApiRequestToken _requestToken, final VolleyError _error) {
        AppLogger.log("ERROR : getTurboCashout failed for network reason (no internet connection or connection lost");
        if (_requestToken.m_listener != null) {
            ((GSPortsApi_answerJson) _requestToken.m_listener)
                    .answerFailed(_requestToken, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(_requestToken);
    }

    /**
     * Only the first element of "transfers" is passed on; optJSONObject(0) yields null for an
     * empty array. If "transfers" is null, the listener receives neither an answer nor a failure.
     */
    private void onPrepaidDepositTransfersReply(final ApiRequestToken _requestToken, final JSONObject _response) {
        try {
            // This value is overwritten on the next line.
            Object _isSuccessfull = _response.toString();
            _isSuccessfull = _response.getBoolean("isSuccessfull");

            if (Boolean.valueOf((boolean) _isSuccessfull)) {
                if (!_response.isNull("userInfo")) {
                    JSONObject _userInfo = _response.getJSONObject("userInfo");
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, _userInfo);
                }

                AppLogger.log("SUCCESS : sendGetUserPrepaidDepositTransfersRequest()");

                JSONArray _jsonArray = new JSONArray();
                JSONObject _jsonTransfer = new JSONObject();

                if (!_response.isNull("transfers")) {
                    _jsonArray = _response.getJSONArray("transfers");
                    _jsonTransfer = _jsonArray.optJSONObject(0);

                    if (_requestToken.m_listener != null) {
                        ((GSPortsApi_answerJson) _requestToken.m_listener).answerReceived(_requestToken, _jsonTransfer);
                    }
                }
            } else {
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

    private void onPrepaidDepositTransfersError(final ApiRequestToken _requestToken, final VolleyError _error) {
        AppLogger
                .log("ERROR: sendGetUserPrepaidDepositTransfersRequest() failed for network reason (no internet connection or connection lost");
        if (_requestToken.m_listener != null) {
            ((GSPortsApi_answerJson) _requestToken.m_listener)
                    .answerFailed(_requestToken, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(_requestToken);
    }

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
                    TerminalSession _terminal = TerminalSession.getInstance();
                    // Each entry in listeners is cast to UserUpdateListener. An entry of any other
                    // type throws ClassCastException.
                    for (int _i = 0; _i < _terminal.listeners.size(); _i++) {
                        ((UserUpdateListener) _terminal.listeners.get(_i)).forceUserLogout();
                    }
                }
            }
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

    private void onKeepAlivePostError(final ApiRequestToken _requestToken, final VolleyError _error) {
        AppLogger.log("ERROR : keep alive failed for network reason (no internet connection or connection lost");
        if (_requestToken.m_listener != null) {
            ((GSPortsApi_answerJson) _requestToken.m_listener)
                    .answerFailed(_requestToken, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(_requestToken);
    }

    /**
     * Failures of this call are not reported to any listener; the token is only removed.
     */
    private void onLogApiError(final ApiRequestToken _requestToken, final VolleyError _error) {
        AppLogger.log("ERROR : get settings request failed for network reason (no internet connection or connection lost");
        m_requestInProgress.remove(_requestToken);
    }

    /**
     * A successful login does not notify the listener here. The user token and password are handed
     * to ParsingTask on the thread pool, which carries the flow on. The token is removed from
     * m_requestInProgress right after the task is started.
     */
    private void onLoginReply(final String _password, final ApiRequestToken _requestToken, final JSONObject _response) {
        try {
            // Called with the full response before isSuccessfull is read.
            android.support.v4.media.f_2.z(_response);
            Object _isSuccessfull = _response.getBoolean("isSuccessfull");
            if (Boolean.valueOf((boolean) _isSuccessfull)) {
                String _userToken = _response.getString("token");

                AppLogger.log("SUCCESS : send login => Now Get User By Token");
                HashMap<String, Object> _userInfo = new HashMap<String, Object>();
                _userInfo.put("userToken", _userToken);
                _userInfo.put("password", _password);

                // The terminal code and user token are attached to crash reports from this point
                // on.
                ACRA.getErrorReporter().putCustomData("terminal", AppContext.context.terminalCode);
                ACRA.getErrorReporter().putCustomData("userToken", _userToken);

                ParsingTask _parsingTask = new ParsingTask(_requestToken, _userInfo);
                _parsingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            } else {
                Integer _errorCode = _response.getJSONObject("result").getInt("errorCode");
                AppLogger.log("ERROR : GetUserByToken " + getServerError(_errorCode));
                if (_requestToken.m_listener != null) {
                    // Error code 126 is routed to loginFailedChangePassword, so the caller can ask
                    // for a new password instead of showing a plain failure.
                    if (_errorCode == 126) {
                        ((GSPortsApi_loginInterface) _requestToken.m_listener).loginFailedChangePassword(_requestToken,
                                getServerError(_response.getJSONObject("result").getInt("errorCode")));
                    } else {
                        ((GSPortsApi_loginInterface) _requestToken.m_listener).loginFailed(_requestToken,
                                getServerError(_response.getJSONObject("result").getInt("errorCode")));
                    }
                }
            }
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
     * On success every user-related session field is cleared. On every outcome, including decode
     * and network failures, sessionIsOver is reset to false so a new session can start.
     */
    private void onLogoutReply(final ApiRequestToken _requestToken, final JSONObject _response) {
        try {
            Object _isSuccessfull;
            _isSuccessfull = _response.getBoolean("isSuccessfull");
            if (Boolean.valueOf((boolean) _isSuccessfull)) {
                AppLogger.log("SUCCESS : logout request");

                // cleaning TerminalSession
                TerminalSession _terminal = TerminalSession.getInstance();
                _terminal.userInfo = null;
                AppContext.context.userToken = null;
                _terminal.nickname = null;
                _terminal.balance = null;
                _terminal.userBettingLimitValues = null;
                _terminal.prepaidDepositTransfers = false;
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
            // This reset runs for both success and server refusal.
            TerminalSession.getInstance().sessionIsOver = false;
            m_requestInProgress.remove(_requestToken);
        } catch (JSONException _AE) {
            AppLogger.log("ERROR : logout answer received but I am unable to decode it...");
            if (_requestToken.m_listener != null) {
                ((GSPortsApi_answerJson) _requestToken.m_listener).answerFailed(_requestToken, "Unable to decode response string");
            }
            _AE.printStackTrace();
            TerminalSession.getInstance().sessionIsOver = false;
            m_requestInProgress.remove(_requestToken);
        }
    }

    private void onLogoutError(final ApiRequestToken _requestToken, final VolleyError _error) {
        AppLogger.log("ERROR : logout failed for network reason (no internet connection or connection lost");
        if (_requestToken.m_listener != null) {
            ((GSPortsApi_answerJson) _requestToken.m_listener)
                    .answerFailed(_requestToken, m_context.getString(R.string.internet_connection_error));
        }
        TerminalSession.getInstance().sessionIsOver = false;
        m_requestInProgress.remove(_requestToken);
    }

    private void onPlaceBetReply(final ApiRequestToken _requestToken, final JSONObject _response) {
        try {
            Object _isSuccessfull;
            _isSuccessfull = _response.getBoolean("isSuccessfull");
            if (Boolean.valueOf((boolean) _isSuccessfull)) {
                if (!_response.isNull("userInfo")) {
                    JSONObject _userInfo = _response.getJSONObject("userInfo");
                    TerminalSession.getInstance().applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, _userInfo);
                }

                JSONObject _betInfo = _response.getJSONObject("order");
                // Only the first bonus row is copied into the order object, under the singular key
                // "nextBetBonusRow". The caller reads it from the order object, not from the full
                // response.
                if (!_response.isNull("nextBetBonusRows")) {
                    JSONArray _arrayNextBetBonus = _response.getJSONArray("nextBetBonusRows");

                    if (_arrayNextBetBonus.length() > 0) {
                        JSONObject _nextBetBonus = _arrayNextBetBonus.getJSONObject(0);
                        _betInfo.put("nextBetBonusRow", _nextBetBonus);
                    }
                }
                // The success path requires an "order" object with "requestGuid"; if either is
                // missing, a JSONException is thrown and the request is reported as a decode
                // failure.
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
     * Static, so it reads the listener through s_singletonInstance. That instance must exist
     * before an execute-order network failure is reported. The token is not removed here, because
     * recovery continues through the last-order lookup.
     */
    private static void onPlaceBetConnectionLost(JSONObject _betInfo, JSONObject _header, final ApiRequestToken _requestToken,
            final VolleyError _error) {
        AppLogger
                .log("ERROR : executeOrder failed, internet connexion issues wait for internet recovery and get last order...");

        GSPortsApi_placeBetConnectionLostInterface _placeBetConnectionLostListener = s_singletonInstance.m_placeBetConnectionLostListener;
        if (_placeBetConnectionLostListener != null) {
            try {
                // _betInfo needs "number" and _header needs "timeoutGuid". Both are filled by
                // onPlaceBetSuccessReply before the request is built.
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
     * Runs when the delayed execute-order fires. The flag is cleared on both branches. Without
     * network, the request is dropped and the failure is reported at once rather than queued.
     */
    private void onPlaceBetRequestReady(final ApiRequestToken _requestToken, final JsonObjectRequest _request) {
        if (NetworkStateService.getInstance().getIsInternetAvailable()) {
            // m_placeBetRetryPolicy is applied only here, so only the execute-order call uses it.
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

        GSportEventsManager.getInstance().setIsExecuteOrderTimeoutStarted(false);
    }

    /**
     * Handles the first phase of a bet. On success the execute-order request is built but not sent
     * yet. It is posted on m_executeOrderHandler after the server's "timeout" in milliseconds. On
     * refusal with an "authorizationKey", an authorization wait starts instead and the token stays
     * in m_requestInProgress.
     */
    private void onPlaceBetSuccessReply(final String _authorizationKey, final ApiRequestToken _requestToken, final String _riskAmount,
            final JSONObject _response) {
        try {
            Object _isSuccessfull;
            _isSuccessfull = _response.getBoolean("isSuccessfull");
            if (Boolean.valueOf((boolean) _isSuccessfull)) {
                AppLogger.log("SUCCESS : place bet success, starting execute order request");

                final JSONObject _postData = new JSONObject();
                final JSONObject _value = new JSONObject();
                try {
                    _postData.put("terminalSecurityCode", AppContext.context.terminalCode);
                    _postData.put("timeoutGuid", _response.getString("timeoutGuid"));
                    _postData.put("userToken", AppContext.context.userToken);
                    _value.put("number", _response.getString("number"));

                    if (_authorizationKey != null) {
                        _postData.put("authorizationKey", _authorizationKey);
                    }
                } catch (final JSONException _e) {
                    _e.printStackTrace();
                }
                final JsonObjectRequest _request = new JsonObjectRequest(Request.Method.POST, "https://api.sportsbook.example/services/epapi/bet/executeOrder",
                        _postData, new GSportsApiDispatchListener(this, _requestToken, 18), new ExecuteOrderErrorListener(_value, _postData, _requestToken)) {
                    @Override
                    public Map<String, String> getHeaders() {
                        final HashMap<String, String> _parameters = new HashMap<String, String>();
                        _parameters.put("token", AppContext.context.userToken);
                        _parameters.put("brandId", "1001");
                        _parameters.put("language",
                                MessageBuilder.putChannelAndGetLanguage(_parameters, "channelKey", "YOUR_CHANNEL_KEY", "ChannelId", "3"));
                        _parameters.put("terminal", AppContext.context.terminalCode);
                        return _parameters;
                    }

                    @Override
                    public Priority getPriority() {
                        return Priority.IMMEDIATE;
                    }
                };

                // GET timeout, set the global timeout, execute execute order after this timeout
                Integer _timeout = _response.getInt("timeout");
                // Only a positive timeout marks the token as the pending place-bet and raises the
                // execute-order timeout flag. A zero delay still posts the request, but without
                // that bookkeeping.
                if (_timeout > 0) {
                    setPlaceBetRequestToken(_requestToken);

                    GSportEventsManager.getInstance().setIsExecuteOrderTimeoutStarted(true);
                }

                // The timer is shown even when the timeout is zero or negative. The listener must
                // accept those values.
                if (m_listener != null) {
                    m_listener.displayTimerOfExecuteOrder(_timeout);
                }

                // Invoke the execute order request once the timeout has elapsed.
                m_executeOrderHandler
                        .postDelayed(new GSportsApiDispatchRunnable(this, _requestToken, _request), _timeout);

            } else {
                AppLogger.log("ERROR PLACE BET Num: " + _response.getJSONObject("result").getInt("errorCode"));
                AppLogger
                        .log("ERROR PLACE BET SERVER ERROR: " + getServerError(_response.getJSONObject("result").getInt("errorCode")));
                AppLogger.log("ERROR PLACE BET Response: " + _response.toString());

                // Without an "authorizationKey", the caller gets the raw "result" object, not a
                // translated string. answerFailed therefore takes Object. If there is a key but no
                // authorization listener, nobody is notified, yet the token is still removed.
                if (_requestToken.m_listener != null && _response.isNull("authorizationKey")) {
                    ((GSPortsApi_answerJson) _requestToken.m_listener).answerFailed(_requestToken,
                            _response.getJSONObject("result"));
                } else {
                    // Get authorization key and timeout, so we can wait
                    if (!_response.isNull("authorizationKey") && m_authorizationListener != null) {
                        Integer _timeout = _response.getInt("authorizationTimeout");
                        // The authorization wait is capped at 90000 ms (90 s). For example, a
                        // server value of 120000 becomes 90000, while 45000 passes through
                        // unchanged.
                        if (_timeout > 90000) {
                            _timeout = 90000;
                        }

                        m_authorizationListener.startAuthorizationProcess(_response.getString("authorizationKey"), _timeout);

                        // set the new risk team
                        Double _amount = Double.parseDouble(_riskAmount);
                        GSportEventsManager.getInstance().setNewRiskTeamAmount(_amount);
                    }

                }

                // Removal happens only in the refusal branch. On success the token stays in
                // progress until the execute-order reply or error removes it.
                m_requestInProgress.remove(_requestToken);
            }
        } catch (JSONException _AE) {
            // The error code itself may be the missing field that caused the parse failure. The
            // inner catch stops that from escaping the handler.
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

    private void onPlaceBetError(final ApiRequestToken _requestToken, final VolleyError _error) {
        AppLogger.log("ERROR : place bets failed for network reason (no internet connection or connection lost");
        if (_requestToken.m_listener != null) {
            ((GSPortsApi_answerJson) _requestToken.m_listener)
                    .answerFailed(_requestToken, m_context.getString(R.string.internet_connection_error));
        }
        m_requestInProgress.remove(_requestToken);
    }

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
                // The instant-win flag is cleared on every failure path so a new instant-win bet
                // can be placed. On success it is left set for the caller to clear.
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

    private void onPlaceInstantWinBetError(final ApiRequestToken _requestToken, final VolleyError _error) {
        AppLogger.log("ERROR : placeInstantWinBet failed for network reason (no internet connection or connection lost");
        if (_requestToken.m_listener != null) {
            ((GSPortsApi_answerJson) _requestToken.m_listener)
                    .answerFailed(_requestToken, m_context.getString(R.string.internet_connection_error));
        }
        GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess = false;

        m_requestInProgress.remove(_requestToken);
    }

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

                // On success the lotto flow continues with an order lookup. The token is not
                // removed here; it stays in progress for that follow-up request.
                sendGetLotteryUserOrder(_listener, _response.getString("number"), _response.getString("lottoUserBetId"),
                        _response.getString("barcode"), _requestToken);
            } else {
                // The lotto flag is cleared only on failure paths, so another lotto bet can be
                // placed.
                GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = false;

                AppLogger.log("ERROR place lotto bet : "
                        + getServerError(_response.getJSONObject("result").getInt("errorCode")));
                if (_requestToken.m_listener != null) {
                    ((GSPortsApi_answerJson) _requestToken.m_listener).answerFailed(_requestToken,
                            getServerError(_response.getJSONObject("result").getInt("errorCode")));
                }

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
     * Failure descriptions are either a message string or, for place-bet refusals, the server
     * "result" JSONObject.
     */
    public interface GSPortsApi_answerJson extends GSportsApi_interface {
        public void answerReceived(final ApiRequestToken _requestToken, final JSONObject _answerData)
                throws JSONException;

        public void answerFailed(final ApiRequestToken _requestToken, final Object _descriptionl);
    }

    public interface GSPortsApi_loginInterface extends GSportsApi_interface {
        public void loginSuccessful(final ApiRequestToken _requestToken);

        public void loginFailed(final ApiRequestToken _requestToken, final String _description);

        public void loginFailedChangePassword(final ApiRequestToken _requestToken, final String _description);
    }

    public interface GSPortsApi_executeOrderInterface {
        public void displayTimerOfExecuteOrder(int _timeValue);

    }

    /**
     * Receives the bet number and timeoutGuid needed to recover the last order after the
     * connection drops mid execute-order.
     */
    public interface GSPortsApi_placeBetConnectionLostInterface {
        public void onPlaceBetConnectionLostInterface(String _number, String _timeOutGuid);

    }
}
