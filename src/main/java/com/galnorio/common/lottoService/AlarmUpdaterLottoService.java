/*
 * Started Android service that refreshes lotto data through the DatabaseLoader singleton when its
 * scheduled time has come. Each start command reads the lotto next-run timestamp from preferences
 * and calls refresh(true) only when the current time is not before it. It then returns
 * START_STICKY so the system recreates the service after killing it.
 */
package com.galnorio.common.lottoService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.work.PreferencesUtils;

import database.DatabaseLoader;

import java.util.Date;

public class AlarmUpdaterLottoService extends Service
{
	public AlarmUpdaterLottoService()
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// This is a started service, not a bound service, so we just return null.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);


        Long nextRunTimestamp  = PreferencesUtils.getLong(this, "service_nextrun_timestamp_lotto");
        boolean shouldUpdate;
        // As in the instant-win service, a future timestamp suppresses the refresh and a past
        // positive one allows it.
        if((Math.abs(nextRunTimestamp) > -1) && (new Date().getTime() < Math.abs(nextRunTimestamp)))
        {
          shouldUpdate = false;
        }
        else
        {
          shouldUpdate = true;
        }

		 if(shouldUpdate)
		 {
		 	DatabaseLoader.instance.refresh(true);
		 }

		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
