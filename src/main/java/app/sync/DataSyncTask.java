/*
 * Holds the write and callback logic for several syncs, with an int kind choosing the branch and
 * two untyped fields carrying the objects that branch needs. As a Realm transaction it stores fast
 * games (kind 0), lotto data (kind 2), pool games (kind 4) or, for other kinds, sport events, then
 * schedules the next event purge. As a Volley listener it either stores a pool fetched by id (kind
 * 3) or hands an events response to a SyncTask on the event realm. Its transaction success
 * callback finishes a lotto sync, and its picker and menu listeners forward to static fragment
 * methods.
 */
package app.sync;

import android.view.View;

import androidx.work.PreferencesUtils;

import com.android.volley.Response;
import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.event.Odd;
import com.galnorio.common.model.instantWin.FastGame;
import com.galnorio.common.model.lotto.LottoData;
import com.galnorio.common.model.pool.Game;
import com.galnorio.sportterminal.GSportsInstantWinManager;
import com.galnorio.sportterminal.ui.instantWin.InstantWinDialogFragment;
import com.galnorio.sportterminal.ui.menu.MenuBottomSheetDialogFragment;
import com.galnorio.sportterminal.ui.menu.MenuIconAdapter;
import com.shawnlin.numberpicker.NumberPicker;

import app.data.AppContext;
import app.data.EventKind;
import app.data.RealmProvider;

import app.eventsync.EventsErrorListener;
import app.eventsync.SyncTask;
import app.eventsync.EventSyncManager;

import database.DatabaseLoader;
import app.lotto.RealmJsonTask;


import config.BettingConfig;
import pool.PoolResponseListener;
import app.pool.PoolSyncCallback;

import io.realm.Realm;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DataSyncTask holds, selected by kind, the realm transactions, response listeners and UI listeners used in various parts of the app for syncing given data.
 */

public final class DataSyncTask implements Realm.Transaction, Realm.Transaction.OnSuccess, Response.Listener, NumberPicker.OnValueChangeListener, MenuIconAdapter.OnItemClickListener {

    /**
     * What target and payload hold depends on kind, and each branch casts them without checks, so
     * a mismatched pair fails with ClassCastException when the callback runs.
     */
    public final Object target;
    public final Object payload;
    public final int kind;

    public DataSyncTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * In the lotto variant the caller reads success[0] after the transaction. This class only ever
     * sets it to false, so the caller's starting value stands when parsing succeeds.
     */
    public DataSyncTask(JSONObject results, boolean[] success){
        kind = 2;
        payload = results;
        target = success;
    }

