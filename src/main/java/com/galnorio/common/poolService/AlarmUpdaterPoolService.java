/*
 * Android started service that asks the shared BettingConfig instance to restart its update, but
 * only once the time stored under service_nextrun_timestamp_pool has been reached. Before that
 * time a start does nothing. START_STICKY asks the system to recreate the service if it is killed.
 */
package com.galnorio.common.poolService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.work.PreferencesUtils;

import java.util.Date;

import config.BettingConfig;

public class AlarmUpdaterPoolService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Long nextSchedule = PreferencesUtils.getLong(this, "service_nextrun_timestamp_pool");
        // The restart runs when the current time is at or past the absolute value of the stored
        // timestamp.
        if ((Math.abs(nextSchedule) > -1 && new Date().getTime() < Math.abs(nextSchedule)) == false) {
            BettingConfig config = BettingConfig.instance;
            PreferencesUtils.getLong(config.context, "service_nextrun_timestamp_pool");
            config.restartUpdate();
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
