/*
 * Handles an events page reply. A false success flag posts a mode-0 retry, a parse failure stops
 * initialisation, and a successful reply schedules the next fetch and stores the page in Realm.
 * The one-element hasData array is shared: EventTransaction fills it and InitSuccessCallback reads
 * it after the async transaction. ids travels the same way as the transaction's row counter, and
 * offset becomes the transaction's mode.
 */
package app.eventsync;

import androidx.work.PreferencesUtils;

import com.android.volley.Response;

import io.realm.Realm;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.RealmProvider;

public final class EventResponseListener implements Response.Listener {

    public EventResponseListener(EventSyncManager eventSyncManager, String url, int attempt, int[] ids, List pending, int retryDelay, int offset) {
        this.syncManager = eventSyncManager;
        this.url = url;
        this.attempt = attempt;
        this.ids = ids;
        this.pending = pending;
        this.retryDelay = retryDelay;
        this.offset = offset;
    }

    @Override
    public final void onResponse(Object response) {
        String url = this.url;
        int attempt = this.attempt;
        int[] ids = this.ids;
        List pending = this.pending;
        int retryDelay = this.retryDelay;
        int offset = this.offset;
        JSONObject json = (JSONObject) response;
        EventSyncManager eventSyncManager = this.syncManager;
        boolean successful = false;
        try {
            // A missing key throws JSONException and leaves successful false, so that path calls
            // stopInit and posts no retry.
            successful = json.getBoolean("isSuccessfull");
            if (!successful) {
                SyncRetryTask syncRetryTask = new SyncRetryTask(attempt, 0, eventSyncManager, url, pending, ids);
                eventSyncManager.uiHandler.postDelayed(syncRetryTask, retryDelay);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            eventSyncManager.stopInit();
        }
        if (successful) {
            // is_feed is true exactly when the reply has no acid key.
            PreferencesUtils.putBoolean(eventSyncManager.context.getApplicationContext(), "is_feed", !json.has("acid"));
            boolean[] hasData = new boolean[1];
            try {
                EventSyncManager manager = EventSyncManager.instance;
                ScheduledExecutorService executor = manager.updateExecutor;
                // The next fetch is scheduled refreshInterval seconds ahead before the page is
                // stored, so it does not wait for the Realm transaction.
                DelayedSyncTask delayedSyncTask = new DelayedSyncTask(attempt, offset, eventSyncManager, url, pending, ids);
                executor.schedule(delayedSyncTask, manager.refreshInterval, TimeUnit.SECONDS);
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
                // A rejected schedule means the executor no longer accepts tasks, so it is shut
                // down, old events are purged, and this page is dropped unstored.
                EventSyncManager.instance.updateExecutor.shutdownNow();
                EventSyncManager.instance.purgeOldEvents();
                return;
            }
            Realm realm = RealmProvider.getInstance().getRealm();
            if (realm != null && !realm.isClosed()) {
                realm.executeTransactionAsync(new EventTransaction(eventSyncManager, json, offset, hasData, ids), new InitSuccessCallback(eventSyncManager, hasData, offset, attempt, pending, ids), new InitErrorCallback(eventSyncManager));
            } else {
                // Without an open Realm the page cannot be stored, so initialisation stops
                // instead.
                eventSyncManager.stopInit();
            }
        }
    }

    public final EventSyncManager syncManager;
    public final String url;
    public final int attempt;
    public final int[] ids;
    public final List pending;
    public final int retryDelay;
    public final int offset;
}
