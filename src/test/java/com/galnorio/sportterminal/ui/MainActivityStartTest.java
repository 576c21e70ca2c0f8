/*
 * Starts the app from its launcher intent and checks that the login fragment shows over the sport
 * layout. A fixed ANDROID_ID, every requested permission and a server URL pointing at
 * BackendServer are set up before start. The launcher activity is resolved from the manifest, must
 * be MainActivity, and is then started and polled until the login's send-request view shows.
 */
package com.galnorio.sportterminal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.galnorio.sportterminal.R;

import network.CrashReportingSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    /** The manifest's launcher starts MainActivity; the login (terminal activation) lies over the sport layout. */
    @Test
    public void launcherShowsLoginOverSportLayout() throws Exception {
        // A fresh start: no session left by an earlier test's login.
        app.data.TerminalSession.instance = null;
        Application context = ApplicationProvider.getApplicationContext();
        // Fixed ANDROID_ID read by the app at start.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1f3c9e7b2d4068");
        // Grants every permission the manifest requests, so permission checks during start see
        // them granted.
        shadowOf(context).grantPermissions(context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // commit stores the URL synchronously before the activity starts; the port is the one
        // BackendServer.start returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(CrashReportingSetup.SERVER_URL, "http://127.0.0.1:" + BackendServer.start(0)).commit();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // setPackage limits the query to this app; the first match is taken as the launcher.
        String launcher = context.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        assertEquals(MainActivity.class.getName(), launcher);

        // Built from the resolved name, so the test follows whatever the manifest names.
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class)).setup().get();
        // Up to 100 polls at 20 ms, about two seconds, idling the main looper each time.
        for (int i = 0; i < 100 && !activity.findViewById(R.id.terminal_status_send_request).isShown(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("login").isVisible());
        assertTrue(activity.findViewById(R.id.terminal_status_send_request).isShown());
        // The events list is only required to be added; the login lies over it.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("eventsListView").isAdded());
        assertTrue(activity.findViewById(R.id.status_bar_container).isShown());
    }
}
