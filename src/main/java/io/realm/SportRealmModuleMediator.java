/*
 * Routes Realm persistence operations for four model classes, Odd, Live, Event and Bt, to their
 * generated proxy classes. Each operation method first finds the model class, from a Class
 * argument, a simple class name, or an object's runtime class (the superclass when the object is a
 * proxy). It then compares that class against the four in turn, calls the matching proxy's static
 * method, and throws the missing-proxy exception for anything else. The class set, the simple
 * names, the schema map and every dispatch chain list the same four classes, so a new model must
 * be added to all of them. No class here is embedded, and only Event reports a primary key.
 */
package io.realm;

import android.util.JsonReader;

import com.galnorio.common.model.event.Event;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RealmProxyMediator for the model classes of the sport module.
 */
@RealmModule
class SportRealmModuleMediator extends RealmProxyMediator {

    /**
     * The four model classes this mediator serves; wrapped as unmodifiable so callers of
     * getModelClasses cannot add or remove entries.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // Capacity 4 matches the number of classes added below.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(4);
        modelClasses.add(com.galnorio.common.model.event.Odd.class);
        modelClasses.add(com.galnorio.common.model.event.Live.class);
        modelClasses.add(com.galnorio.common.model.event.Event.class);
        modelClasses.add(com.galnorio.common.model.event.Bt.class);
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * No state is set up here; everything the mediator uses is static or passed in per call.
     */
    public SportRealmModuleMediator() {}

