/*
 * Started Android service that decides on each start command whether to fetch instant-win games.
 * It reads the next-run timestamp from preferences, compares it with the current time, and calls
 * the InstantWinSyncManager fetch only once that time has been reached. Returning START_STICKY
 * asks the system to recreate the service if it is killed.
 */
package com.galnorio.common.instantWinService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.work.PreferencesUtils;

import app.sync.InstantWinSyncManager;

import java.util.Date;

public class AlarmUpdaterInstantWinService extends Service
{
	public AlarmUpdaterInstantWinService()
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


		Long nextRunTimestamp  = PreferencesUtils.getLong(this, "service_nextrun_timestamp_instant_win");
		boolean shouldUpdate;
		// A stored time later than now skips the fetch. For example, a value 5000 above the
		// current time gives shouldUpdate false, while a past positive timestamp lets the fetch
		// run.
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
			InstantWinSyncManager.instance.fetchInstantWinGames();
		}

		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
