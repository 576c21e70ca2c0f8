/*
 * Drives MainActivity through whole terminal sessions under Robolectric: registering the terminal,
 * logging in and out, changing a password, setting a PIN, and the menu shortcuts, against a local
 * BackendServer whose answers the tests set. The setup clears singletons that would otherwise
 * carry state from test to test, grants the app's permissions and points the app at the server's
 * URL. Most tests then call activate and login in turn; every wait goes through await, which
 * sleeps and drains the main looper until a condition holds, because the app's server replies
 * arrive off the test thread. Tests that change shared state (the PIN store, the slip's
 * bet-builder map, the printer's paper) put it back in a finally block.
 */
package com.galnorio.sportterminal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.galnorio.common.model.event.Event;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.services.LocationService;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.betBuilder.BetBuilderEventBooked;
import com.galnorio.sportterminal.ui.betBuilder.Selection;
import com.galnorio.sportterminal.ui.pincomponent.PinManagerImpl;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.google.gson.Gson;
import com.telpo.tps550.api.printer.ThermalPrinter;

import app.data.AppContext;
import app.data.TerminalSession;
import app.session.AppLogger;
import app.session.MenuType;
import launcher.AndroidKeyStoreStandIn;
import launcher.TerminalLauncher;
import network.CrashReportingSetup;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.BackendServer;

