/*
 * Continues or finishes event initialisation after a Realm transaction succeeds. It first stops
 * the shared update executor. It then reads the first slot of a flag array shared with the
 * transaction. When that slot is set, it advances the loaded count by this batch, tells every
 * listener and requests the next batch. Otherwise it stores timing in preferences, logs the init
 * time and ends the run.
 */
package app.eventsync;

import androidx.work.PreferencesUtils;

import io.realm.Realm;

import java.util.List;

public final class InitSuccessCallback implements Realm.Transaction.OnSuccess {
    public final EventSyncManager service;
    /**
     * Only index 0 is read; true means another batch is requested.
     */
    public final boolean[] successFlags;
    public final int initialCount;
    public final int eventCount;
    public final List pendingEvents;
    public final int[] eventTypes;

    @Override
    public final void onSuccess() {
        boolean success;
        EventSyncManager.instance.updateExecutor.shutdownNow();

        success = successFlags[0];
        EventSyncManager service = this.service;
        if (success) {
            // Example: initialCount 200 and eventCount 100 give eventsLoaded 300, which is also
            // the first argument used to build the next URL.
            service.eventsLoaded = this.initialCount + eventCount;
            for (StatusListener listener : service.listeners) {
                listener.eventInitInProgress(service.eventsLoaded, service.retries);
            }

            String url = EventSyncManager.buildEventsUrl(service.eventsLoaded, this.eventCount, pendingEvents);

            service.requestEvents(url, eventCount, service.eventsLoaded, this.eventTypes, this.pendingEvents);
        } else {
            // Init start minus last check time, saved before last_Timestamp is written with the
            // check time.
            long lastDelta = service.initStartTime - service.lastCheckTime;
            PreferencesUtils.putLong(service.context, "last_Delta_Timestamp", lastDelta);
            PreferencesUtils.putLong(service.context.getApplicationContext(), "last_Timestamp", service.lastCheckTime);

            long loadTime = System.currentTimeMillis() - service.initStartTime;
            PreferencesUtils.putLong(service.context.getApplicationContext(), "load_event_time", loadTime);
            PreferencesUtils.putBoolean(service.context.getApplicationContext(), "load_event_success", true);

            PinEntryListener logger = service.logger;
            if (logger != null) {
                logger.writeToLogFile("Init time (success): " + loadTime + "ms");
            }

            // -1 marks that no init start time is held any more.
            service.initStartTime = -1L;
            service.stopInit();
        }
    }

    public InitSuccessCallback(EventSyncManager service, boolean[] successFlags, int initialCount, int eventCount, List pendingEvents, int[] eventTypes) {
        this.service = service;
        this.successFlags = successFlags;
        this.initialCount = initialCount;
        this.eventCount = eventCount;
        this.pendingEvents = pendingEvents;
        this.eventTypes = eventTypes;
    }
}
