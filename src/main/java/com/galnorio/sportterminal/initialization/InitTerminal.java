/*
 * Writes the default settings a fresh install needs into preferences, exactly once, guarded by the
 * boolean "init" key. init() returns whether it performed the writing, which lets
 * GSportApplication tell a first run from later starts.
 */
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

        // All defaults are written only while "init" is unset. Once it is set, none of these
        // values are rewritten, and a key added to this block later will not reach terminals that
        // are already initialized.
        if (!PreferencesUtils.getBoolean(_ctx, "init")) {
            AppLogger.log(TAG + ": initializing...");

            PreferencesUtils.putInt(_ctx, "default_Take", 20);
            // The model is recorded here on the first run. GSportApplication writes it on later
            // runs only when it is missing.
            PreferencesUtils.putString(_ctx, "modelType", Build.MODEL);

            PreferencesUtils.putLong(_ctx, "last_Timestamp", 0L);
            PreferencesUtils.putLong(_ctx, "last_Delta_Timestamp", 0L);
            PreferencesUtils.putString(_ctx, "active_Coupons", "-1");

            PreferencesUtils.putInt(_ctx, "service_sleep_live", 10);
            PreferencesUtils.putInt(_ctx, "service_sleep_prematch", 60);
            PreferencesUtils.putLong(_ctx, "service_nextrun_timestamp_sport", 0L);
            PreferencesUtils.putLong(_ctx, "service_nextrun_timestamp_pool", 0L);
            PreferencesUtils.putLong(_ctx, "service_nextrun_timestamp_lotto", 0L);

            PreferencesUtils.putLong(_ctx, "volley_sync_timeout", 8L);

            PreferencesUtils.putInt(_ctx, "sleep_medium", 150);
            PreferencesUtils.putInt(_ctx, "sleep_empty_database", 10);
            PreferencesUtils.putBoolean(_ctx, "start_init_events", false);

            // The flag is set in the same call as the defaults around it, so the keys written
            // after it are still stored on this first run.
            PreferencesUtils.putBoolean(_ctx, "init", true);

            PreferencesUtils.putLong(_ctx, "load_event_time", 0L);
            PreferencesUtils.putBoolean(_ctx, "load_event_success", false);

            PreferencesUtils.putInt(_ctx, "service_sleep_authorization", 8);
            PreferencesUtils.putInt(_ctx, "delay_start_authorization", 10000);
            PreferencesUtils.putLong(_ctx, "next_authorization", 0L);

            AppLogger.log(TAG + ": initialization finished.");

            result = true;
        } else {
            AppLogger.log(TAG + ": init: was fired before.");
            result = false;
        }
        // True only on the call that wrote the defaults; false on every later call.
        return result;
    }
}
