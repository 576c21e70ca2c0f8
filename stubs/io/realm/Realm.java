// Replacement for Realm's io.realm.Realm (the native Realm runtime can't load on a desktop JVM).
// A Realm is a handle on the process's in-memory store (RealmStore) limited to the model classes
// of its configuration. A write transaction holds the one write lock and can be rolled back; its
// commit calls the change listeners of the open Realms that share a class with it, on their
// loopers. Async transactions run on a background thread and post their callbacks to the calling
// thread's looper, the main looper when it has none.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Realm implements Closeable {
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    private static final List<Realm> LISTENING = new CopyOnWriteArrayList<>();
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "realm-async");
        thread.setDaemon(true);
        return thread;
    });
    private static Context applicationContext;

    private final RealmConfiguration configuration;
    private final List<RealmChangeListener<Realm>> listeners = new CopyOnWriteArrayList<>();
    private Handler listenerHandler;
    private RealmStore.Snapshot snapshot;
    private volatile boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Each call gives a new handle, and close only marks that handle; Realm instead returns the
     * thread's cached instance and counts references until each one is closed.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    private void checkSchema(Class<?> clazz) {
        if (!configuration.schema.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkSchema(clazz);
        return new RealmQuery<>(this, () -> RealmStore.rows(clazz));
    }

    /**
     * A second begin on the same thread gets the reentrant lock again and takes a fresh snapshot,
     * where Realm throws IllegalStateException.
     */
    public void beginTransaction() {
        WRITE_LOCK.lock();
        snapshot = RealmStore.snapshot(configuration.schema);
    }

    public void commitTransaction() {
        endTransaction();
        for (Realm realm : LISTENING) {
            if (!Collections.disjoint(realm.configuration.schema, configuration.schema)) {
                realm.listenerHandler.post(() -> {
                    for (RealmChangeListener<Realm> listener : realm.listeners) {
                        if (!realm.closed) listener.onChange(realm);
                    }
                });
            }
        }
    }

    public void cancelTransaction() {
        RealmStore.restore(configuration.schema, snapshot);
        endTransaction();
    }

    private void endTransaction() {
        if (snapshot == null) throw new IllegalStateException("Not in a transaction");
        snapshot = null;
        WRITE_LOCK.unlock();
    }

    public boolean isInTransaction() {
        return snapshot != null;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        Handler caller = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        ASYNC.execute(() -> {
            Realm background = getInstance(configuration);
            try {
                background.executeTransaction(transaction);
            } catch (Throwable e) {
                if (onError != null) caller.post(() -> onError.onError(e));
                return;
            } finally {
                background.close();
            }
            if (onSuccess != null) caller.post(onSuccess::onSuccess);
        });
    }

    /**
     * No open transaction is needed here or in delete and deleteAll, unlike Realm, which throws
     * IllegalStateException for writes outside a transaction.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkSchema(clazz);
        E object = RealmStore.newObject(clazz);
        RealmStore.add(object);
        return object;
    }

    public <E extends RealmObject> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) {
        checkSchema(clazz);
        try {
            return RealmStore.fromJson(clazz, json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Could not map JSON", e);
        }
    }

    public <E extends RealmObject> void createOrUpdateAllFromJson(Class<E> clazz, JSONArray json) {
        for (int i = 0; i < json.length(); i++) {
            createOrUpdateObjectFromJson(clazz, json.optJSONObject(i));
        }
    }

    public <E extends RealmObject> E copyFromRealm(E object) {
        return RealmStore.copy(object, new IdentityHashMap<>());
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkSchema(clazz);
        RealmStore.clear(clazz);
    }

    public void deleteAll() {
        for (Class<?> clazz : configuration.schema) RealmStore.clear(clazz);
    }

    public boolean isEmpty() {
        for (Class<?> clazz : configuration.schema) {
            if (!RealmStore.rows(clazz).isEmpty()) return false;
        }
        return true;
    }

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        if (listenerHandler == null) {
            // A thread without a looper falls back to the main looper here, where Realm throws
            // IllegalStateException when a listener is added on such a thread.
            listenerHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        }
        listeners.add(listener);
        if (!LISTENING.contains(this)) LISTENING.add(this);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        LISTENING.remove(this);
    }

    @Override
    public void close() {
        closed = true;
        LISTENING.remove(this);
    }

    public boolean isClosed() {
        return closed;
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
