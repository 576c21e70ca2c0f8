/*
 * Started by the repeating alarm that AuthorizationManager sets. On each start with an Intent, it
 * asks the manager to poll for the pending authorization once the time stored under
 * next_authorization has come.
 */
package com.galnorio.sportterminal.authorizations;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.work.PreferencesUtils;

import java.util.Date;

public class AuthorizationService extends Service {

    private static final String TAG = AuthorizationService.class.getName();

    private boolean timeToKick() {

        long next = PreferencesUtils.getLong(this, "next_authorization");

        // A stored value of -1 or less counts as due at once. Otherwise the poll is due when now
        // >= next, so with next still 1000 ms ahead this start is skipped.
        if (next <= -1) {
            return true;
        }

        Date today = new Date();
        long nowMillis = today.getTime();

        return nowMillis >= next;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        if (intent != null) {
            // Only a start with an Intent can poll; a sticky restart delivers null and does
            // nothing.
            super.onStartCommand(intent, flags, startId);
            if (timeToKick()) {
                kickIt();
            }
        }

        return START_STICKY;
    }

    private void kickIt() {
        AuthorizationManager.getInstance().getAuthorizationByKey();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
