/*
 * Lazily creates one process-wide RealmProvider and returns that same instance to every later
 * caller.
 */
package app.realm;

import android.content.Context;

import app.data.RealmProvider;

public final class RealmHolder {
    public static final RealmHolder INSTANCE = new RealmHolder();
    public RealmProvider manager = null;

    public static RealmProvider getManager(Context context) {
        Context appCtx;
        RealmHolder self = INSTANCE;
        // Locking INSTANCE stops two threads from each building a provider; after the first call
        // the context argument is ignored.
        synchronized (self) {
            if (self.manager == null) {
                // The application context is preferred so the long-lived provider does not keep a
                // shorter-lived context.
                if (context.getApplicationContext() != null) {
                    appCtx = context.getApplicationContext();
                } else {
                    appCtx = context;
                }
                self.manager = new RealmProvider(appCtx, 0);
            }
            return self.manager;
        }
    }
}