    /**
     * Returns the same shared unmodifiable set on every call rather than a fresh copy.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Builds an empty proxy for the given class while the shared object context holds the realm,
     * row, column info and default-value and excluded-field settings. The context is filled before
     * the constructor runs and cleared afterwards.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context object comes from BaseRealm and is reused across calls, which is why it must
        // be cleared when this method ends.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // Must precede construction: the proxy is created with a no-argument constructor, so
            // the row and realm can only reach it through this context.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // Runs after the context is set, but the finally block still clears it if this check
            // throws.
            checkClass(clazz);

            if (clazz.equals(com.galnorio.common.model.event.Odd.class)) {
                return clazz.cast(new com_galnorio_common_model_event_OddRealmProxy());
            } else if (clazz.equals(com.galnorio.common.model.event.Live.class)) {
                return clazz.cast(new com_galnorio_common_model_event_LiveRealmProxy());
            } else if (clazz.equals(com.galnorio.common.model.event.Event.class)) {
                return clazz.cast(new com_galnorio_common_model_event_EventRealmProxy());
            } else if (clazz.equals(com.galnorio.common.model.event.Bt.class)) {
                return clazz.cast(new com_galnorio_common_model_event_BtRealmProxy());
            } else {
                // Reached for any class outside the four, for example a model class that belongs
                // to a different module.
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Runs on success and on every exception path, so a failed lookup or construction
            // leaves no realm or row in the shared context for a later call.
            objectContext.clear();
        }
    }

    /**
     * Every branch throws: none of the four classes is embedded (see isEmbedded), so an embedded
     * update can never succeed for them.
     */
    @Override
    public <E extends RealmModel> void updateEmbeddedObject(Realm realm,E unmanagedSrc, E realmSrc, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Takes the superclass unconditionally, so realmSrc is expected to be a proxy instance;
        // for a managed Live the proxy's superclass is Live.
        @SuppressWarnings("unchecked") final Class<E> clazz = (Class<E>) realmSrc.getClass().getSuperclass();

        if (clazz.equals(com.galnorio.common.model.event.Odd.class)) {
            // The fully qualified name is passed so the exception names the exact model class.
            throw getNotEmbeddedClassException("com.galnorio.common.model.event.Odd");
        } else if (clazz.equals(com.galnorio.common.model.event.Live.class)) {
            throw getNotEmbeddedClassException("com.galnorio.common.model.event.Live");
        } else if (clazz.equals(com.galnorio.common.model.event.Event.class)) {
            throw getNotEmbeddedClassException("com.galnorio.common.model.event.Event");
        } else if (clazz.equals(com.galnorio.common.model.event.Bt.class)) {
            throw getNotEmbeddedClassException("com.galnorio.common.model.event.Bt");
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Asks the matching proxy to build its column info against the given schema info; copyOrUpdate
     * later reads that info back through realm.getSchema().getColumnInfo.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo mutableSchemaInfo) {
        checkClass(clazz);

        if (clazz.equals(com.galnorio.common.model.event.Odd.class)) {
            return com_galnorio_common_model_event_OddRealmProxy.createColumnInfo(mutableSchemaInfo);
        } else if (clazz.equals(com.galnorio.common.model.event.Live.class)) {
            return com_galnorio_common_model_event_LiveRealmProxy.createColumnInfo(mutableSchemaInfo);
        } else if (clazz.equals(com.galnorio.common.model.event.Event.class)) {
            return com_galnorio_common_model_event_EventRealmProxy.createColumnInfo(mutableSchemaInfo);
        } else if (clazz.equals(com.galnorio.common.model.event.Bt.class)) {
            return com_galnorio_common_model_event_BtRealmProxy.createColumnInfo(mutableSchemaInfo);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Maps a model class to the short name used in the schema, e.g. Event.class gives "Event";
     * getClazzImpl performs the reverse lookup and must stay in step with these strings.
     */
    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(com.galnorio.common.model.event.Odd.class)) {
            return "Odd";
        } else if (clazz.equals(com.galnorio.common.model.event.Live.class)) {
            return "Live";
        } else if (clazz.equals(com.galnorio.common.model.event.Event.class)) {
            return "Event";
        } else if (clazz.equals(com.galnorio.common.model.event.Bt.class)) {
            return "Bt";
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Copies an object into the realm, or updates the existing one when update is true, by passing
     * the object, the class's column info, the cache and the import flags to the matching proxy.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("SuspiciousMethodCalls") final Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        if (clazz.equals(com.galnorio.common.model.event.Odd.class)) {
            // The column info is fetched from the realm's schema and cast to the proxy's own
            // ColumnInfo subtype, so it must have been created by the same proxy's
            // createColumnInfo.
            return clazz.cast(com_galnorio_common_model_event_OddRealmProxy.copyOrUpdate(realm, (com_galnorio_common_model_event_OddRealmProxy.OddColumnInfo) realm.getSchema().getColumnInfo(com.galnorio.common.model.event.Odd.class), (com.galnorio.common.model.event.Odd) obj, update, cache, flags));
        } else if (clazz.equals(com.galnorio.common.model.event.Live.class)) {
            return clazz.cast(com_galnorio_common_model_event_LiveRealmProxy.copyOrUpdate(realm, (com_galnorio_common_model_event_LiveRealmProxy.LiveColumnInfo) realm.getSchema().getColumnInfo(com.galnorio.common.model.event.Live.class), (com.galnorio.common.model.event.Live) obj, update, cache, flags));
        } else if (clazz.equals(com.galnorio.common.model.event.Event.class)) {
            return clazz.cast(com_galnorio_common_model_event_EventRealmProxy.copyOrUpdate(realm, (com_galnorio_common_model_event_EventRealmProxy.EventColumnInfo) realm.getSchema().getColumnInfo(com.galnorio.common.model.event.Event.class), (com.galnorio.common.model.event.Event) obj, update, cache, flags));
        } else if (clazz.equals(com.galnorio.common.model.event.Bt.class)) {
            return clazz.cast(com_galnorio_common_model_event_BtRealmProxy.copyOrUpdate(realm, (com_galnorio_common_model_event_BtRealmProxy.BtColumnInfo) realm.getSchema().getColumnInfo(com.galnorio.common.model.event.Bt.class), (com.galnorio.common.model.event.Bt) obj, update, cache, flags));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts one object through its proxy and returns the long produced by that proxy's insert;
     * the caller's cache is passed through unchanged.
     */
    @Override
    public long insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings({"SuspiciousMethodCalls", "unchecked"}) final Class<? extends RealmModel> clazz = (Class<? extends RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        // Dispatch uses the resolved model class rather than the runtime class, so managed proxies
        // and unmanaged instances take the same branch.
        if (clazz.equals(com.galnorio.common.model.event.Odd.class)) {
            return com_galnorio_common_model_event_OddRealmProxy.insert(realm, (com.galnorio.common.model.event.Odd) object, cache);
        } else if (clazz.equals(com.galnorio.common.model.event.Live.class)) {
            return com_galnorio_common_model_event_LiveRealmProxy.insert(realm, (com.galnorio.common.model.event.Live) object, cache);
        } else if (clazz.equals(com.galnorio.common.model.event.Event.class)) {
            return com_galnorio_common_model_event_EventRealmProxy.insert(realm, (com.galnorio.common.model.event.Event) object, cache);
        } else if (clazz.equals(com.galnorio.common.model.event.Bt.class)) {
            return com_galnorio_common_model_event_BtRealmProxy.insert(realm, (com.galnorio.common.model.event.Bt) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Bulk insert: the first element's class decides which proxy handles the entire collection, so
     * every element is expected to share that class.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // One cache is sized to the collection and shared by the single-object insert and the
        // iterator-based insert below, so both calls record into and read from the same map.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection skips everything and inserts nothing.
        if (iterator.hasNext()) {
            // Only the first element is read here; the iterator is then positioned on the second
            // element for the bulk call.
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings({"SuspiciousMethodCalls", "unchecked"}) final Class<? extends RealmModel> clazz = (Class<? extends RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(com.galnorio.common.model.event.Odd.class)) {
                com_galnorio_common_model_event_OddRealmProxy.insert(realm, (com.galnorio.common.model.event.Odd) object, cache);
            } else if (clazz.equals(com.galnorio.common.model.event.Live.class)) {
                com_galnorio_common_model_event_LiveRealmProxy.insert(realm, (com.galnorio.common.model.event.Live) object, cache);
            } else if (clazz.equals(com.galnorio.common.model.event.Event.class)) {
                com_galnorio_common_model_event_EventRealmProxy.insert(realm, (com.galnorio.common.model.event.Event) object, cache);
            } else if (clazz.equals(com.galnorio.common.model.event.Bt.class)) {
                com_galnorio_common_model_event_BtRealmProxy.insert(realm, (com.galnorio.common.model.event.Bt) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // With a single-element collection the work is already done; otherwise the remaining
            // elements go to the same proxy's iterator-based insert.
            if (iterator.hasNext()) {
                if (clazz.equals(com.galnorio.common.model.event.Odd.class)) {
                    com_galnorio_common_model_event_OddRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.galnorio.common.model.event.Live.class)) {
                    com_galnorio_common_model_event_LiveRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.galnorio.common.model.event.Event.class)) {
                    com_galnorio_common_model_event_EventRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.galnorio.common.model.event.Bt.class)) {
                    com_galnorio_common_model_event_BtRealmProxy.insert(realm, iterator, cache);
                } else {
                    // This branch repeats the class chain above, and any class it could reach here
                    // has already been rejected by the first chain.
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Same dispatch as the single-object insert, but calls insertOrUpdate so each proxy may update
     * an existing row instead of adding one.
     */
    @Override
    public long insertOrUpdate(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings({"SuspiciousMethodCalls", "unchecked"}) final Class<? extends RealmModel> clazz = (Class<? extends RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        if (clazz.equals(com.galnorio.common.model.event.Odd.class)) {
            return com_galnorio_common_model_event_OddRealmProxy.insertOrUpdate(realm, (com.galnorio.common.model.event.Odd) object, cache);
        } else if (clazz.equals(com.galnorio.common.model.event.Live.class)) {
            return com_galnorio_common_model_event_LiveRealmProxy.insertOrUpdate(realm, (com.galnorio.common.model.event.Live) object, cache);
        } else if (clazz.equals(com.galnorio.common.model.event.Event.class)) {
            return com_galnorio_common_model_event_EventRealmProxy.insertOrUpdate(realm, (com.galnorio.common.model.event.Event) object, cache);
        } else if (clazz.equals(com.galnorio.common.model.event.Bt.class)) {
            return com_galnorio_common_model_event_BtRealmProxy.insertOrUpdate(realm, (com.galnorio.common.model.event.Bt) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Bulk insert-or-update with the same shape as the bulk insert: the first element fixes the
     * proxy, the shared cache spans both calls, and an empty collection does nothing.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // Sized to the whole collection because both the first element and the rest are recorded
        // in this one map.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings({"SuspiciousMethodCalls", "unchecked"}) final Class<? extends RealmModel> clazz = (Class<? extends RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(com.galnorio.common.model.event.Odd.class)) {
                com_galnorio_common_model_event_OddRealmProxy.insertOrUpdate(realm, (com.galnorio.common.model.event.Odd) object, cache);
            } else if (clazz.equals(com.galnorio.common.model.event.Live.class)) {
                com_galnorio_common_model_event_LiveRealmProxy.insertOrUpdate(realm, (com.galnorio.common.model.event.Live) object, cache);
            } else if (clazz.equals(com.galnorio.common.model.event.Event.class)) {
                com_galnorio_common_model_event_EventRealmProxy.insertOrUpdate(realm, (com.galnorio.common.model.event.Event) object, cache);
            } else if (clazz.equals(com.galnorio.common.model.event.Bt.class)) {
                com_galnorio_common_model_event_BtRealmProxy.insertOrUpdate(realm, (com.galnorio.common.model.event.Bt) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // Entered only when at least two elements exist; for three elements, one is handled
            // above and two are handled here through the iterator.
            if (iterator.hasNext()) {
                if (clazz.equals(com.galnorio.common.model.event.Odd.class)) {
                    com_galnorio_common_model_event_OddRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.galnorio.common.model.event.Live.class)) {
                    com_galnorio_common_model_event_LiveRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.galnorio.common.model.event.Event.class)) {
                    com_galnorio_common_model_event_EventRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.galnorio.common.model.event.Bt.class)) {
                    com_galnorio_common_model_event_BtRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Makes an unmanaged copy of a managed object, following links down to maxDepth; the cache is
     * passed through so the proxy can reuse copies it has already made.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Like updateEmbeddedObject, uses the superclass directly, so realmObject must be a proxy
        // instance.
        @SuppressWarnings("unchecked") final Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(com.galnorio.common.model.event.Odd.class)) {
            // 0 is passed as the starting depth, so with maxDepth 2 the copy starts at level 0 and
            // the proxy is told it may go down to level 2.
            return clazz.cast(com_galnorio_common_model_event_OddRealmProxy.createDetachedCopy((com.galnorio.common.model.event.Odd) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.galnorio.common.model.event.Live.class)) {
            return clazz.cast(com_galnorio_common_model_event_LiveRealmProxy.createDetachedCopy((com.galnorio.common.model.event.Live) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.galnorio.common.model.event.Event.class)) {
            return clazz.cast(com_galnorio_common_model_event_EventRealmProxy.createDetachedCopy((com.galnorio.common.model.event.Event) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.galnorio.common.model.event.Bt.class)) {
            return clazz.cast(com_galnorio_common_model_event_BtRealmProxy.createDetachedCopy((com.galnorio.common.model.event.Bt) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Always reports true for this mediator; nothing in this class branches on the value.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }

    /**
     * Creates or updates an object of the requested class from a JSON object; the update flag is
     * passed on to the proxy, and JSON errors propagate as JSONException.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // The class argument is checked before any branch is compared.
        checkClass(clazz);

        if (clazz.equals(com.galnorio.common.model.event.Odd.class)) {
            return clazz.cast(com_galnorio_common_model_event_OddRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.galnorio.common.model.event.Live.class)) {
            return clazz.cast(com_galnorio_common_model_event_LiveRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.galnorio.common.model.event.Event.class)) {
            return clazz.cast(com_galnorio_common_model_event_EventRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.galnorio.common.model.event.Bt.class)) {
            return clazz.cast(com_galnorio_common_model_event_BtRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reads one object of the requested class from a streaming JSON reader; reader failures
     * propagate as IOException.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        checkClass(clazz);

        if (clazz.equals(com.galnorio.common.model.event.Odd.class)) {
            return clazz.cast(com_galnorio_common_model_event_OddRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.galnorio.common.model.event.Live.class)) {
            return clazz.cast(com_galnorio_common_model_event_LiveRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.galnorio.common.model.event.Event.class)) {
            return clazz.cast(com_galnorio_common_model_event_EventRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.galnorio.common.model.event.Bt.class)) {
            return clazz.cast(com_galnorio_common_model_event_BtRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inverse of getSimpleClassNameImpl: "Bt" gives Bt.class, while a name not among the four,
     * such as "odd" with a lowercase first letter, falls through to the missing-proxy exception
     * because the comparison is exact.
     */
    @Override
    public Class<? extends RealmModel> getClazzImpl(String className) {
        checkClassName(className);

        if (className.equals("Odd")) {
            return com.galnorio.common.model.event.Odd.class;
        } else if (className.equals("Live")) {
            return com.galnorio.common.model.event.Live.class;
        } else if (className.equals("Event")) {
            return com.galnorio.common.model.event.Event.class;
        } else if (className.equals("Bt")) {
            return com.galnorio.common.model.event.Bt.class;
        } else {
            throw getMissingProxyClassException(className);
        }
    }

    /**
     * Uses isAssignableFrom, so Event and any subclass of it report a primary key; Odd, Live and
     * Bt, and any other class, report none.
     */
    @Override
    public boolean hasPrimaryKeyImpl(Class<? extends RealmModel> clazz) {
        if (Event.class.isAssignableFrom(clazz)) return true;
        return false;
    }

    /**
     * Builds a new map on every call, pairing each of the four classes with the schema its proxy
     * expects.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // Capacity 4 matches the four entries put below.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(4);
        infoMap.put(com.galnorio.common.model.event.Odd.class, com_galnorio_common_model_event_OddRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.galnorio.common.model.event.Live.class, com_galnorio_common_model_event_LiveRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.galnorio.common.model.event.Event.class, com_galnorio_common_model_event_EventRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.galnorio.common.model.event.Bt.class, com_galnorio_common_model_event_BtRealmProxy.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    /**
     * All four known classes return false; any other class throws rather than returning false, so
     * the method also checks that the class belongs to this module.
     */
    @Override
    public <E extends RealmModel> boolean isEmbedded(Class<E> clazz) {
        if (clazz.equals(com.galnorio.common.model.event.Odd.class)) {
            return false;
        } else if (clazz.equals(com.galnorio.common.model.event.Live.class)) {
            return false;
        } else if (clazz.equals(com.galnorio.common.model.event.Event.class)) {
            return false;
        } else if (clazz.equals(com.galnorio.common.model.event.Bt.class)) {
            return false;
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }
}
