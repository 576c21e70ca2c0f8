/*
 * Volley error listener for an events request. On any network or server error it posts a mode-1
 * SyncRetryTask to the manager's UI handler after retryDelay milliseconds, carrying over the url,
 * attempt, ids and pending list.
 */
package app.eventsync;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public final class EventErrorListener implements Response.ErrorListener {

    public EventErrorListener(int attempt, int retryDelay, EventSyncManager eventSyncManager, String url, List pending, int[] ids) {
        this.syncManager = eventSyncManager;
        this.url = url;
        this.attempt = attempt;
        this.ids = ids;
        this.pending = pending;
        this.retryDelay = retryDelay;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        // Mode 1 selects SyncRetryTask's error branch, which requests again from eventsLoaded
        // rather than from the offset that failed.
        SyncRetryTask syncRetryTask = new SyncRetryTask(this.attempt, 1, this.syncManager, this.url, this.pending, this.ids);
        this.syncManager.uiHandler.postDelayed(syncRetryTask, this.retryDelay);
    }

    public final EventSyncManager syncManager;
    public final String url;
    public final int attempt;
    public final int[] ids;
    public final List pending;
    public final int retryDelay;
}