/** The session jobs through MainActivity and its login screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySessionTest {
    /**
     * Kept so a test can recreate the activity, as the screen turning does; activity must then be
     * fetched again from the controller.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Runs before every test and undoes what an earlier test in the same run left in static state.
     */
    @Before
    public void device() throws Exception {
        // A null instance makes the next session start with no users logged in.
        TerminalSession.instance = null;
        // The location singleton keeps an earlier test's updates running until a logout stops them.
        LocationService.getInstance().disableGPS();
        // The network watcher listens on the first activity that made it: this test's activity makes a new one.
        java.lang.reflect.Field network = NetworkStateService.class.getDeclaredField("s_singletonInstance");
        network.setAccessible(true);
        network.set(null, null);
        Application context = ApplicationProvider.getApplicationContext();
        // Sets the device's ANDROID_ID so the app reads a known value instead of none.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1f3c9e7b2d4068");
        // Grants every permission the app's manifest asks for, so no test stops at a permission
        // request.
        shadowOf(context).grantPermissions(context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        AndroidKeyStoreStandIn.install();
        // As on a device, the public folders (Download) lie in the external storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // GSportsApiManager keeps the first test's application (AppContext's context) for its queue.
        String serverUrl = "http://127.0.0.1:" + BackendServer.start(0);
        // The URL is written into both contexts' default preferences: AppContext.instance.context
        // may still be an earlier test's application, and the app reads the setting through it.
        for (Context holder : new Context[] {context, AppContext.instance.context}) {
            PreferenceManager.getDefaultSharedPreferences(holder).edit().putString(CrashReportingSetup.SERVER_URL, serverUrl).commit();
        }
    }

    /**
     * Waits until the terminal-status send button is shown, the first screen of an unregistered
     * terminal.
     */
    private void launch() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        await(() -> activity.findViewById(R.id.terminal_status_send_request).isShown());
    }

    /**
     * Checks up to 400 times with a 20 ms sleep each, about 8 seconds plus looper time, draining
     * the main looper every round so posted callbacks and server replies get delivered; the final
     * assert fails the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * True only while the fragment tagged "login" is present and visible and its enter button is
     * on screen; a fragment that has been added but isn't showing yet doesn't count.
     */
    private boolean loginShown() {
        Fragment login = activity.getSupportFragmentManager().findFragmentByTag("login");
        return login != null && login.isVisible() && activity.findViewById(R.id.login_enter).isShown();
    }

    /**
     * Registers the terminal under the given id and waits until the server's answer brings up the
     * login screen.
     */
    private void activate(String terminal) throws InterruptedException {
        launch();
        type(R.id.login_register_terminal_imei_input, terminal);
        activity.findViewById(R.id.terminal_status_send_request).performClick();
        await(this::loginShown);
    }

    private void login(String userName, String password) throws InterruptedException {
        type(R.id.username, userName);
        type(R.id.password, password);
        activity.findViewById(R.id.login_enter).performClick();
        // Waits for both the session's users to be filled and the login screen to go away, so the
        // next step runs on the logged-in screens.
        await(() -> TerminalSession.instance.users != null && !loginShown());
    }

    @Test
    public void logoutByShortcutByMenuAndByAnInactiveTerminalShowsTheLoginAgain() throws Exception {
        activate("TERMINAL-0001");
        login("cashier", "1234");
        // Shortcut "39" logs out; the session's users are then null again and the login screen
        // returns.
        activity.activeMenuShortcuts("39");
        await(this::loginShown);
        assertNull(TerminalSession.instance.users);

        login("cashier", "1234");
        activity.newMenuSelected(MenuType.logout);
        await(this::loginShown);

        login("cashier", "1234");
        // The server now reports the terminal as not active, and the next keepAlive reply ends the
        // session.
        BackendServer.active("TERMINAL-0001", "false");
        activity.keepAlive(false);
        await(this::loginShown);
    }

    @Test
    public void keepAliveCarriesTheUsersTokenAndItsBalanceShows() throws Exception {
        activate("TERMINAL-0001");
        login("cashier", "1234");
        // The balance is set on the server before keepAlive, so the reply to that call carries
        // 750.
        BackendServer.balance("cashier", "750");
        activity.keepAlive(false);
        // Matching "750 " with its trailing space checks that the amount shown is 750 followed by
        // more text, so a longer amount such as 7500 doesn't pass.
        await(() -> ((TextView) activity.findViewById(R.id.status_bar_credit_used)).getText().toString().startsWith("750 "));
    }

    @Test
    public void keepAliveCarriesThePositionOfTheDevicesLocationManager() throws Exception {
        // The device position is given before the terminal starts, so its location updates have
        // one to report by the time the user has logged in.
        TerminalLauncher.Session.givePosition(ApplicationProvider.getApplicationContext());
        activate("TERMINAL-0001");
        login("cashier", "1234");
        // Waits until the server has stored a terminal record whose JSON carries that latitude,
        // which shows the position went out with a request.
        await(() -> BackendServer.terminal("TERMINAL-0001").contains("\"latitude\":52.3702"));
    }

    @Test
    public void aUserThatMustChangeItsPasswordChangesItAndLogsInWithTheNewOne() throws Exception {
        activate("TERMINAL-0001");
        type(R.id.username, "trainee");
        type(R.id.password, "1111");
        activity.findViewById(R.id.login_enter).performClick();
        await(() -> activity.findViewById(R.id.change_password_enter).isShown());
        type(R.id.change_password_1, "train42");
        type(R.id.change_password_2, "train42");
        activity.findViewById(R.id.change_password_enter).performClick();
        await(() -> activity.findViewById(R.id.login_enter).isShown());
        login("trainee", "train42");
    }

    @Test
    public void theUpdateOfferDownloadsThePackageAndStartsItsInstall() throws Exception {
        // Registering under this id brings an update offer, which is the latest alert dialog once
        // the login screen shows.
        activate("TERMINAL-0002");
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Application context = ApplicationProvider.getApplicationContext();
        Intent[] install = new Intent[1];
        // Polls for the next started activity and keeps it in the holder array, since the lambda
        // can't assign the local directly.
        await(() -> (install[0] = shadowOf(context).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install[0].getAction());
        // The package is read from the public Downloads folder, which setUp places inside external
        // storage so that downloaded files land where this path points.
        java.io.File apk = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS), "app-gsport-terminal-qa-v15.3.4-1.apk");
        assertEquals("update package 15.3.4-1\n", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void theManagerIsAskedToSetAPinAtLogin() throws Exception {
        activate("TERMINAL-0001");
        // Checks that no PIN is stored before the manager logs in, so the dialog that follows is
        // the one for setting a first PIN.
        assertTrue(PinManagerImpl.getInstance(activity, AppLogger.instance.key).noPinSetup());
        login("manager", "9876");
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("PinManagementDialogFragment") != null);
    }

    @Test
    public void aPinSetUpAfterTheScreenTurnsIsSavedAndReported() throws Exception {
        activate("TERMINAL-0001");
        login("manager", "9876");
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("PinManagementDialogFragment") != null);
        // Recreating the activity stands for a screen turn; the PIN dialog must come back on the
        // new activity's fragment manager.
        controller.recreate();
        activity = controller.get();
        DialogFragment pinDialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PinManagementDialogFragment");
        PinManagerImpl pinManager = PinManagerImpl.getInstance(activity, AppLogger.instance.key);
        try {
            // Each of the two PIN fields gets focus and then a press and release of 2, 4, 6 and 8,
            // the same as typing them on a keypad.
            for (int entry : new int[] {R.id.pin_view, R.id.confirm_pin_view}) {
                View pinEntry = pinDialog.getDialog().findViewById(entry);
                pinEntry.requestFocus();
                for (int key : new int[] {KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_8}) {
                    pinEntry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
                    pinEntry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
                }
            }
            pinDialog.getDialog().findViewById(R.id.confirm_button).performClick();
            assertEquals(PinManagerImpl.PinSetup.PIN_MATCHED, pinManager.doPinMatch("2468"));
        } finally {
            // The stored PIN is cleared even on failure, so a later test such as
            // theManagerIsAskedToSetAPinAtLogin still finds no PIN set up.
            pinManager.clearPinData();
        }
    }

    @Test
    public void theCommissionShortcutShowsTheUsersCommission() throws Exception {
        activate("TERMINAL-0001");
        login("manager", "9876");
        // Shortcut "37" shows the commission dialog at once, so it is read without waiting.
        activity.activeMenuShortcuts("37");
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The expected text is the app's own format string filled with "2.5 (EUR)", so the check
        // holds whatever the string's language.
        assertEquals(activity.getString(R.string.commission_info_txt, "2.5 (EUR)"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void theTransfersPageOpensSendAndCollectMoneyByTouch() throws Exception {
        activate("TERMINAL-0001");
        login("cashier", "1234");
        activity.activeMenuShortcuts("25");
        // Waits both for the withdraw methods the server sends and for the send button, since the
        // page can't be used until both are there.
        await(() -> TerminalSession.getInstance().withdrawMethods != null && !TerminalSession.getInstance().withdrawMethods.isEmpty() && activity.findViewById(R.id.transfers_send_money_button) != null);
        // The payments page's action, once its page is there.
        java.util.function.Supplier<String> action = () -> {
            // Returns null while the payments page isn't on screen, so the waits below don't throw
            // before it opens.
            TextView text = activity.findViewById(R.id.place_bet_dialog_place_bet_text);
            return text == null ? null : text.getText().toString();
        };
        activity.findViewById(R.id.transfers_send_money_button).performClick();
        await(() -> "Send money".equals(action.get()));
        // The send page is closed first, so the collect button opens a fresh payments page.
        activity.findViewById(R.id.payments_dialog_close_button).performClick();
        activity.findViewById(R.id.transfers_collect_money_button).performClick();
        await(() -> "Collect money".equals(action.get()));
    }

    @Test
    public void withoutPaperATpsTerminalShowsTheMessageAndGoesNoFurther() throws Exception {
        // Only the launch is needed: the printer check runs before any login.
        launch();
        // The model type chooses the printer path, and the application's USB thermal printer is
        // created for it before paper runs out.
        androidx.work.PreferencesUtils.putString(activity, "modelType", "TPS900");
        ((com.galnorio.sportterminal.initialization.GSportApplication) activity.getApplication()).getUsbThermalPrinter();
        boolean[] went = {false};
        // Paper runs out only for the first check and comes back in finally, so later checks and
        // tests have paper.
        ThermalPrinter.setPaperOut(true);
        try {
            // Without paper the callback must not run; went stays false and the no-paper message
            // shows in a dialog.
            activity.checkPrinterAndContinue(() -> went[0] = true);
        } finally {
            ThermalPrinter.setPaperOut(false);
        }
        assertFalse(went[0]);
        assertEquals(activity.getString(R.string.telpo_no_paper),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // With paper back, the same check runs the callback.
        activity.checkPrinterAndContinue(() -> went[0] = true);
        assertTrue(went[0]);
    }

    @Test
    public void supportLaunchesTheSupportAppWhenInstalledAndDownloadsItWhenNot() throws Exception {
        activate("TERMINAL-0001");
        login("cashier", "1234");
        // Shortcut "00" with the support app not installed queues a download of it, one request in
        // all.
        activity.activeMenuShortcuts("00");
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        Application context = ApplicationProvider.getApplicationContext();
        ComponentName support = new ComponentName("com.teamviewer.quicksupport.market", "com.teamviewer.quicksupport.Main");
        // Adds a launcher activity for the support package, so the next "00" finds the app
        // installed.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(support);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(support,
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        // Activities started earlier are cleared, so the next started activity is the one launched
        // by the shortcut below.
        shadowOf(context).clearNextStartedActivities();
        activity.activeMenuShortcuts("00");
        assertEquals(support, shadowOf(context).getNextStartedActivity().getComponent());
    }

    @Test
    public void theOldAppIsOfferedForRemovalAndItsUninstallIsSent() throws Exception {
        Application context = ApplicationProvider.getApplicationContext();
        PackageInfo oldApp = new PackageInfo();
        oldApp.packageName = "com.galnorio.sportterminal";
        // The package is known to the package manager before launch, so the activity's start-up
        // check finds it and offers its removal.
        shadowOf(context.getPackageManager()).installPackage(oldApp);
        launch();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("UninstallOtherApkDialogFragment");
        assertTrue(dialog.isVisible());
        dialog.getView().findViewById(R.id.uninstall_other_app_btn).performClick();
        // The uninstall is started for a result, so it's read from the activity's
        // started-for-result queue, not the plain one.
        Intent uninstall = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.galnorio.sportterminal", uninstall.getDataString());
    }

    @Test
    public void withTheNetworkOffRequestsAreHeldBackAndTheNetworkDialogShows() throws Exception {
        activate("TERMINAL-0001");
        login("cashier", "1234");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the outage.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Setting the network to null changes nothing by itself; the broadcast is what tells the
        // app the connectivity changed.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Shortcut "31" makes a request while offline; it's held back and the networkStatus dialog
        // shows instead.
        activity.activeMenuShortcuts("31");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("networkStatus")).getDialog().isShowing());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the network is back and announced, the networkStatus fragment is removed, not just
        // hidden.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("networkStatus"));
    }

    @Test
    public void aBetBuilderOnTheSlipStaysWhenTheActivityIsRecreated() throws Exception {
        activate("TERMINAL-0001");
        login("cashier", "1234");
        // Gson reads the lenient JSON with unquoted keys into an event with id 5001; its time is
        // set since the slip needs one.
        Event event = new Gson().fromJson("{id:5001,gn:'101',h:'Home',a:'Away'}", Event.class);
        event.setTime(new Date());
        // The bet builder goes straight into the events manager's slip map under the event's id,
        // as booking it on screen would.
        GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().put(5001L, new BetBuilderEventBooked(85001, 3.5, event,
                new ArrayList<>(Arrays.asList(new Selection(310310L, "1X2", 1, "5001-1", "", 2.10)))));
        try {
            controller.recreate();
            // Recreation builds a new slip fragment, so it's fetched from the new activity; its
            // adapter must rebuild the bet-builder row from the manager.
            BettingSlipFragment slip = (BettingSlipFragment) controller.get().getSupportFragmentManager().findFragmentByTag("bettingSlip");
            assertTrue(slip.getBettingSlipArrayAdapter().containsHtmlRow());
        } finally {
            // The manager is a singleton, so the map is emptied for later tests even if the check
            // fails.
            GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().clear();
        }
    }

    @Test
    public void aStakeTypedOnTheKeypadKeepsItsDecimalPoint() throws Exception {
        activate("TERMINAL-0001");
        login("cashier", "1234");
        BettingSlipFragment slip = (BettingSlipFragment) activity.getSupportFragmentManager().findFragmentByTag("bettingSlip");
        // Each key is fed as if pressed on the slip's keypad: 1, 2, the decimal point, then 5.
        for (String key : new String[] {"1", "2", ".", "5"}) {
            slip.setStakeText(key);
        }
        assertEquals("12.5", slip.getStakeUSAmount());
    }
}
