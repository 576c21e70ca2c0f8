package app.data;

import android.content.Context;

import com.galnorio.common.instantWinService.InstantWinRealmModule;
import com.galnorio.common.lottoService.LottoRealmModule;
import com.galnorio.common.poolService.PoolRealmModule;
import com.galnorio.common.sportService.SportRealmModule;

import app.realm.RealmHolder;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Opens the app's Realms: one per module (sport, pool, lotto, instant win) and one over all four
 * for code that reads more than one. RealmHolder creates the single provider with the application
 * context. Each getter opens a new Realm, which its caller closes.
 */
public final class RealmProvider {
    private final RealmConfiguration sportConfig;
    private final RealmConfiguration poolConfig;
    private final RealmConfiguration lottoConfig;
    private final RealmConfiguration instantWinConfig;
    private final RealmConfiguration allConfig;

    public RealmProvider(Context context, long schemaVersion) {
        // Realm.init must run before any RealmConfiguration is built, so it comes first.
        Realm.init(context);
        sportConfig = config(schemaVersion, new SportRealmModule());
        poolConfig = config(schemaVersion, new PoolRealmModule());
        lottoConfig = config(schemaVersion, new LottoRealmModule());
        instantWinConfig = config(schemaVersion, new InstantWinRealmModule());
        // No name is set, so every config points at the same default file with the same schema
        // version; they differ only in their modules.
        allConfig = config(schemaVersion, new SportRealmModule(), new PoolRealmModule(), new LottoRealmModule(), new InstantWinRealmModule());
    }

    private static RealmConfiguration config(long schemaVersion, Object module, Object... modules) {
        // modules() takes a first module plus varargs, which is why config splits them the same
        // way.
        return new RealmConfiguration.Builder().schemaVersion(schemaVersion).modules(module, modules).build();
    }

    /** The provider that RealmHolder made at start-up. */
    public static RealmProvider getInstance() {
        return RealmHolder.INSTANCE.manager;
    }

    public static RealmProvider get() {
        return getInstance();
    }

    public Realm getRealm() {
        // Every call opens a new instance that must be closed on the thread that opened it.
        return Realm.getInstance(allConfig);
    }

    public Realm openRealm() {
        // The aliases below open the same all-modules or sport Realm; each returns its own
        // instance to close.
        return getRealm();
    }

    public Realm getCurrentRealm() {
        return getRealm();
    }

    public Realm getRealmCopy() {
        return getRealm();
    }

    public Realm getSportRealm() {
        return Realm.getInstance(sportConfig);
    }

    public Realm getEventRealm() {
        return getSportRealm();
    }

    public Realm getEventsRealm() {
        return getSportRealm();
    }

    public Realm getPoolRealm() {
        return Realm.getInstance(poolConfig);
    }

    public Realm getLottoRealm() {
        return Realm.getInstance(lottoConfig);
    }

    public Realm getInstantWinRealm() {
        return Realm.getInstance(instantWinConfig);
    }

    /** Closes a Realm that a getter opened; null or already closed is fine. */
    public static void close(Realm realm) {
        // Null and already closed Realms are skipped, so this can sit in a finally block after a
        // failed open.
        if (realm != null && !realm.isClosed()) realm.close();
    }

    public static void closeRealm(Realm realm) {
        close(realm);
    }
}
