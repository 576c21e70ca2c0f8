// Replacement for Realm's io.realm.RealmList (the native Realm runtime can't load on a desktop
// JVM): a plain list of model objects that can be queried and sorted like a Realm.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    /**
     * Works on an unmanaged list too, unlike Realm, which throws.
     */
    public RealmQuery<E> where() {
        return new RealmQuery<>(null, () -> new ArrayList<>(this));
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().sort(fieldName, sortOrder).findAll();
    }

    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return where().sort(fieldName1, sortOrder1, fieldName2, sortOrder2).findAll();
    }

    /** A list held by a model object stays valid for as long as the object does. */
    public boolean isValid() {
        return true;
    }
}
