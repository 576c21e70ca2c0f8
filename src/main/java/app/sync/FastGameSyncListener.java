/*
 * Handles the fast games reply. A successful reply starts an async write of its games, with a new
 * listener of this class as the write's success callback, which then records when the instant win
 * sync last ran.
 */
package app.sync;

import androidx.work.PreferencesUtils;

import com.android.volley.Response;

import app.data.AppContext;
import app.data.EventKind;
import app.data.RealmProvider;

import io.realm.Realm;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for the retail fast games request response and further executes the instant win sync.
 */

public final class FastGameSyncListener implements Response.Listener, Realm.Transaction.OnSuccess {

    public final InstantWinSyncManager manager;

    public FastGameSyncListener(InstantWinSyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(Object inResponse) {
        JSONObject response = (JSONObject) inResponse;
        try {
            // A false or missing isSuccessfull starts no write and records no sync time.
            // ActionCallback kind 2 receives any error from the write.
            if (response.getBoolean("isSuccessfull")) {
                RealmProvider.getInstance().getRealm().executeTransactionAsync(new DataSyncTask(0, manager, response), new FastGameSyncListener(manager), new ActionCallback(2));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess() {
        // The same instant is used for the preference timestamp and the saved sync time.
        Date now = new Date();
        PreferencesUtils.putLong(manager.application.getApplicationContext(), "service_nextrun_timestamp_instant_win", now.getTime());
        //Save sync time
        AppContext.instance.saveSyncTime(now, EventKind.INSTANT_WIN);
    }
}
