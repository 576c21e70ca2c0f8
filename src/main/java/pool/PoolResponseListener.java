package pool;

import org.json.JSONObject;

/** Told whether the pool game that BettingConfig.loadPool asked for was loaded. */
public interface PoolResponseListener {
    /**
     * After success the loaded game is BettingConfig's current game.
     */
    void getPoolByIdSuccess();

    void getPoolByIdFailed(JSONObject errorObject);
}
