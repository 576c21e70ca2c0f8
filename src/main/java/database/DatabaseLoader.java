package database;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.work.PreferencesUtils;

import com.android.volley.Response;
import com.galnorio.common.lottoService.AlarmUpdaterLottoService;
import com.galnorio.common.model.lotto.LottoData;

import app.data.AppContext;
import app.data.RealmProvider;
import app.lotto.RealmJsonTask;
import app.session.AppLogger;
import app.sync.ActionCallback;
import app.sync.DataSyncTask;

import io.realm.Realm;

import network.CrashReportingSetup;

import lotto.LottoResponseListener;
import org.json.JSONArray;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lotto products: loads them with their next draws from the backend into the lotto Realm,
 * on start-up, when AlarmUpdaterLottoService finds the refresh due, and while the lotto screen
 * runs out of open draws. The refresh alarm repeats every "sleep_medium" seconds.
 */
public class DatabaseLoader {
    public static final String LOTTO_PRODUCTS_URL = "https://api.betting-terminal.example/services/lottoapi/api/Dynamic/Execute/Lotto/GetLotteryTypes";

    public static DatabaseLoader instance;

    public Application application;
    // Hears the end of load(): the booking dialog of a lotto ticket.
    public LottoResponseListener listener;
    // Loads that aren't forced only run once the lotto screen was opened.
    private boolean loadingEnabled;
    private boolean forced;

    public static void init(Application application) {
        // Only the first application is kept. Every call registers a forced alarm.
        if (instance == null) {
            instance = new DatabaseLoader();
            instance.application = application;
        }
        instance.schedule(true);
    }

    public void setLoadingEnabled(boolean enabled) {
        loadingEnabled = enabled;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    /** Registers the refresh alarm; forced, it fires at once. */
    public void schedule(boolean forced) {
        Intent intent = new Intent(application, AlarmUpdaterLottoService.class);
        // The same intent and request code 0 give the same PendingIntent, so each call replaces
        // the one alarm instead of adding another. From API 31 a mutability flag is required.
        PendingIntent pending = PendingIntent.getService(application, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(Application.ALARM_SERVICE);
        // The setting is in seconds; for example, 300 gives a period of 300000 ms.
        long period = PreferencesUtils.getInt(application, "sleep_medium") * 1000L;
        // A forced alarm fires now; otherwise it fires one period from now, e.g. now + 300000 ms.
        long first = System.currentTimeMillis() + (forced ? 0 : period);
        if (alarmManager != null) {
            // RTC counts wall-clock time and does not wake a sleeping device.
            alarmManager.setRepeating(AlarmManager.RTC, first, period, pending);
        }
    }

    /** Loads all lotto products; one load runs at a time. */
    public void refresh(boolean forced) {
        // Forcing skips only the screen check; a load already running still blocks this one.
        if ((!forced && !loadingEnabled) || AppContext.instance.lottoSyncRunning) {
            return;
        }
        AppContext.instance.lottoSyncRunning = true;
        send(null, response -> {
            Realm realm = RealmProvider.getInstance().getLottoRealm();
            // On a failed transaction, the flag is cleared and the Realm closed here. The success
            // callback is given the Realm.
            realm.executeTransactionAsync(new RealmJsonTask(response, 0), new DataSyncTask(0, this, realm), error -> {
                AppContext.instance.lottoSyncRunning = false;
                realm.close();
            });
        }, new ActionCallback(3));
    }

    /** Loads one lotto product again, with its next draws. */
    public void refreshDraws(LottoData lottoData) {
        // This isn't gated by lottoSyncRunning, so it can run while a full load does.
        if (!forced && !loadingEnabled) {
            return;
        }
        send(lottoData.getId(), response -> {
            // An array, so the transaction can report back. executeTransaction is synchronous, so
            // the value is set by the time it is read.
            boolean[] success = {true};
            try (Realm realm = RealmProvider.getInstance().getLottoRealm()) {
                realm.executeTransaction(new DataSyncTask(response, success));
            }
            if (!success[0]) {
                AppLogger.log("DatabaseLoader: no lotto product in the answer for " + lottoData.getId());
            }
        }, new ActionCallback(4));
    }

    /** Loads the lotto product of a booked ticket, then tells the listener. */
    public void load(Long lottoDataId, JSONArray betNumbers, boolean isSpecialJackpot, Long betTypeId, String bookingCode) {
        send(lottoDataId, response -> {
            boolean[] success = {true};
            try (Realm realm = RealmProvider.getInstance().getLottoRealm()) {
                realm.executeTransaction(new DataSyncTask(response, success));
            }
            // With no listener, the product is still stored.
            if (listener == null) {
                return;
            }
            if (success[0]) {
                listener.getLottoDataByIdSuccess(lottoDataId, betNumbers, isSpecialJackpot, betTypeId, bookingCode);
            } else {
                listener.getLottoDataByIdFailed(response);
            }
        }, error -> {
            if (listener != null) {
                // A failed request hands over an empty object, while a product missing from the
                // answer hands over the whole answer.
                listener.getLottoDataByIdFailed(new JSONObject());
            }
        });
    }

    private void send(Long lotteryTypeId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            // With no id, the answer holds every lotto product.
            if (lotteryTypeId != null) {
                body.put("lotteryTypeId", lotteryTypeId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        CrashReportingSetup.getInstance(application).postWithTerminalHeaders(LOTTO_PRODUCTS_URL, body, listener, errorListener);
    }
}
