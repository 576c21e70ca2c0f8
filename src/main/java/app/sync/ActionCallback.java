/*
 * Handles several unrelated callbacks in one object, with an integer kind fixed at construction
 * choosing what each method does. The object can act as a Realm transaction, a Realm success or
 * error callback, a Volley error listener, a Play services task listener or a random lotto dialog
 * listener. Callers create it with a kind and pass it to the matching API, and each method
 * switches on that kind. The effects are deleting stored data, clearing the lotto or pool sync
 * flags on the shared AppContext, shutting down the event resync executor held by
 * EventSyncManager, or forwarding results to static LocationService and fragment methods.
 */
package app.sync;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnorio.common.model.instantWin.FastGame;
import com.galnorio.sportterminal.services.LocationService;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.customrandomdialog.CustomRandLottoListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import app.data.AppContext;
import app.eventsync.EventSyncManager;

import io.realm.Realm;

import java.util.concurrent.ExecutorService;

/**
 * Class implementing all methods defined in various interfaces
 */
public final class ActionCallback implements Realm.Transaction, Response.ErrorListener, Realm.Transaction.OnError,
        Realm.Transaction.OnSuccess, OnFailureListener, OnSuccessListener, CustomRandLottoListener {

    /**
     * Set once in the constructor and read by every switch below; kinds with no case of their own
     * take each method's default branch.
     */
    public final int kind;
    public ActionCallback(int rKind){
        kind = rKind;
    }
    @Override
    public void execute(Realm realm) {
        // Kind 0 removes only FastGame objects, as InstantWinSyncManager does before each fetch.
        // Kind 5 and every other kind empty the whole realm.
        switch (kind) {
            case 0:
                realm.delete(FastGame.class);
                break;
            case 5:
                realm.deleteAll();
                break;
            default:
                realm.deleteAll();
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Kinds 3 and 4 clear the lotto sync flag and 7 and 8 clear the pool sync flag, so a
        // failed request lets that sync start again. Kind 1 drops the error silently, and any
        // other kind only checks that it is not null.
        switch(kind){
            case 1:
                break;
            case 3:
                AppContext.instance.lottoSyncRunning = false;
                break;
            case 4:
                AppContext.instance.lottoSyncRunning = false;
                break;
            case 7:
                AppContext.instance.poolSyncRunning = false;
                break;
            case 8:
                AppContext.instance.poolSyncRunning = false;
                break;
            default:
                java.util.Objects.requireNonNull(volleyError);
                break;
        }
    }

    @Override
    public void onSuccess() {
        // Ignores kind: any successful transaction shuts down the executor on which DataSyncTask
        // scheduled the purge, cancelling that pending run. Nothing happens while the field is
        // null.
        ExecutorService executor = EventSyncManager.instance.rescheduleExecutor;
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    @Override
    public void onError(Throwable error) {
        // Kind 2 is the error callback of the fast game write and drops the error. Kind 9 clears
        // the pool sync flag. Other kinds cancel the pending event purge the same way onSuccess
        // does.
        switch(kind){
            case 2:
                break;
            case 9:
                AppContext.instance.poolSyncRunning = false;
                break;
            default:
                ExecutorService executor = EventSyncManager.instance.rescheduleExecutor;
                if (executor != null) {
                    executor.shutdownNow();
                }
                break;
        }
    }

    @Override
    public void onFailure(Exception e) {
        // Kinds 13 and 15 go to their own LocationService handlers, and any other kind is reported
        // as a location updates failure.
        switch(kind){
            case 13:
                LocationService.onLocationServicesFailure(e);
                break;
            case 15:
                LocationService.onLastLocationFailure(e);
                break;
            default:
                LocationService.onLocationUpdatesFailure(e);
                break;
        }
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast to Void, so these listeners fit tasks that return no value. Kind 14
        // goes to the services handler and others go to the updates handler.
        switch(kind){
            case 14:
                LocationService.onLocationServicesSuccess((Void) result);
                break;
            default:
                LocationService.onLocationUpdatesSuccess((Void) result);
                break;
        }
    }

    @Override
    public void onGenerateRandClicked(int numberOfLines) {
        LotteryTypeDetailFragment.addRandomLinesFromDialog(numberOfLines);
    }

}
