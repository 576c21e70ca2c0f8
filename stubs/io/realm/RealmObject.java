// Replacement for Realm's io.realm.RealmObject, the base of the app's Realm models (the native
// Realm runtime can't load on a desktop JVM). A managed object is one that the in-memory store
// (RealmStore) holds; its fields are plain Java fields that queries read by reflection.
package io.realm;

public abstract class RealmObject {
    /** Set while the store holds this object: it's managed. */
    transient boolean managed;
    /** Set once the object has been deleted from the store. */
    transient boolean deleted;

    /** False once deleted; an unmanaged object is always valid, as in Realm. */
    public final boolean isValid() {
        return !deleted;
    }

    public final boolean isManaged() {
        return managed;
    }

    public final void deleteFromRealm() {
        // An unmanaged object doesn't throw here, unlike Realm.
        RealmStore.remove(this);
    }
}
