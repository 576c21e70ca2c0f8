/*
 * Runnable that sends one GET request for the URL at a fixed position in a shared list, using the
 * manager's retry policy and the queue from CrashReportingSetup. Replies go to EventsErrorListener
 * and network errors go to ActionCallback(10).
 */
package app.eventsync;

import com.android.volley.Request;

import java.util.ArrayList;

import org.json.JSONObject;

import network.CrashReportingSetup;
import app.sync.ActionCallback;

public final class ScheduledFetchTask implements Runnable {

    public ScheduledFetchTask(EventSyncManager eventSyncManager, ArrayList urls, int index) {
        this.syncManager = eventSyncManager;
        this.urls = urls;
        this.index = index;
    }

    @Override
    public final void run() {
        EventSyncManager eventSyncManager = this.syncManager;
        // The list is read when the task runs, so it must then hold at least index + 1 entries, or
        // get throws IndexOutOfBoundsException.
        String url = (String) this.urls.get(this.index);
        Request<JSONObject> apiJsonRequest = new ApiJsonRequest(url, new EventsErrorListener(eventSyncManager), new ActionCallback(10));
        apiJsonRequest.setRetryPolicy(eventSyncManager.retryPolicy);
        CrashReportingSetup.getInstance(eventSyncManager.context.getApplicationContext()).addToRequestQueue(apiJsonRequest);
    }

    public final EventSyncManager syncManager;
    public final ArrayList urls;
    public final int index;
}
