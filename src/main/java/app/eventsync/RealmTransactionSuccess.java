/*
 * After a Realm transaction succeeds, empties the manager's active, inactive and pending-id
 * collections, then restarts initialisation with startInit(true).
 */
package app.eventsync;

import io.realm.Realm;

public final class RealmTransactionSuccess implements Realm.Transaction.OnSuccess {
    public final EventSyncManager service;

    @Override
    public final void onSuccess() {
        EventSyncManager service = this.service;
        service.activeIndexes.clear();
        service.inactiveIndexes.clear();
        service.pendingEventIds.clear();

        // Runs after the clears, so the new run starts with empty tracking state.
        service.startInit(true);
    }

    public RealmTransactionSuccess(EventSyncManager service) {
        this.service = service;
    }
}
