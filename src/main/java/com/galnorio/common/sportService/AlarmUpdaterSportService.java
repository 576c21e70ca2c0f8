/*
 * Android started service that runs one sport-event sync pass each time it is started, then sets
 * an alarm that starts it again. A pass goes ahead only after the stored next-run time, and only
 * while no other sync or event load is running, unless the current kind is SPORT. It then either
 * queues an incremental GetEvents request based on the last stored timestamp or hands over to
 * EventSyncManager.startInit. State is shared through AppContext.instance flags, EventSyncManager
 * fields and PreferencesUtils keys.
 */
package com.galnorio.common.sportService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.work.PreferencesUtils;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.galnorio.sportterminal.util.CommonUtils;

import app.data.AppContext;
import app.data.EventInitListener;
import app.data.EventKind;

import app.sync.DataSyncTask;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.eventsync.EventSyncManager;
import app.eventsync.EventsErrorListener;
import app.eventsync.JsonEventRequest;

import org.json.JSONObject;

import network.CrashReportingSetup;

public class AlarmUpdaterSportService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Long nextSchedule = PreferencesUtils.getLong(this, "service_nextrun_timestamp_sport");
        // A pass proceeds once the current time is at or past the stored next-run time; the
        // incremental branch below writes that time.
        if ((Math.abs(nextSchedule) > -1 && new Date().getTime() < Math.abs(nextSchedule)) == false) {
            EventSyncManager manager = EventSyncManager.getInstance();
            AppContext appContext = AppContext.instance;
            boolean updating = appContext.eventSyncRunning;
            // updating was read from eventSyncRunning, so this reduces to: no sync running, and
            // either no events loading or the current kind is SPORT. Example: running false,
            // loading true, kind SPORT passes; the same with another kind skips the pass.
            if (!updating && ((!updating && !appContext.eventSyncRunning && !appContext.loadingEvents) || appContext.currentKind == EventKind.SPORT)) {
                // Set before any request is made. It is cleared when the update is stored or
                // fails (EventsErrorListener, DataSyncTask).
                appContext.eventSyncRunning = true;
                long now = new Date().getTime();
                long lastTimestamp = PreferencesUtils.getLong(manager.context.getApplicationContext(), "last_Timestamp");
                long lastDelta = PreferencesUtils.getLong(manager.context.getApplicationContext(), "last_Delta_Timestamp");
                long elapsed = now - lastTimestamp;
                String storedSpec = PreferencesUtils.getString(manager.context.getApplicationContext(), "eventsSpec");
                // A missing or empty stored spec falls back to the bundled event_data.json asset.
                String spec = storedSpec == null || storedSpec.isEmpty()
                        ? CommonUtils.loadJSONFromAsset(manager.context.getApplicationContext(), "event_data.json") : storedSpec;
                // Gson maps the sportIds key through EventDataObject; each id becomes one
                // sportTypeIds query parameter below.
                List<String> sportIds = new Gson().fromJson(spec, EventDataObject.class).getSportIds();
                // Incremental update only while the stored timestamps are recent enough, otherwise a full reload
                if (lastTimestamp != -1L && Math.abs(TimeUnit.MILLISECONDS.toSeconds(elapsed - lastDelta)) <= 1800L) {
                    long since = PreferencesUtils.getLong(manager.context.getApplicationContext(), "last_Timestamp");
                    StringBuilder builder = new StringBuilder("https://events.example/services/evapi/event/GetEvents?timestamp=");
                    builder.append(since);
                    for (String sportId : sportIds) {
                        builder.append("&sportTypeIds=");
                        builder.append(sportId);
                    }
                    String url = builder.append("&channelId=3").toString();
                    // Whole minutes late, truncated. Inside this branch that value lies between
                    // -30 and 30, so % 60 never wraps, and negatives stay ≤ 0. alertNoUpdate
                    // therefore fires only at 11 to 30 minutes late. Example: 800,000 ms gives 13
                    // > 10, so the alert fires.
                    if ((int) ((now - (lastTimestamp + lastDelta)) / 60000L) % 60 > 10) {
                        EventInitListener listener = AppContext.instance.eventInitListener;
                        if (listener != null) {
                            listener.alertNoUpdate();
                        }
                    }
                    // If a request is already outstanding, none is queued, but the alarm below is
                    // still set.
                    if (!manager.requestInProgress) {
                        // The response goes to DataSyncTask with the same sportIds and failures go
                        // to EventsErrorListener. The shared retry policy is applied before the
                        // request joins the Volley queue obtained from CrashReportingSetup.
                        Request<JSONObject> request = new JsonEventRequest(url, new DataSyncTask(5, manager, sportIds), new EventsErrorListener(manager));
                        request.setRetryPolicy(manager.retryPolicy);
                        CrashReportingSetup.getInstance(manager.context.getApplicationContext()).addToRequestQueue(request);
                    }
                    Calendar nextRun = Calendar.getInstance();
                    int sleepSeconds;
                    // The delay is in seconds: the live setting once the manager is initialized,
                    // the prematch one before. Example: 30 gives a first run 30 s from now and a
                    // 30,000 ms repeat interval.
                    if (manager.initialized) {
                        nextRun.add(Calendar.SECOND, PreferencesUtils.getInt(manager.context.getApplicationContext(), "service_sleep_live"));
                        sleepSeconds = PreferencesUtils.getInt(manager.context, "service_sleep_live");
                    } else {
                        nextRun.add(Calendar.SECOND, PreferencesUtils.getInt(manager.context.getApplicationContext(), "service_sleep_prematch"));
                        sleepSeconds = PreferencesUtils.getInt(manager.context, "service_sleep_prematch");
                    }
                    int intervalMillis = sleepSeconds * 1000;
                    // Persisted so that the check at the top skips any start that arrives before
                    // this time.
                    PreferencesUtils.putLong(manager.context.getApplicationContext(), "service_nextrun_timestamp_sport", nextRun.getTimeInMillis());
                    AlarmManager alarmManager = (AlarmManager) manager.context.getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null) {
                        Intent serviceIntent = manager.alarmIntent;
                        if (serviceIntent != null) {
                            // From Android 12 (S) a PendingIntent must declare its mutability, so
                            // FLAG_IMMUTABLE is passed there.
                            PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                    ? PendingIntent.getService(manager.context, 0, serviceIntent, PendingIntent.FLAG_IMMUTABLE)
                                    : PendingIntent.getService(manager.context, 0, serviceIntent, 0);
                            // RTC fires on wall-clock time without waking the device. The same
                            // request code and intent yield a matching PendingIntent, so this
                            // replaces any earlier alarm rather than adding another.
                            alarmManager.setRepeating(AlarmManager.RTC, nextRun.getTimeInMillis(), intervalMillis, pendingIntent);
                        }
                    }
                } else {
                    // This path neither sets an alarm nor writes a next-run time.
                    manager.startInit(true);
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
