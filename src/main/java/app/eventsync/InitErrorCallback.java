/*
 * Handles a failed event-init Realm transaction by stopping the manager's update executor at once,
 * then ending the init run on the given manager.
 */
package app.eventsync;

import io.realm.Realm;

public final class InitErrorCallback implements Realm.Transaction.OnError {
    public final EventSyncManager service;

    @Override
    public final void onError(Throwable error) {
        EventSyncManager.instance.updateExecutor.shutdownNow();
        service.stopInit();
    }

    public InitErrorCallback(EventSyncManager service) {
        this.service = service;
    }
}
