// Replacement for Realm's io.realm.RealmConfiguration (the native Realm runtime can't load on a
// desktop JVM): the schema of a Realm, the model classes of its @RealmModule modules.
package io.realm;

import io.realm.annotations.RealmModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class RealmConfiguration {
    final Set<Class<?>> schema;
    final long schemaVersion;

    private RealmConfiguration(Set<Class<?>> schema, long schemaVersion) {
        this.schema = Collections.unmodifiableSet(schema);
        this.schemaVersion = schemaVersion;
    }

    public static class Builder {
        private final Set<Class<?>> schema = new LinkedHashSet<>();
        private long schemaVersion;

        public Builder modules(Object baseModule, Object... additionalModules) {
            addModule(baseModule);
            for (Object module : additionalModules) addModule(module);
            return this;
        }

        private void addModule(Object module) {
            // A module without @RealmModule fails with NullPointerException, unlike Realm's
            // IllegalArgumentException.
            schema.addAll(Arrays.asList(module.getClass().getAnnotation(RealmModule.class).classes()));
        }

        /** Kept for the API: the in-memory store holds no older schema to migrate. */
        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(schema, schemaVersion);
        }
    }
}
