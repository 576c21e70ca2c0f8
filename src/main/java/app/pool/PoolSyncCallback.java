package app.pool;

import com.galnorio.common.model.pool.Game;

import app.data.AppContext;
import app.data.RealmProvider;

import config.BettingConfig;

import io.realm.Realm;

/**
 * End of storing a pool game loaded by id (kind 2 is handed in as the success callback, kind 3
 * as the failure one): success makes it the current game and tells the listener; failure forgets
 * the pool id. Both let a later pool sync start.
 */
public final class PoolSyncCallback implements Realm.Transaction.OnSuccess, Realm.Transaction.OnError {
    private final BettingConfig config;

    /**
     * kind is not kept; the same object serves as both callbacks.
     */
    public PoolSyncCallback(BettingConfig config, int kind) {
        this.config = config;
    }

    @Override
    public void onSuccess() {
        // Cleared first so a later sync can start even if the lookup below throws.
        AppContext.instance.poolSyncRunning = false;
        Realm realm = RealmProvider.getInstance().getPoolRealm();
        // findFirst gives null when no game has poolId, so currentGame can become null.
        config.currentGame = realm.where(Game.class).equalTo("id", config.poolId).findFirst();
        if (config.listener != null) {
            config.listener.getPoolByIdSuccess();
        }
    }

    @Override
    public void onError(Throwable error) {
        AppContext.instance.poolSyncRunning = false;
        // Forgetting the id means the failed game is not looked up again.
        config.poolId = null;
    }
}
