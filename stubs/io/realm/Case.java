// Replacement for Realm's io.realm.Case (the native Realm runtime can't load on a desktop JVM).
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
