// Replacement for Realm's io.realm.internal.RealmObjectProxy, the interface of the proxies that
// Realm's bytecode transformer generates. The in-memory replacement makes no proxies, so no model
// object is ever one.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
