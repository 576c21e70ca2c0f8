package config;

import android.content.Context;

import com.galnorio.common.model.pool.Game;
import com.galnorio.common.model.pool.PoolEvent;

import app.data.AppContext;
import app.data.RealmProvider;
import app.sync.ActionCallback;
import app.sync.DataSyncTask;

import io.realm.Realm;

import network.CrashReportingSetup;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pool.PoolResponseListener;

/**
 * The jackpot (pool) games: loads the open pool games from the backend into the pool Realm, loads
 * one pool game by id for a booked ticket, and holds the game and the event the user selected.
 */
public class BettingConfig {
    public static final String POOL_GAMES_URL = "https://api.betting-terminal.example/services/epapi/pool/GetPoolGames";

    public static BettingConfig instance;

    public Context context;
    public Game currentGame;
    public PoolEvent selectedPoolEvent;
    // The pool loaded by id: a refresh of the game list keeps its stored game (DataSyncTask kind 4).
    public Long poolId;
    public PoolResponseListener listener;
    public String bookingCode;

    public static void init(Context context) {
        // Only the first call's context is kept, and as the application context, so no activity is
        // held. Every call, first or not, reloads the game list.
        if (instance == null) {
            instance = new BettingConfig();
            instance.context = context.getApplicationContext();
        }
        instance.restartUpdate();
    }

    /** Loads the list of pool games; one load runs at a time. */
    public void restartUpdate() {
        // A call while a load runs is dropped, not queued.
        if (AppContext.instance.poolSyncRunning) {
            return;
        }
        AppContext.instance.poolSyncRunning = true;
        send(null, response -> {
            // The pool Realm is closed in the transaction's success callback, once the async
            // transaction has ended.
            Realm realm = RealmProvider.getInstance().getPoolRealm();
            realm.executeTransactionAsync(new DataSyncTask(4, this, response), () -> {
                AppContext.instance.poolSyncRunning = false;
                realm.close();
            }, new ActionCallback(9));
        }, new ActionCallback(7));
    }

    /** Loads one pool game and makes it the current game; the listener is told the outcome. */
    public void loadPool(Long id) {
        // The flag is set without checking it, so restartUpdate returns at once while this load
        // runs.
        AppContext.instance.poolSyncRunning = true;
        send(id, new DataSyncTask(3, this, id), new ActionCallback(8));
    }

    /**
     * Makes the pool game with this id, as the game list stored it in the pool Realm, the current
     * game (the list and results rows hand on a game's id), and loads the games again: the detail
     * and result lists are drawn when the pool Realm changes (MainActivity.updatePoolUI). False
     * when no such game is stored.
     */
    public boolean selectPoolEvent(Long gameId) {
        currentGame = RealmProvider.getInstance().getPoolRealm().where(Game.class).equalTo("id", gameId).findFirst();
        // The selected event belonged to the previous game.
        selectedPoolEvent = null;
        if (currentGame != null) {
            // The list is reloaded only when the game was found.
            restartUpdate();
        }
        return currentGame != null;
    }

    /** Drops the selection and the booked pool, as after the data were deleted. */
    public void reset() {
        currentGame = null;
        selectedPoolEvent = null;
        poolId = null;
        bookingCode = null;
    }

    private void send(Long id, com.android.volley.Response.Listener<JSONObject> listener, ActionCallback errorListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("terminalSecurityCode", AppContext.instance.terminalSecurityCode);
            body.put("userToken", AppContext.instance.userToken);
            body.put("language", Locale.getDefault().getLanguage());
            // With no id, the same URL answers with the game list; with one, it answers with that
            // game.
            if (id != null) {
                body.put("poolGameId", id);
            }
        } catch (JSONException e) {
            // put fails only on a null key or a non-finite number, which these values can't be.
            throw new IllegalStateException(e);
        }
        CrashReportingSetup.getInstance(context).postWithTerminalHeaders(POOL_GAMES_URL, body, listener, errorListener);
    }
}
