package com.galnorio.sportterminal;

import android.content.Context;
import android.os.AsyncTask;
import app.data.TerminalSession;
import log.AppLogger;
import com.android.volley.VolleyError;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes API answers back to the callers that asked for them. Every handler below ends by removing
 * its token from m_requestInProgress on every path (success, server error, decode error, network
 * error), so a token never outlives its answer.
 */
public class GSportsApiManager implements BettingSlipFragment.BettingSlipApiInterface {

    /**
     * Handle for one in-flight request. m_userInfo is free caller data carried back unchanged to
     * the listener; m_listener may be null, in which case the answer is only logged.
     */
    public class ApiRequestToken {
        private long m_tokenId = 0;
        public Object m_userInfo = null;
        private GSportsApi_interface m_listener = null;
    }

    /**
     * Listener contract for JSON answers. Every listener stored on a token is cast to this type
     * before use, so a listener of any other GSportsApi_interface subtype would fail with
     * ClassCastException here.
     */
    public interface GSPortsApi_answerJson extends GSportsApi_interface {
        void answerFailed(ApiRequestToken requestToken, Object errorTag);

        /**
         * Declared to throw JSONException: inside the handlers such an exception lands in the same
         * catch as a decode error, so the listener then also receives answerFailed for that token.
         */
        void answerReceived(ApiRequestToken requestToken, JSONObject jsonObj)throws JSONException;
    }

    /**
     * Copy-on-write so tokens can be removed from response callbacks while other code iterates the
     * list without locking or ConcurrentModificationException.
     */
    private final List<ApiRequestToken> m_requestInProgress = new CopyOnWriteArrayList<>();
    private Context m_context;