    @Override
    public void execute(Realm realm) {
        switch(kind) {
            case 0:
                InstantWinSyncManager inst = (InstantWinSyncManager) target;
                JSONObject results = (JSONObject) (payload);
                try {
                    // A missing data array stops this branch before any write. A bad entry stops
                    // it after the earlier entries were already written.
                    JSONArray dataJSONArray = results.getJSONArray("data");
                    if (inst.getGameId() != null) {
                        //the stored game with the current id is left as it is
                        FastGame game = realm.where(FastGame.class).equalTo("id", inst.getGameId()).findFirst();
                        for (int i = 0; i < dataJSONArray.length(); i++) {
                            JSONObject obj = dataJSONArray.getJSONObject(i);
                            long id = obj.getLong("id");
                            // With gameId 7 and entries 5, 7 and 9, only 5 and 9 are upserted.
                            // emptyResult is not touched on this path.
                            if (id != inst.getGameId()) {
                                realm.createOrUpdateObjectFromJson(FastGame.class, obj);
                            }
                        }
                    } else {
                        realm.createOrUpdateAllFromJson(FastGame.class, dataJSONArray);
                        // emptyResult is true only when the data array is empty, as in a reply of
                        // {"data": []}.
                        inst.emptyResult = dataJSONArray.length() == 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                JSONObject data = (JSONObject) payload;
                boolean[] success = (boolean[]) target;
                try {
                    // Only the first element of the data array is stored. An empty array or a
                    // missing key throws JSONException and marks the sync as failed.
                    realm.createOrUpdateObjectFromJson(LottoData.class, data.getJSONArray("data").getJSONObject(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                    success[0] = false;
                }
                break;
            case 4:
                BettingConfig instance = (BettingConfig) target;
                JSONObject jsonObject = (JSONObject) (payload);
                try {
                    JSONArray dataJSONArray = jsonObject.getJSONArray("games");
                    if (instance.poolId != null) {
                        //the stored game of the current pool is only replaced while it has status 2 and the new status differs
                        Game game = realm.where(Game.class).equalTo("id", instance.poolId).findFirst();
                        for (int i = 0; i < dataJSONArray.length(); i++) {
                            JSONObject obj = dataJSONArray.getJSONObject(i);
                            long id = obj.getLong("id");
                            long status = obj.getLong("status");
                            // For the current pool: with no stored copy, the incoming game is
                            // written. With a stored status of 2 and an incoming status of 3, it
                            // is replaced. With stored 2 and incoming 2, or with stored 3 and any
                            // incoming status, the stored copy is kept. Games with other ids are
                            // always written.
                            if (game == null || id != instance.poolId || (game.getStatus() == 2 && status != 2)) {
                                realm.createOrUpdateObjectFromJson(Game.class, obj);
                            }
                        }
                    } else {
                        realm.createOrUpdateAllFromJson(Game.class, dataJSONArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                EventSyncManager eventManager = (EventSyncManager) target;
                JSONObject response = (JSONObject) payload;
                // A stopped manager gets no writes and no new purge schedule.
                if (eventManager.stopped) {
                    break;
                }
                //fetches the sport events response, updates bets, odds and live status for each event, stores them inside realm and schedules the next run
                try {
                    JSONArray events = response.getJSONArray("data");
                    for (int i = 0; i < events.length(); i++) {
                        // Each event has its own try, so a malformed event is skipped and the rest
                        // of the batch is still stored.
                        try {
                            JSONObject eventJSONObject = events.getJSONObject(i);
                            realm.createOrUpdateObjectFromJson(Event.class, eventJSONObject);
                            long id = eventJSONObject.getLong("id");
                            // The event is read back as a managed object, so the setters below
                            // change the stored rows inside this transaction.
                            Event event = realm.where(Event.class).equalTo("id", id).findFirst();
                            if(event != null) {
                                for (Bt bet : event.getBts()) {
                                    bet.adjustOrder();
                                    // Each odd gets its order and is tied to the id of its parent
                                    // bet, after that bet's own order has been adjusted.
                                    for (Odd odd : bet.getOdds()) {
                                        odd.setOrder();
                                        odd.setBetId(bet.getId());
                                    }
                                }
                                if(!(event.getGn() == null)){
                                    event.setGnInteger();
                                }

                                // Null values and values of 100 or less leave the top event flag
                                // as the response set it.
                                if(!(event.getTopevent() == null) && event.getTopevent() > 100){
                                    //mark top events above 100 as 10
                                    event.setIsTopEvent(10);
                                }
                                if (!(event.getLive() == null)) {
                                    String periodName = event.getLive().getPeriodDisplayName();
                                    // A missing period name falls back to a fixed prefix so the
                                    // key can still be built. The key is the period name followed
                                    // by the live time as text.
                                    if (periodName == null) {
                                        periodName = "1.5";
                                    }
                                    event.setLiveOrder(periodName + event.getLive().getTime());
                                }
                            }
                        }catch(Exception e){
                            e.getMessage();
                        }
                    }
                    // A fresh executor replaces the reference on every run, and ActionCallback
                    // later calls shutdownNow on this one to cancel the pending run: the resync
                    // (purge and full init) runs only when the store never reports back.
                    EventSyncManager.instance.rescheduleExecutor = Executors.newSingleThreadScheduledExecutor();
                    EventSyncManager syncManager = EventSyncManager.instance;
                    // The purge runs refreshInterval seconds later on the executor's single
                    // thread, unless the executor is shut down first.
                    syncManager.rescheduleExecutor.schedule(eventManager::purgeOldEvents, syncManager.refreshInterval, TimeUnit.SECONDS);
                }catch(JSONException jE){
                    jE.printStackTrace();
                    // A malformed top level response clears the running flag here, because the
                    // rescheduled run is never created in that case.
                    AppContext.instance.eventSyncRunning = false;
                }
        }
    }

    @Override
    public void onResponse(Object inResponse) {
        JSONObject response;
        switch(kind){
            case 3:
                // Kind 3 expects target to be a BettingConfig and payload to be the requested pool
                // id.
                BettingConfig bcInst = (BettingConfig) target;
                Long poolId = (Long) payload;
                response = (JSONObject) inResponse;
                try {
                    if (response.getBoolean("isSuccessfull")) {
                        // The pool id is recorded before the async write starts. If the pool realm
                        // is null or closed, the id is reset to null and the running flag is
                        // cleared.
                        bcInst.poolId = poolId;
                        Realm realm = RealmProvider.getInstance().getPoolRealm();
                        if (realm != null && !realm.isClosed()) {
                            realm.executeTransactionAsync(new RealmJsonTask(response, 1), new PoolSyncCallback(bcInst, 2), new PoolSyncCallback(bcInst, 3));
                        } else {
                            AppContext.instance.poolSyncRunning = false;
                            bcInst.poolId = null;
                        }
                    } else {
                        // An unsuccessful reply clears the running flag and passes its result
                        // object to the listener, if one is registered. A reply without a result
                        // object is only logged.
                        AppContext.instance.poolSyncRunning = false;
                        PoolResponseListener listener = bcInst.listener;
                        if (listener != null) {
                            try {
                                listener.getPoolByIdFailed(response.getJSONObject("result"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A missing isSuccessfull field lands here and also clears the flag, so every
                    // failure path on this branch lets pool sync start again.
                    AppContext.instance.poolSyncRunning = false;
                    e.printStackTrace();
                }
                break;
            default:
                EventSyncManager eventManager = (EventSyncManager) target;
                // This raw List is passed unchanged to SyncTask together with the response.
                List listReversed = (List) payload;
                response = (JSONObject) inResponse;
                Realm realm = RealmProvider.getInstance().getEventRealm();
                if (realm != null && !realm.isClosed()) {
                    // The same kind of EventsErrorListener serves as both the success and the
                    // error callback of the async transaction.
                    realm.executeTransactionAsync(new SyncTask(eventManager, response, listReversed, 0), new EventsErrorListener(eventManager), new EventsErrorListener(eventManager));
                } else {
                    // With no usable event realm nothing is written or scheduled, so the flag is
                    // cleared here to let the next event sync start.
                    AppContext.instance.eventSyncRunning = false;
                }
                break;
        }
    }

    @Override
    public void onSuccess() {
        // Finishes a lotto sync: target is the DatabaseLoader whose application holds the
        // preferences, and payload is a realm that is closed once the sync is recorded.
        DatabaseLoader l = (DatabaseLoader) this.target;
        Realm r = (Realm) this.payload;
        // One timestamp feeds both the stored preference and the saved sync time, so the two
        // always match.
        Date now = new Date();
        PreferencesUtils.putLong(l.application.getApplicationContext(), "service_nextrun_timestamp_lotto", now.getTime());
        AppContext.instance.saveSyncTime(now, EventKind.LOTTO);
        AppContext.instance.lottoSyncRunning = false;
        if (r != null && !r.isClosed()) {
            r.close();
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Forwards the change with target as the dialog and payload as the instant win manager.
        InstantWinDialogFragment.dispatchNumberPickerValueChanged((InstantWinDialogFragment) target, (GSportsInstantWinManager) payload, picker, oldVal, newVal);
    }

    @Override
    public void onItemClick(View view, int pos) {
        // Forwards the click with target as the menu sheet and payload as its adapter.
        MenuBottomSheetDialogFragment.onMenuItemClicked((MenuBottomSheetDialogFragment) target, (MenuIconAdapter) payload, view, pos);
    }
}
