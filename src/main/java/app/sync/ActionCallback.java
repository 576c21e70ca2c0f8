package app.sync;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnorio.common.model.instantWin.FastGame;
import com.galnorio.sportterminal.services.LocationService;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.customrandomdialog.CustomRandLottoListener;

import app.data.AppContext;
import app.eventsync.EventSyncManager;
import app.tasks.CompletionCallback;
import app.tasks.FailureCallback;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.internal.ObjectServerFacade;
import io.realm.internal.OsSharedRealm;

import java.util.concurrent.ExecutorService;

import n6.Function0;
import n6.k_2;

import org.acra.collector.ConfigurationCollector;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.RetryPolicy;
import org.acra.ktx.ExtensionsKt;
import org.acra.plugins.Plugin;
import org.acra.plugins.ServicePluginLoader;
import org.acra.security.KeyStoreHelper;
import org.acra.sender.HttpSender;
import org.acra.sender.ReportDistributor;

/**
 * Class implementing all methods defined in various interfaces
 */
public final class ActionCallback implements Realm.Transaction, Response.ErrorListener, Realm.Transaction.OnError,
        Realm.Transaction.OnSuccess, FailureCallback, CompletionCallback, CustomRandLottoListener, ObjectServerFacade.RealmCacheAccessor, ObjectServerFacade.RealmInstanceFactory, k_2, Function0 {

    /**
     * Selects the branch taken by every callback method, and each interface gives the same number
     * its own meaning.
     */
    public final int kind;
    public ActionCallback(int rKind){
        kind = rKind;
    }
    @Override
    public void execute(Realm realm) {
        // Kind 0 clears only the stored fast games; every other kind, 5 included, wipes the whole
        // realm.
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
        // Any successful transaction stops the pending event resync, whatever the kind.
        ExecutorService executor = EventSyncManager.instance.rescheduleExecutor;
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    @Override
    public void onError(Throwable error) {
        // Kind 2 ignores the error and kind 9 clears the pool sync flag. Every other kind stops
        // the pending event resync, as onSuccess does.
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
    public Object a(Object o) {
        // The argument is cast to the type its kind expects, so a mismatched kind throws
        // ClassCastException. Any kind above 3 falls through to ReportDistributor.c.
        switch(kind){
            case 0:
                return ConfigurationCollector.a((ConfigurationCollector.Prefix) o);
            case 1:
                return ExtensionsKt.a((CoreConfigurationBuilder) o);
            case 2:
                return ServicePluginLoader.b((Plugin) o);
            case 3:
                return ReportDistributor.b((RetryPolicy.FailedSender) o);
            default:
                return ReportDistributor.c((RetryPolicy.FailedSender) o);
        }
    }

    @Override
    public Object invoke() {
        // Kinds 0 and 1 have their own suppliers, and any other kind falls through to
        // ReportDistributor.a.
        switch(kind){
            case 0:
                return KeyStoreHelper.a();
            case 1:
                return HttpSender.a();
            default:
                return ReportDistributor.a();
        }
    }

    @Override
    public void onFailure(Exception e) {
        // Kind 13 reports a location services failure and kind 15 a last location failure. Every
        // other kind is reported as a location updates failure.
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
    public void onComplete(Object result) {
        // The result is cast to Void, so it can only ever be null here.
        switch(kind){
            case 14:
                LocationService.onLocationServicesSuccess((Void) result);
                break;
            default:
                LocationService.onLocationUpdatesSuccess((Void) result);
                break;
        }
    }

    /**
     * The kind is ignored, so every instance creates realms the same way.
     */
    @Override
    public Realm createInstance(OsSharedRealm sharedRealm) {
        return Realm.createInstance(sharedRealm);
    }

    @Override
    public Realm createRealmOrGetFromCache(RealmConfiguration configuration, OsSharedRealm.VersionID version) {
        return Realm.a(configuration, version);
    }

    /**
     * The kind is ignored, and the lines are added through a static call rather than a fragment
     * instance.
     */
    @Override
    public void onGenerateRandClicked(int numberOfLines) {
        LotteryTypeDetailFragment.addRandomLinesFromDialog(numberOfLines);
    }

}
