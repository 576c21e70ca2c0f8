/*
 * Runnable scheduled by EventResponseListener after a stored page. It calls requestEvents again
 * with the same url, attempt, offset, ids and pending list, then marks a retry as pending on the
 * shared manager.
 */
package app.eventsync;

import java.util.List;

public final class DelayedSyncTask implements Runnable {

    public DelayedSyncTask(int attempt, int offset, EventSyncManager eventSyncManager, String url, List pending, int[] ids) {
        this.syncManager = eventSyncManager;
        this.url = url;
        this.attempt = attempt;
        this.offset = offset;
        this.ids = ids;
        this.pending = pending;
    }

    @Override
    public final void run() {
        EventSyncManager eventSyncManager = this.syncManager;
        String url = this.url;
        int attempt = this.attempt;
        eventSyncManager.requestEvents(url, attempt, this.offset, this.ids, this.pending);
        // The flags go on EventSyncManager.instance, not on the syncManager field, and only after
        // requestEvents returns; lastTake records this attempt.
        EventSyncManager manager = EventSyncManager.instance;
        manager.pendingRetry = true;
        manager.lastTake = attempt;
    }

    public final EventSyncManager syncManager;
    public final String url;
    public final int attempt;
    public final int offset;
    public final int[] ids;
    public final List pending;
}
