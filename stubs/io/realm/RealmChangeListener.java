// Replacement for Realm's io.realm.RealmChangeListener (the native Realm runtime can't load on a
// desktop JVM).
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
