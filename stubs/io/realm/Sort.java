// Replacement for Realm's io.realm.Sort (the native Realm runtime can't load on a desktop JVM).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
