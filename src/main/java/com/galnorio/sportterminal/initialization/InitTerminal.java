package com.galnorio.sportterminal.initialization;

import android.content.Context;
import android.os.Build;

import androidx.work.PreferencesUtils;

import app.session.AppLogger;

public class InitTerminal {
    private static final String TAG = InitTerminal.class.getName();
    private final Context _ctx;

    public InitTerminal(Context ctx) {
        this._ctx = ctx;
    }

    /**
     * Initialisation of the data needed before triggering the first use of it.
     */
    public boolean init() {
        boolean result;

        // The "init" flag makes the defaults below be written only once per install; later
        // launches keep any values changed since.
        if (!PreferencesUtils.b(_ctx, "init")) {
            AppLogger.log(TAG + ": initializing...");

            PreferencesUtils.l(_ctx, "default_Take", 20);
            PreferencesUtils.n(_ctx, "modelType", Build.MODEL);

            PreferencesUtils.m(_ctx, "last_Timestamp", 0L);
            PreferencesUtils.m(_ctx, "last_Delta_Timestamp", 0L);
            PreferencesUtils.n(_ctx, "active_Coupons", "-1");

            PreferencesUtils.l(_ctx, "service_sleep_live", 10);
            PreferencesUtils.l(_ctx, "service_sleep_prematch", 60);
            PreferencesUtils.m(_ctx, "service_nextrun_timestamp_sport", 0L);
            PreferencesUtils.m(_ctx, "service_nextrun_timestamp_pool", 0L);
            PreferencesUtils.m(_ctx, "service_nextrun_timestamp_lotto", 0L);

            PreferencesUtils.m(_ctx, "volley_sync_timeout", 8L);

            PreferencesUtils.l(_ctx, "sleep_medium", 150);
            PreferencesUtils.l(_ctx, "sleep_empty_database", 10);
            PreferencesUtils.k(_ctx, "start_init_events", false);

            // The flag is set before the last few defaults are written, so a crash between here
            // and the end leaves those keys unset and they are never written on later launches.
            PreferencesUtils.k(_ctx, "init", true);

            PreferencesUtils.m(_ctx, "load_event_time", 0L);
            PreferencesUtils.k(_ctx, "load_event_success", false);

            PreferencesUtils.l(_ctx, "service_sleep_authorization", 8);
            PreferencesUtils.l(_ctx, "delay_start_authorization", 10000);
            PreferencesUtils.m(_ctx, "next_authorization", 0L);

            AppLogger.log(TAG + ": initialization finished.");

            result = true;
        } else {
            AppLogger.log(TAG + ": init: was fired before.");
            result = false;
        }
        // True only on the run that wrote the defaults.
        return result;
    }
}
