/*
 * Realm transaction that deletes every object in the realm it is given.
 */
package app.eventsync;

import io.realm.Realm;

public final class RealmTransactionBlock implements Realm.Transaction {
    @Override
    public final void execute(Realm backgroundThreadRealm) {
        backgroundThreadRealm.deleteAll();
    }
}
