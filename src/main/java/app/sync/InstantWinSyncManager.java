/*
 * Holds the process-wide instant win fetch. init creates the single instance once, and
 * fetchInstantWinGames clears the stored fast games, then posts the request whose listener writes
 * the new games and records the sync time.
 */
package app.sync;

import android.app.Application;

import androidx.work.PreferencesUtils;

import com.android.volley.DefaultRetryPolicy;

import app.data.RealmProvider;
import network.CrashReportingSetup;

import io.realm.Realm;

import org.json.JSONObject;

/**
 * Used to fetch fast games data from the rest service using volley.
 */

public final class InstantWinSyncManager {
    public static InstantWinSyncManager instance;
    public Application application;
    public DefaultRetryPolicy retryPolicy;
    /**
     * Read by the kind 0 DataSyncTask: while it is set, the response entry with this id is not
     * written.
     */
    public Long gameId;
    public boolean emptyResult = false;

    public static void init(Application application){
        // Later calls keep the first Application. The Volley policy gives a 15 second timeout, no
        // retries and a backoff multiplier of 1.
        if(instance == null){
            instance = new InstantWinSyncManager();
            instance.application = application;
            instance.retryPolicy = new DefaultRetryPolicy(15000, 0, 1);
        }
    }

    public static InstantWinSyncManager getInstance(){
        return instance;
    }
    public final Long getGameId(){
        return gameId;
    }
    public final void fetchInstantWinGames(){
        /*
        Clears the stored instant win games and fetches the current ones
        */
        PreferencesUtils.getLong(application, "service_nextrun_timestamp_instant_win");
        // The delete runs synchronously and the realm is closed before the request is queued, so
        // stored games are cleared even if the request later fails.
        try (Realm realm = RealmProvider.getInstance().getRealm()) {
            realm.executeTransaction(new ActionCallback(0));
        }
        JSONObject json = new JSONObject();
        RetailFastGamesRequest retailFastGamesRequest = new RetailFastGamesRequest(json, new FastGameSyncListener(this), new ActionCallback(1));
        retailFastGamesRequest.setRetryPolicy(retryPolicy);
        CrashReportingSetup.getInstance(application).addToRequestQueue(retailFastGamesRequest);
    }

}
