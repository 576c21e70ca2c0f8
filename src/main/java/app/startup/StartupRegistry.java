/*
 * Creates startup components once each and caches them by class. initialize runs under one static
 * lock, rejects as a cycle any class already in the caller's in-progress set, builds an
 * Initializer through its no-argument constructor, and stores what create returns. Only
 * WorkManagerInitializer is handled: any other Initializer fails the cast and is rethrown as
 * StartupException.
 */
package app.startup;

import android.content.Context;

import androidx.startup.Initializer;
import androidx.startup.StartupException;
import androidx.tracing.Trace;
import androidx.work.WorkManager;
import androidx.work.WorkManagerInitializer;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class StartupRegistry {
    public static volatile StartupRegistry instance = null;
    public static final Object lock = new Object();
    public final Context context;
    public final HashSet initializing;
    public final HashMap initialized;

    /**
     * Keeps the application context, not the caller's, so a short-lived Activity context is not
     * retained.
     */
    public StartupRegistry(Context context) {
        context = context.getApplicationContext();
        this.context = context;
        this.initializing = new HashSet();
        this.initialized = new HashMap();
    }

    /**
     * hashSet tracks the classes being built on the current chain, and the same set must be passed
     * through nested calls.
     */
    public final void initialize(Class clazz, HashSet hashSet) {
        Object object = lock;
        synchronized (object) {
            boolean tracing = Trace.isEnabled();
            try {
                if (tracing) {
                    Trace.beginSection(clazz.getSimpleName());
                }
                // Seeing the class again before it has finished means a cycle. This check sits
                // outside the inner try, so it surfaces as IllegalStateException.
                if (hashSet.contains(clazz)) {
                    throw new IllegalStateException(String.format("Cannot initialize %s. Cycle detected.", clazz.getName()));
                }
                if (!this.initialized.containsKey(clazz)) {
                    hashSet.add(clazz);
                    try {
                        Initializer initializer = (Initializer) clazz.getDeclaredConstructor().newInstance();
                        List dependencies = Collections.emptyList();
                        // Dependencies are initialized before the component itself
                        if (!dependencies.isEmpty()) {
                            Iterator iterator = dependencies.iterator();
                            while (iterator.hasNext()) {
                                Class dependency = (Class) iterator.next();
                                if (this.initialized.containsKey(dependency)) continue;
                                this.initialize(dependency, hashSet);
                            }
                        }
                        WorkManager workManagerComponent = ((WorkManagerInitializer) initializer).create(this.context);
                        // Removed only on success; if create throws, the class stays in hashSet.
                        hashSet.remove(clazz);
                        this.initialized.put(clazz, workManagerComponent);
                    }
                    catch (Throwable throwable) {
                        // Any failure, including a reflective one, is wrapped in StartupException.
                        throw new StartupException(throwable);
                    }
                } else {
                    this.initialized.get(clazz);
                }
                return;
            } finally {
                Trace.endSection();
            }
        }
    }
}