    /**
     * On success the prize array is handed to a background ParsingTask instead of the listener
     * being called here; failures go straight to answerFailed.
     */
    private void onLotteryPrizesReceived(ApiRequestToken requestToken, JSONObject intentResponse)
    {
        try {

            // getBoolean throws JSONException when the flag is missing, which sends a malformed
            // answer to the catch branch rather than treating it as a failure code.
            if (Boolean.valueOf(intentResponse.getBoolean("isSuccessfull"))) {

                AppLogger.log("SUCCESS : get Lottery prizes request");

                // Session user info is refreshed before anything is delivered, so listeners and
                // the parsing task see the updated session.
                if (!intentResponse.isNull("userInfo"))
                {
                    TerminalSession currentTerminalSession = TerminalSession.getInstance();
                    JSONObject collectedJsonObj = intentResponse.getJSONObject("userInfo");
                    currentTerminalSession.applyUserInfo(BettingSlipFragment.s_isInPlaceBetProcess, collectedJsonObj);
                }

                HashMap<String, Object> dataToParsingTask = new HashMap<>();
                dataToParsingTask.put("lotteryPrizes", intentResponse.getJSONArray("data"));
                // Parsing runs on the shared AsyncTask pool, off the callback thread. The token is
                // removed below right after launch, so it is already out of m_requestInProgress
                // while parsing is still running.
                new ParsingTask(requestToken, dataToParsingTask).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);


            } else {

                // getServerError is evaluated again for the listener below; both calls read the
                // same errorCode.
                AppLogger.log("ERROR get lottery prizes : " + this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));

                if( requestToken.m_listener!=null)
                {
                    ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));
                }

            }

            // Reached after either branch; the catch repeats the removal because an exception
            // skips this line.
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
     * Network-level failure: the listener gets the localized connection-error message, not the
     * VolleyError. m_context must be set before any request is made.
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
     * userOrderId and userOrderBarcode come from the caller, not the server, and are stamped onto
     * the first order so the parser gets them together with the server data.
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

                // An empty "data" array makes getJSONObject(0) throw, which ends in the catch
                // branch and resets the lotto flag like any other failure.
                JSONArray userOrderArray = intentResponse.getJSONArray("data");

                // Only element 0 is stamped; any further orders in the array keep no id or
                // barcode.
                userOrderArray.getJSONObject(0).put("userOrderId", userOrderId);
                userOrderArray.getJSONObject(0).put("userOrderBarcode", userOrderBarcode);

                HashMap<String, Object> dataToParsingTask = new HashMap<>();
                dataToParsingTask.put("userOrder",userOrderArray);
                // On success s_isInLottoPlaceProcess is left as it is; only the failure paths in
                // this method clear it.
                new ParsingTask(requestToken, dataToParsingTask).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
            }
            else
            {
                // Clears the placing-in-progress flag so a failed lookup does not block a later
                // lotto placement.
                GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = false;

                AppLogger.log("ERROR get lottery user order : " + this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));

                if( requestToken.m_listener!=null)
                {
                    ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));
                }

            }

            m_requestInProgress.remove(requestToken);

        }
        catch (JSONException e2)
        {
            // Same reset as the server-error branch, because a decode failure also ends the
            // placement attempt.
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

    private void onLotteryUserOrderError(ApiRequestToken requestToken, VolleyError Error)
    {

        // A network failure also ends the placement attempt, so the flag is cleared before
        // notifying.
        GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = false;

        AppLogger.log("ERROR : get lottery user order failed for network reason (no internet connection or connection lost");

        if( requestToken.m_listener!=null)
        {
            ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,m_context.getString(R.string.internet_connection_error));
        }

        m_requestInProgress.remove(requestToken);
    }

    /**
     * bookingCode is the caller's input, echoed back inside the answer so the listener can tell
     * which code it belongs to.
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
                    // The code is added to the response object itself, and only when a listener
                    // exists to read it.
                    intentResponse.put("bookingCode", bookingCode);
                    ((GSPortsApi_answerJson)requestToken.m_listener).answerReceived(requestToken,intentResponse);
                }


            }
            else {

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
     * printType is the caller's value, carried through the answer for the listener; it is not sent
     * to or read from the server here.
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
                    // Added to the response itself so it reaches the listener with the server
                    // data.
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
     * Unlike the settings handler, the full response, including "result" and "userInfo", is passed
     * on, not only "data".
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
     * prepaidLookupKey decides the shape of the success answer: null delivers only the "data"
     * object with prePaidCode added; non-null delivers the whole response untouched.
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

                // Reassigning intentResponse means the listener never sees the outer envelope in
                // this case; a missing "data" object throws and ends in the catch branch.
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
                    // Read only when there is a listener to notify; the log line above reads the
                    // code separately.
                    Integer errorCode = intentResponse.getJSONObject("result").getInt("errorCode");
                    JSONObject errorTag = new JSONObject();
                    errorTag.put("errorCode",errorCode);
                    errorTag.put("prePaidCode",prePaidCode);

                    // For code 803 the listener receives a JSONObject holding errorCode and
                    // prePaidCode instead of a message string, so listeners must check the type of
                    // errorTag. Every other code gets the getServerError text.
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
     * Only the "data" object is delivered on success; a success answer without it throws and is
     * reported as a decode failure.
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
     * The full response is delivered; the listener is expected to pick the fields it needs.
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
     * Same flow as the transfers handler: session refresh, then the full response to the listener.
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

    private void onTransferByCodeError(ApiRequestToken requestToken, VolleyError Error)
    {
        AppLogger.log("ERROR : getTransfer by code failed for network reason (no internet connection or connection lost");

        if( requestToken.m_listener!=null)
        {
            ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,m_context.getString(R.string.internet_connection_error));
        }

        m_requestInProgress.remove(requestToken);
    }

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
     * Success needs two checks: the call-level isSuccessfull flag and errorCode 0 on the first
     * cashout offer. Only offer 0 is inspected.
     */
    private void onTurboCashoutReceived(ApiRequestToken requestToken, JSONObject intentResponse)
    {
        try {

            if (Boolean.valueOf(intentResponse.getBoolean("isSuccessfull"))) {

                // A missing or empty "cashoutOffers" array throws here and is reported as a decode
                // failure, before any session update.
                JSONObject cashOffer = intentResponse.getJSONArray("cashoutOffers").getJSONObject(0);

                // A non-zero offer code is a per-offer rejection; it reaches the listener through
                // getServerError like a call-level error, and session user info is then not
                // applied.
                if( Boolean.valueOf(cashOffer.getInt("errorCode")==0) )
                {
                    AppLogger.log("SUCCESS : get turbo cashout request");

                    // Session info is applied only when the offer itself succeeded.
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

                    AppLogger.log("ERROR get turbo cashout : " + this.getServerError(cashOffer.getInt("errorCode")));

                    if( requestToken.m_listener!=null)
                    {
                        ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,this.getServerError(cashOffer.getInt("errorCode")));
                    }
                }
            }
            else {

                // Call-level failure: the code comes from "result", not from the offer.
                AppLogger.log("ERROR get turbo cashout : " + this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));

                if( requestToken.m_listener!=null)
                {
                    ((GSPortsApi_answerJson)requestToken.m_listener).answerFailed(requestToken,this.getServerError(intentResponse.getJSONObject("result").getInt("errorCode")));
                }

            }

            // Covers all three outcomes above; the catch removes the token itself.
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

    
}
