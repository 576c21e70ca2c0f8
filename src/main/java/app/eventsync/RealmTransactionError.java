/*
 * Error callback for a Realm transaction that takes no action on the failure.
 */
package app.eventsync;

import io.realm.Realm;

public final class RealmTransactionError implements Realm.Transaction.OnError {
    @Override
    public final void onError(Throwable error) {
        EventSyncManager manager = EventSyncManager.instance;
    }
}
