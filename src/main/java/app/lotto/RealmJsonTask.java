package app.lotto;

import com.galnorio.common.model.lotto.LottoData;
import com.galnorio.common.model.pool.Game;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores a backend answer in a Realm: kind 0 the lotto products of "data", kind 1 the pool games
 * of "games".
 */
public final class RealmJsonTask implements Realm.Transaction {
    private final JSONObject response;
    private final int kind;

    public RealmJsonTask(JSONObject response, int kind) {
        this.response = response;
        this.kind = kind;
    }

    @Override
    public void execute(Realm realm) {
        try {
            if (kind == 0) {
                // createOrUpdate matches existing objects by primary key and overwrites them, so a
                // repeated answer updates rather than duplicates.
                realm.createOrUpdateAllFromJson(LottoData.class, response.getJSONArray("data"));
            } else {
                realm.createOrUpdateAllFromJson(Game.class, response.getJSONArray("games"));
            }
        } catch (JSONException e) {
            // Rethrown unchecked so the transaction fails and rolls back instead of storing part
            // of the answer.
            throw new IllegalStateException(e);
        }
    }
}
