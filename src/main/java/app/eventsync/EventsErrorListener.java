/*
 * Serves as Volley success and error listener and as Realm transaction success and error callback.
 * Errors clear the running flag and mark the app offline. A reply is stored through a DataSyncTask
 * in an async Realm transaction. onSuccess records sync times and sets the manager's initialized
 * flag.
 */
package app.eventsync;

import androidx.work.PreferencesUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnorio.common.model.event.Event;

import io.realm.Realm;

import java.util.Date;

import org.json.JSONObject;

import app.data.AppContext;
import app.data.EventKind;
import app.data.RealmProvider;
import app.sync.ActionCallback;
import app.sync.DataSyncTask;

public final class EventsErrorListener implements Response.ErrorListener, Response.Listener, Realm.Transaction.OnSuccess, Realm.Transaction.OnError {

    public EventsErrorListener(EventSyncManager eventSyncManager) {
        this.syncManager = eventSyncManager;
    }

    @Override
    public final void onError(Throwable error) {
        AppContext.instance.eventSyncRunning = false;
        if (!this.syncManager.stopped) {
            // Once the manager is stopped, failures no longer change the online flag.
            AppContext.instance.online = false;
        }
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        AppContext.instance.eventSyncRunning = false;
        if (!this.syncManager.stopped) {
            AppContext.instance.online = false;
        }
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject json = (JSONObject) response;
        EventSyncManager eventSyncManager = this.syncManager;
        // The reply is stored off the calling thread; ActionCallback 11 and 12 receive that
        // transaction's success and error.
        RealmProvider.getInstance().getRealm().executeTransactionAsync(new DataSyncTask(6, eventSyncManager, json), new ActionCallback(11), new ActionCallback(12));
    }

    @Override
    public final void onSuccess() {
        EventSyncManager eventSyncManager = this.syncManager;
        Date date = new Date();
        AppContext.instance.saveSyncTime(date, EventKind.SPORT);
        AppContext.instance.eventSyncRunning = false;
        long lastTimestamp = eventSyncManager.lastCheckTime;
        // The delta is the current getTime value minus lastCheckTime, the lts saved by
        // EventTransaction or SyncTask; both numbers go to preferences.
        long time = date.getTime() - lastTimestamp;
        PreferencesUtils.putLong(eventSyncManager.context.getApplicationContext(), "last_Timestamp", lastTimestamp);
        PreferencesUtils.putLong(eventSyncManager.context, "last_Delta_Timestamp", time);
        boolean hasStatusOneEvent = false;
        try {
            Realm realm = RealmProvider.getInstance().getRealm();
            boolean found;
            try {
                // The lookup asks whether any stored event has st equal to 1.
                found = realm.where(Event.class).equalTo("st", Integer.valueOf(1)).findFirst() != null;
            } catch (Throwable th) {
                if (realm != null) {
                    try {
                        // On a query failure the Realm is closed before rethrowing. A failure
                        // while closing is attached to the first as suppressed, so the query error
                        // is the one that propagates.
                        realm.close();
                    } catch (Throwable closeError) {
                        try {
                            Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class).invoke(th, closeError);
                        } catch (Exception ignored) {
                        }
                    }
                }
                throw th;
            }
            realm.close();
            hasStatusOneEvent = found;
        } catch (Exception e) {
            // Realm errors leave the flag at false
        }
        // initialized is true only when a status-1 event exists and both the query and the close
        // succeeded.
        eventSyncManager.initialized = hasStatusOneEvent;
    }

    public final EventSyncManager syncManager;
}
