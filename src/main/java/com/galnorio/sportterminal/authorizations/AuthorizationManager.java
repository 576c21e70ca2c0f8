/*
 * Tracks one pending order authorization and polls the server until it is declined, approved or
 * expired. startAuthorizationService stores the key, posts a local expiry timer and sets a
 * repeating alarm that starts AuthorizationService, which calls getAuthorizationByKey. The reply
 * comes back through answerReceived or answerFailed. Server decline, approval and expiry each
 * cancel the timer and the alarm, then notify the registered AuthorizationManagerInterface. On
 * approval, risk-team changes to the amount and odds are written into GSportEventsManager, and the
 * listener either places the bet or shows the new terms.
 */
package com.galnorio.sportterminal.authorizations;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import androidx.work.PreferencesUtils;

import app.data.AppContext;

import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportsApiManager;

import app.session.AppLogger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationManager implements GSportsApiManager.GSPortsApi_answerJson {

    private AuthorizationManagerInterface m_apiListener; //Notify Authorization Manager
    private AuthorizationPendingViewInterface m_viewListener;
    /**
     * Key of the order under review. startAuthorizationService sets it, and decline, server expiry
     * or removeOrderAuthorization clear it; approval leaves it set.
     */
    private String m_authorizationKey = null;
    private static AuthorizationManager s_singletonInstance;
    private Context _app;
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, and
     * the expiry runnable runs on that thread.
     */
    private final Handler m_expirationHandler = new Handler();
    private Runnable m_expirationRunnable;
    private static final String TAG = com.galnorio.sportterminal.authorizations.AuthorizationManager.class.getName();
    private Intent m_alarmUpdaterIntent;

    public static AuthorizationManager getInstance() {
        if (s_singletonInstance == null)
            initInstance(AppContext.instance.context);
        return s_singletonInstance;
    }

    private static void initInstance(Context app) {

        s_singletonInstance = new AuthorizationManager();
        s_singletonInstance._app = app;
        // Start and stop reuse this same Intent, so the PendingIntent built for cancelling matches
        // the one the alarm was set with.
        s_singletonInstance.m_alarmUpdaterIntent = new Intent(app, AuthorizationService.class);

    }

    /**
     * Runs when the local timeout fires: it stops the polling alarm and reports expiry. Unlike the
     * server's status 5, it leaves the key set.
     */
    private void expireAuthorization() {

        stopService();
        if (null != m_apiListener)
            m_apiListener.onAuthorizationExpired();

    }

    private void setExpirationTimeoutToAuthorizationOrder(Integer timeout) {
        // Each call replaces the stored runnable, so cancelExpirationTimeout removes only the most
        // recently posted one. The Integer timeout is unboxed as milliseconds.
        m_expirationRunnable = () -> expireAuthorization();
        m_expirationHandler.postDelayed(m_expirationRunnable, timeout);
    }

    private void setNextServiceRun() {

        // Stores now plus service_sleep_authorization seconds as epoch milliseconds. With a
        // setting of 10, the next poll is due 10000 ms from now, which
        // AuthorizationService.timeToKick checks.
        Calendar cal = Calendar.getInstance();
        int sec_to_wait = PreferencesUtils.getInt(_app.getApplicationContext(), "service_sleep_authorization");
        cal.add(Calendar.SECOND, sec_to_wait);

        PreferencesUtils.putLong(_app.getApplicationContext(),
                "next_authorization", cal.getTimeInMillis());
    }

    /**
     * Returns true when the response changed anything. That happens when the first rowChanges
     * entry's newAmount differs from the stored risk-team amount, or when a betChanges entry's
     * price differs from the one held in the betting slip.
     */
    private boolean updateOrderAuthorizationDependingOnTheRiskTeam(JSONObject jsonObj)
    {
        boolean termsUpdated = false;
        boolean teamsTermUpdated = false;
        boolean oddsUpdated = false;
        try {
            if (!jsonObj.isNull("rowChanges")) {
                //the terms from the risk team has been updated
                JSONArray jsonArray = jsonObj.getJSONArray("rowChanges");
                // Only the first row change is read. An empty array throws JSONException, which is
                // caught below.
                JSONObject jsonOb0 = jsonArray.getJSONObject(0);
                double newAmount = jsonOb0.getDouble("newAmount");
                if (newAmount != GSportEventsManager.getInstance().getNewRiskTeamAmount()) {
                    teamsTermUpdated = true;
                    GSportEventsManager.getInstance().setNewRiskTeamAmount(newAmount);
                }
            }

            if (!jsonObj.isNull("betChanges")) {
                //the risk team return updated odds
                JSONArray jsonArray = jsonObj.getJSONArray("betChanges");
                HashMap<String, String> oddsToUpdate = new HashMap<>();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonOb0 = jsonArray.getJSONObject(i);
                    JSONArray selections = jsonOb0.getJSONArray("selections");
                    int selectionId = selections.getInt(0);
                    Double newPrice = jsonOb0.getDouble("newPrice");

                    // Slip keys are String arrays: index 0 is compared with the first selection id
                    // of the change, and index 4 is parsed as the price. With key {"42", …,
                    // "1.85"} and a change for 42 at 2.1, the map gets "42" -> "2.1"; if the price
                    // were already 2.1, nothing is added.
                    for (Map.Entry entry : GSportEventsManager.getInstance().getBettingSlipEvents().entrySet()) {
                        String[] strings = (String[]) entry.getKey();
                        String eventIdKey = strings[0];
                        String selectionIdKey = strings[4];
                        if (String.valueOf(selectionId).compareTo(eventIdKey) == 0) {
                            // A non-numeric price at index 4 throws NumberFormatException, which
                            // the JSONException catch does not stop.
                            if (Double.parseDouble(selectionIdKey) != newPrice) {
                                //selectionId needs to be updated
                                oddsToUpdate.put(String.valueOf(selectionId), String.valueOf(newPrice));
                            }
                            // Stops at the first slip entry with that id, whether or not its price
                            // changed.
                            break;
                        }
                    }
                }

                //something was updated
                if (!oddsToUpdate.isEmpty()) {
                    oddsUpdated = true;
                    GSportEventsManager.getInstance().setNewRiskTeamOddPrices(oddsToUpdate);
                }
            }
        }
        catch (JSONException e) {
            // On a JSON error, the flags set before it are still returned, and a risk amount
            // already stored stays stored.
            e.printStackTrace();
        }

        termsUpdated = teamsTermUpdated | oddsUpdated;
        return termsUpdated;
    }

    @Override
    public void answerFailed(GSportsApiManager.ApiRequestToken a_requestToken,
                             Object response) {

        // A failed poll only logs and notifies; the alarm and the expiry timer keep running, so
        // polling continues.
        AppLogger.log("Authorization Manager: answer failed, key: " + m_authorizationKey);
        if (null != m_apiListener)
            m_apiListener.onGetAuthorizationByKeyError();

    }

    @Override
    public void answerReceived(GSportsApiManager.ApiRequestToken token, JSONObject jsonObj)
            throws JSONException {

        JSONArray messagesJson = jsonObj.getJSONArray("messages");

        for (int i = 0; i < messagesJson.length(); i++) {

            JSONObject authorizationResponse = messagesJson.getJSONObject(i);
            int status = authorizationResponse.getInt("status");

            AppLogger.log("AuthorizationManager: answerReceived: status:" + status + " authorizationKey: " + m_authorizationKey);

            // Statuses other than 1, 2, 3 and 5 are skipped, and the loop moves on to the next
            // message.
            switch (status) {
                case 1:
                    //stop processing the remaining messages
                    return;
                case 2:
                    //declined
                    cancelExpirationTimeout();
                    stopService();
                    if (null != m_apiListener)
                        m_apiListener.onAuthorizationDeclined();
                    m_authorizationKey = null;
                    break;
                case 3:
                    //approved
                    cancelExpirationTimeout();
                    stopService();
                    // The result decides the callback. false (no risk-team change) calls
                    // onPlaceBetAutomatically with the key, and true calls onAuthorizationApproved
                    // with the new terms. Both calls sit inside the null check, because the else
                    // belongs to the inner if.
                    boolean automaticallyPlaceTheBet = updateOrderAuthorizationDependingOnTheRiskTeam(authorizationResponse);
                    if (null != m_apiListener)
                        if (!automaticallyPlaceTheBet) {
                            m_apiListener.onPlaceBetAutomatically(m_authorizationKey);
                        }
                        else {
                            int validUntil = authorizationResponse.getInt("validUntil");
                            // For example, 90000 is sent as 60000, while 30000 passes unchanged.
                            if (validUntil > 60000) //cap at 60000
                                validUntil = 60000;
                            // True when rowChanges is absent or JSON null in this message.
                            boolean rowChangesIsEmpty = true;
                            if (!authorizationResponse.isNull("rowChanges"))
                                rowChangesIsEmpty = false;
                            m_apiListener.onAuthorizationApproved(m_authorizationKey, validUntil, rowChangesIsEmpty);
                        }
                    break;
                case 5:
                    //expired
                    cancelExpirationTimeout();
                    stopService();
                    if (null != m_apiListener) {
                        m_apiListener.onAuthorizationExpired();
                    }
                    m_authorizationKey = null;
                    break;
            }
        }
    }

    public void getAuthorizationByKey() {

        // Polls with the current key and registers this manager as the callback, then records when
        // the next poll is due.
        GSportsApiManager.getInstance().sendGetAuthorizationMessagesRequest(this, m_authorizationKey);
        setNextServiceRun();
    }

    /**
     * Clears only the key and the risk-team values; the alarm and the expiry timer are left as
     * they are.
     */
    public void removeOrderAuthorization() {
        m_authorizationKey = null;
        GSportEventsManager.getInstance().setNewRiskTeamAmount(null);
        GSportEventsManager.getInstance().setNewRiskTeamOddPrices(null);
    }

    public void setAuthorizationExpired(boolean authorizationExpired) {
        // Only notifies the listener; the alarm, the timer and the key are untouched.
        if (null != m_apiListener) {
            m_apiListener.onAuthorizationExpired();
        }
    }

    public interface AuthorizationPendingViewInterface {
        public void onUpdateViewForAuthorizationPending();
    }

    /**
     * The view is told first. Then the expiry timer is posted and the key is stored before the
     * alarm can trigger a poll.
     */
    public void startAuthorizationService(String authorizationKey, Integer timeout) {

        AppLogger.log("AuthorizationManager: Start Authorization Service");

        if (null != m_viewListener) {
            m_viewListener.onUpdateViewForAuthorizationPending();
        }

        setExpirationTimeoutToAuthorizationOrder(timeout);

        this.m_authorizationKey = authorizationKey;

        PendingIntent pendingIntent = PendingIntent.getService(_app, 0, m_alarmUpdaterIntent,
                PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarms = (AlarmManager) _app.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();

        // Repeat interval in milliseconds: a setting of 5 gives 5000. delay_start_authorization is
        // added to the clock as is, in milliseconds, for the first trigger.
        Integer secs_to_wait = PreferencesUtils.getInt(_app, "service_sleep_authorization") * 1000;

        if (alarms != null)
            alarms.setRepeating(
                    AlarmManager.RTC, calendar.getTimeInMillis() + PreferencesUtils.getInt(
                            _app, "delay_start_authorization"), secs_to_wait,
                    pendingIntent);

        String log = "startAuthorizationService: run service every %s millisec";
        log = String.format(log, secs_to_wait);
    }

    public void stopService() {

        AppLogger.log("AuthorizationManager: Stop Authorization service");

        // Built with the same context, request code 0, Intent and flag as in
        // startAuthorizationService, so cancel finds the alarm set there.
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getService(_app, 0, m_alarmUpdaterIntent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getService(_app, 0, m_alarmUpdaterIntent,
                    PendingIntent.FLAG_IMMUTABLE);
        }

        AlarmManager alarms = (AlarmManager) _app.getSystemService(Context.ALARM_SERVICE);

        if (alarms != null)
            alarms.cancel(pendingIntent);
    }

    /**
     * Authorization Manager interface for notifying the following events:
     * Approved
     * Declined
     * Expired
     */
    public interface AuthorizationManagerInterface {
        /**
         * validUntil is at most 60000, and rowChangesIsEmpty is true when the approval carried no
         * rowChanges.
         */
        public void onAuthorizationApproved(String authorizationKey, Integer validUntil, boolean rowChangesIsEmpty);

        public void onAuthorizationDeclined();

        public void onGetAuthorizationByKeyError();

        public void onPlaceBetAutomatically(String authorizationKey);

        public void onAuthorizationExpired();
    }

    /**
     * Every time that the client needs to notify the user that
     * his order is being approved the Authorization Manager
     * interface will be notified.
     */
    public void setAuthorizationManagerListener(AuthorizationManagerInterface authorizationListener) {

        m_apiListener = authorizationListener;
    }

    /**
     * This method will allow the screens that are interested in the latest
     * changes on the Authorization Manager to change their view according.
     */
    public void setAuthorizationPendingViewListener(AuthorizationPendingViewInterface authorizationPendingViewListener) {

        m_viewListener = authorizationPendingViewListener;
    }

    public void cancelExpirationTimeout() {
        // Removes the expiry runnable stored last; earlier posts from repeated starts are not
        // affected.
        m_expirationHandler.removeCallbacks(m_expirationRunnable);
    }

    public String getAuthorizationKey() {
        return m_authorizationKey;
    } 
}
