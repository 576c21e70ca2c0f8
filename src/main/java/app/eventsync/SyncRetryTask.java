/*
 * Runnable posted on the manager's UI handler after a failed events request. It logs the failure
 * when a logger is set, then requests the same url again with the original attempt, ids and
 * pending list.
 */
package app.eventsync;

import java.util.List;

public final class SyncRetryTask implements Runnable {

    public SyncRetryTask(int attempt, int mode, EventSyncManager eventSyncManager, String url, List pending, int[] ids) {
        this.mode = mode;
        this.syncManager = eventSyncManager;
        this.url = url;
        this.attempt = attempt;
        this.ids = ids;
        this.pending = pending;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        EventSyncManager eventSyncManager = this.syncManager;
        // mode 0: unsuccessful response, otherwise: network or server error
        switch (mode) {
            case 0:
                String url = this.url;
                int attempt = this.attempt;
                int[] ids = this.ids;
                List pending = this.pending;
                PinEntryListener logger = eventSyncManager.logger;
                if (logger != null) {
                    logger.writeToLogFile("ERROR - INIT EVENTS: " + url + " is Response Successful FALSE => retry");
                }
                // The retry starts from eventsLoaded, read when the task runs, not from the offset
                // of the failed request.
                eventSyncManager.requestEvents(url, attempt, eventSyncManager.eventsLoaded, ids, pending);
                return;
            // Any mode other than 0 lands here; the two branches differ only in the logged text.
            default:
                String errorUrl = this.url;
                int errorAttempt = this.attempt;
                int[] errorIds = this.ids;
                List errorPending = this.pending;
                PinEntryListener errorLogger = eventSyncManager.logger;
                if (errorLogger != null) {
                    errorLogger.writeToLogFile("ERROR - INIT EVENTS: " + errorUrl + " network or server communication error => retry in 10 sec");
                }
                // The wait before this call was set by the posting listener's retryDelay, not by
                // this task.
                eventSyncManager.requestEvents(errorUrl, errorAttempt, eventSyncManager.eventsLoaded, errorIds, errorPending);
                return;
        }
    }

    public final int mode;
    public final EventSyncManager syncManager;
    public final String url;
    public final int attempt;
    public final int[] ids;
    public final List pending;
}
