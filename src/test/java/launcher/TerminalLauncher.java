package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManagerGlobal;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.core.app.ApplicationProvider;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.galnorio.sportterminal.initialization.GSportApplication;

import network.CrashReportingSetup;
import server.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the terminal app on this machine: Robolectric is its host. It starts the replacement
 * backend (stubs/server) on a free port, points the setting server_url at it, sets the device
 * model (the app picks its printer by Build.MODEL), launches the manifest's launcher activity and
 * then runs commands from standard input, one a line:
 * key NAME, text STRING, tap ID [N], tap "TEXT" [N], wait MS, screen, shot FILE, operator ACTION ARG..., paper, sent,
 * network off|on, js NAME METHOD ARG..., scan CONTENTS. It does the device's part between the app's steps: the
 * top window has the focus, the app's started services run, due alarms fire in `wait`, the asked
 * orientation turns the screen, the bet-builder page reports itself mounted. --app PACKAGE installs another program's package.
 * Run it with start.sh (see README).
 */
public class TerminalLauncher {
    /**
     * Options are read as pairs before the run, and a last option without a value is ignored. Each
     * --app adds a package to a space-separated list.
     */
    public static void main(String[] args) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--model")) System.setProperty("launcher.model", args[i + 1]);
            if (args[i].equals("--app")) System.setProperty("launcher.apps", System.getProperty("launcher.apps", "") + " " + args[i + 1]);
        }
        // Set before the run, since Robolectric reads it when it builds its sandbox.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // JUnit makes Session itself, so the options reach it as system properties.
        Result result = new JUnitCore().run(Session.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The device's DownloadManager: Robolectric's, which also answers a download's media type (its query has no such column). */
    @Implements(DownloadManager.class)
    public static class DeviceDownloadManager extends org.robolectric.shadows.ShadowDownloadManager {
        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            // null for an unknown id, or for a request without a media type.
            CharSequence type = getRequest(id) == null ? null : shadowOf(getRequest(id)).getMimeType();
            return type == null ? null : type.toString();
        }
    }

    /** A WebView that notes the app's loads of the bet-builder page (src/main/assets/BetBuilder), whose script the host doesn't run. */
    @Implements(WebView.class)
    public static class BetBuilderPage extends ShadowWebView {
        /**
         * Static because Robolectric makes a shadow for each WebView. device() takes the loaded
         * pages from here.
         */
        static final java.util.Queue<WebView> loaded = new java.util.ArrayDeque<>();
        @RealObject private WebView webView;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // The load itself still happens; the page is only noted besides.
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            // Only loads with exactly this base URL count as the bet-builder page.
            if ("file:///android_asset/BetBuilder/".equals(baseUrl)) loaded.add(webView);
        }
    }

    /**
     * A 480 × 800 dp screen, with the two shadows above in place of Robolectric's own.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp", shadows = {DeviceDownloadManager.class, BetBuilderPage.class})
    public static class Session {
        private Activity activity;
        private ActivityController<? extends Activity> controller;
        /** The app's services that were started, as the device keeps them. */
        private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        private final List<String> sent = new ArrayList<>();
        /** The started barcode scanner that waits for a result, or null. */
        private Intent scanner;
        // Counts of what was already printed, so screen and paper print only what is new. startId
        // numbers the service starts.
        private int toastsSeen, telpoPaperSeen, sunmiPaperSeen, startId;
        // The id of the next download to serve. Downloads are served one id after another.
        private long nextDownload;

        @Test
        public void run() throws Exception {
            // Set before anything reads Build.MODEL. Without --model it stays "robolectric".
            ShadowBuild.setModel(System.getProperty("launcher.model", "robolectric"));
            android.content.Context context = ApplicationProvider.getApplicationContext();
            // The application stored the model, and made the TPS models' USB printer or the
            // device-SDK models' engine, at its creation, before the option took effect.
            androidx.work.PreferencesUtils.putString(context, "modelType", android.os.Build.MODEL);
            if (android.os.Build.MODEL.startsWith("TPS")) ((GSportApplication) context).getUsbThermalPrinter();
            if (java.util.Arrays.asList(com.galnorio.common.Consts.DORVOVAN_MODELS).contains(android.os.Build.MODEL)) {
                // Found with getDeclaredMethod and made accessible, so it is called whatever its
                // visibility.
                java.lang.reflect.Method engine = GSportApplication.class.getDeclaredMethod("getDorvovanPrinter");
                engine.setAccessible(true);
                engine.invoke(context);
            }
            // Robolectric runs no WorkManager scheduler: the test one runs the app's work (its print jobs) with its configuration.
            androidx.work.testing.WorkManagerTestInitHelper.initializeTestWorkManager(context, ((GSportApplication) context).getWorkManagerConfiguration());
            // A device has an ANDROID_ID (the app keys its stored device id with it).
            android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5a1f3c9e7b2d4068");
            // A terminal's user granted the permissions the manifest asks for.
            shadowOf((android.app.Application) context).grantPermissions(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
            // The platform's keystore, where the app keeps its PIN's keys.
            AndroidKeyStoreStandIn.install();
            // As on a device, the public folders (Download) lie in the external storage.
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
                    .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
            // Set before the launch, like the rest of the device's state.
            givePosition(context);
            // Other programs' packages on the device, each with a launcher activity.
            ShadowPackageManager packages = shadowOf(context.getPackageManager());
            // Trimmed and split on runs of spaces. An empty property gives one empty name, which
            // is skipped below.
            for (String app : System.getProperty("launcher.apps", "").trim().split(" +")) {
                if (app.isEmpty()) continue;
                PackageInfo info = new PackageInfo();
                info.packageName = app;
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = app;
                packages.installPackage(info);
                // Each package gets an activity named PACKAGE.MainActivity with a launcher filter,
                // so launcher queries list it.
                ComponentName main = new ComponentName(app, app + ".MainActivity");
                packages.addActivityIfNotPresent(main);
                IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_LAUNCHER);
                packages.addIntentFilterForActivity(main, filter);
            }
            int port = BackendServer.start(0);
            // commit, not apply, so the setting is written before the activity is built.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(CrashReportingSetup.SERVER_URL, "http://127.0.0.1:" + port).commit();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
            // The first launcher activity of the app's own package. The manifest must declare one,
            // or get(0) throws.
            Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
            // setup takes the activity through create, start and resume, and makes it visible.
            controller = Robolectric.buildActivity(launcher).setup();
            activity = controller.get();
            idle();
            System.out.println("started " + launcher.getSimpleName() + " (model " + android.os.Build.MODEL + ", server port " + port + ")");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // One command per line until standard input ends. Each line is answered with "ok LINE"
            // or "failed LINE: ERROR", so a caller can pair answers with commands.
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty()) continue;
                // Split at the first space only, so the argument keeps its spaces (text and tap
                // "TEXT" need them).
                String[] parts = line.split(" ", 2);
                String arg = parts.length > 1 ? parts[1] : "";
                try {
                    command(parts[0], arg);
                    // The command's effects settle before "ok" is printed.
                    idle();
                    System.out.println("ok " + line);
                } catch (Exception e) {
                    System.out.println("failed " + line + ": " + e);
                }
            }
        }

        /** The terminal's GPS has a fix, which the platform's LocationManager reports (Play services are absent). */
        public static void givePosition(android.content.Context context) {
            android.location.Location position = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            position.setLatitude(52.3702);
            position.setLongitude(4.8952);
            // Accuracy, time and elapsed time are all set, as in a fix the platform reports.
            position.setAccuracy(5);
            position.setTime(System.currentTimeMillis());
            position.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((android.location.LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(position);
        }

        /** Runs the main looper, then does what the device does in between, until neither has work. */
        private void idle() throws Exception {
            // The device's actions post more main-thread work, and that work can call for more of
            // them. The two alternate until a pass of device() does nothing.
            do shadowOf(Looper.getMainLooper()).idle(); while (device());
        }

        /** The device's part: window focus, the started services and activities, the asked orientation. */
        private boolean device() throws Exception {
            boolean acted = false;
            List<View> roots = windows();
            View top = focusedWindowOrNull();
            for (View root : roots) {
                // Only a change is reported. Reporting on every pass would set acted each time,
                // and idle would never end.
                if (root.getViewRootImpl() != null && root.hasWindowFocus() != (root == top)) {
                    ((ShadowViewRootImpl) Shadow.extract(root.getViewRootImpl())).callWindowFocusChanged(root == top);
                    acted = true;
                }
            }
            // The activity's focused view, which Robolectric's activity doesn't follow.
            shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
            android.content.Context context = activity.getApplicationContext();
            // Each started service sets acted, since its start can post more work.
            for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedService()) != null; acted = true) {
                ComponentName component = intent.getComponent();
                // Services of other packages, or services started without a component, are only
                // recorded for sent.
                if (component == null || !component.getPackageName().equals(context.getPackageName())) {
                    sent.add("service " + describe(intent));
                    continue;
                }
                // One controller per service class, kept between starts, so onCreate runs once and
                // onStartCommand each time, as on a device.
                ServiceController<? extends Service> service = services.get(component.getClassName());
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent).create();
                    services.put(component.getClassName(), service);
                }
                // Every start gets the next startId, counting from 1.
                service.withIntent(intent).startCommand(0, ++startId);
                // A service that stopped itself is destroyed; the next start creates it again.
                if (shadowOf(service.get()).isStoppedBySelf()) services.remove(component.getClassName()).destroy();
            }
            // Started activities are only recorded, never launched, so they do not set acted. The
            // app's own activities are not recorded unless they are the scanner.
            for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
                // The component's package, or else the intent's. With neither, the intent counts
                // as another program's.
                String target = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
                // The zxing scanner of the app's own package waits for what the camera reads (command scan).
                if (com.google.zxing.client.android.Intents.Scan.ACTION.equals(intent.getAction())) scanner = intent;
                if (!context.getPackageName().equals(target) || intent == scanner) sent.add("activity " + describe(intent));
            }
            // The bet-builder page that the app loaded reports itself mounted, as its script does once the page has loaded.
            for (WebView page; (page = BetBuilderPage.loaded.poll()) != null; acted = true) {
                // The bridge is called as its page's script calls it, on the bridge thread.
                Object bridge = shadowOf(page).getJavascriptInterface("AndroidBridge");
                Object answer = onBridgeThread(bridge, bridge.getClass().getMethod("onWidgetMounted"));
                // What the bridge threw is printed, not raised, so the device's work goes on.
                if (answer instanceof Throwable) ((Throwable) answer).printStackTrace();
            }
            DownloadManager.Request request;
            // Every queued download is served in this pass, until an id without a request.
            while ((request = shadowOf(context.getSystemService(DownloadManager.class)).getRequest(nextDownload)) != null) {
                sent.add("download " + shadowOf(request).getUri() + " (" + shadowOf(request).getTitle() + ")");
                // The device downloads it: its address, rewritten to the backend stand-in as the app's
                // requests are (server_url), gives the file where the stand-in serves it; an empty file
                // stands in for an outside one. It is marked successful, and its completion broadcast.
                java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
                        CrashReportingSetup.getInstance(context).rewriteUrl(shadowOf(request).getUri().toString())).openConnection();
                byte[] file = connection.getResponseCode() == 200 ? connection.getInputStream().readAllBytes() : new byte[0];
                // Written at the path the request named.
                java.nio.file.Files.write(new java.io.File(shadowOf(request).getDestination().getPath()).toPath(), file);
                shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
                shadowOf(request).setTotalSize(file.length);
                shadowOf(request).setBytesSoFar(file.length);
                // The broadcast carries the download's id, as the platform's does.
                context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, nextDownload));
                nextDownload++;
                acted = true;
            }
            // A terminal turns to the orientation the activity asks for.
            int asked = activity.getRequestedOrientation();
            Configuration config = activity.getResources().getConfiguration();
            boolean land = ActivityInfo.isFixedOrientationLandscape(asked);
            if ((land && config.orientation != Configuration.ORIENTATION_LANDSCAPE)
                    || (ActivityInfo.isFixedOrientationPortrait(asked) && config.orientation != Configuration.ORIENTATION_PORTRAIT)) {
                // Width and height swap with the turn. On the 480 × 800 dp screen, a landscape
                // request gives "w800dp-h480dp-land".
                RuntimeEnvironment.setQualifiers("w" + config.screenHeightDp + "dp-h" + config.screenWidthDp + "dp-" + (land ? "land" : "port"));
                // The activity may be recreated here, and controller.get() then returns the new
                // one.
                controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
                // A recreated activity's window is added and laid out on the turned screen.
                if (controller.get() != activity) controller.visible().topActivityResumed(true);
                activity = controller.get();
                for (View root : windows()) {
                    // Each window is told of its new size, so its views lay out again.
                    if (root.getViewRootImpl() != null) ((ShadowViewRootImpl) Shadow.extract(root.getViewRootImpl())).callDispatchResized();
                }
                acted = true;
            }
            return acted;
        }

        private void command(String name, String arg) throws Exception {
            switch (name) {
                case "key": {
                    // A name gets the KEYCODE_ prefix, and a number of two or more digits is a key
                    // code. So "key ENTER" sends KEYCODE_ENTER, "key 66" sends code 66, and "key
                    // 5" sends KEYCODE_5.
                    int code = KeyEvent.keyCodeFromString(arg.matches("\\d+") && arg.length() > 1 ? arg : "KEYCODE_" + arg);
                    // An unknown key fails the line before any event is sent.
                    if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("unknown key " + arg);
                    // A typed or moving key leaves the touch mode, as a terminal's keypad does: the window's default view takes the focus.
                    if (new KeyEvent(KeyEvent.ACTION_DOWN, code).getUnicodeChar() > 0 || KeyEvent.isConfirmKey(code) || code == KeyEvent.KEYCODE_TAB
                            || (code >= KeyEvent.KEYCODE_DPAD_UP && code <= KeyEvent.KEYCODE_DPAD_RIGHT)) touchMode(false);
                    // Keys go to the top focusable window, so a dialog takes them before the
                    // activity under it.
                    View target = focusedWindow();
                    // Whether the key was handled is judged on its down event only.
                    boolean handled = target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                    // An arrow that no view takes moves the focus to the next view that way, as the window does.
                    int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                            : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
                    View focus = target.findFocus();
                    // Only an arrow that no view handled moves the focus. With nothing focused,
                    // nothing moves.
                    View next = handled || direction == 0 || focus == null ? null : focus.focusSearch(direction);
                    if (next != null) next.requestFocus(direction);
                    break;
                }
                case "text": {
                    View focus = focusedWindow().findFocus();
                    if (!(focus instanceof EditText)) throw new IllegalStateException("no text field has the focus");
                    EditText field = (EditText) focus;
                    // Replaces the selected text, or inserts at the cursor when nothing is
                    // selected.
                    field.getText().replace(field.getSelectionStart(), field.getSelectionEnd(), arg);
                    break;
                }
                case "tap": {
                    // tap ID [N], or tap "TEXT" [N]: the Nth shown view whose text is TEXT.
                    boolean byText = arg.startsWith("\"");
                    // tap "OK" 2 gives OK and 2: the second shown view with text OK. tap "OK"
                    // gives OK and an empty count, so N is 1. tap ok_button gives the id alone.
                    String[] words = byText ? arg.substring(1).split("\" *", 2) : arg.split(" ");
                    // Touch mode comes first. It runs idle, so the views looked up are the ones
                    // shown at that point.
                    touchMode(true);
                    int n = words.length > 1 && !words[1].isEmpty() ? Integer.parseInt(words[1]) : 1;
                    View view = byText ? findText(words[0], n) : findView(words[0], n);
                    int[] xy = new int[2];
                    view.getLocationInWindow(xy);
                    // The view's centre in window coordinates, which the root's dispatch takes.
                    float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
                    long t = SystemClock.uptimeMillis();
                    View root = view.getRootView();
                    root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    // Up 50 ms after down: a short press, well under the long-press time.
                    root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                    break;
                }
                case "wait":
                    // In steps of 10 ms of both clocks, so that the app's background threads (its
                    // HTTP requests) run on while the main looper's time moves.
                    for (long left = Long.parseLong(arg); left > 0; left -= 10) {
                        Thread.sleep(10);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, left)));
                        // The alarms that came due fire (a repeating one is set again for its next time).
                        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
                        // A copy, since firing can set an alarm again and change the list.
                        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
                            // RTC alarms fall due by the wall clock, the others by elapsed time
                            // since boot.
                            boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
                            if (alarm.triggerAtTime <= (wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) alarms.fireAlarm(alarm);
                        }
                        // A frame is drawn while a window has changed, so that scrolls and animations step on.
                        if (left % 50 == 0 && windows().stream().anyMatch(root -> root.isShown() && root.isDirty())) drawFrame();
                        // idle runs on each step, so the work a step posted is done before the
                        // next one.
                        idle();
                    }
                    break;
                case "screen": {
                    for (View root : windows()) {
                        // Windows print bottom first, with the top window last.
                        if (root.isShown()) print(root);
                    }
                    List<Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
                    // Only the latest toast's text is printed, however many new ones there were.
                    if (toasts.size() > toastsSeen) System.out.println("[Toast] \"" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "\"");
                    toastsSeen = toasts.size();
                    break;
                }
                case "paper": {
                    // What the printer stand-ins printed since the last call: Telpo, the device SDK's driver, Sunmi.
                    String telpo = com.telpo.tps550.api.printer.ThermalPrinter.paper();
                    // Telpo's paper is one growing text, and only its new part is printed.
                    System.out.print(telpo.substring(telpoPaperSeen));
                    telpoPaperSeen = telpo.length();
                    for (com.obmelio.ddiinterface.Ddi.Printed printed : com.obmelio.ddiinterface.Ddi.paper()) {
                        System.out.println(printed.text != null ? printed.text : "[" + printed.dots.length + " dot rows]");
                    }
                    // The device SDK's printouts are cleared once printed.
                    com.obmelio.ddiinterface.Ddi.clearPaper();
                    String sunmi = com.galnorio.sportterminal.print.utils.SunmiPrintHelper.getInstance().paper();
                    // Sunmi's text grows too. A leading line break of the new part is dropped.
                    if (sunmi.length() > sunmiPaperSeen) System.out.println(sunmi.substring(sunmiPaperSeen).replaceFirst("^\n", ""));
                    sunmiPaperSeen = sunmi.length();
                    break;
                }
                case "sent":
                    sent.forEach(System.out::println);
                    // Each sent lists only what came since the last one.
                    sent.clear();
                    break;
                case "scan": {
                    // The camera's part: the waiting scanner answers with CONTENTS in zxing's result extras (a ticket's CODE_128).
                    if (scanner == null) throw new IllegalStateException("no scanner waits");
                    // Delivered to the activity as the result for the scanner's intent.
                    shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent(com.google.zxing.client.android.Intents.Scan.ACTION)
                            .putExtra(com.google.zxing.client.android.Intents.Scan.RESULT, arg)
                            .putExtra(com.google.zxing.client.android.Intents.Scan.RESULT_FORMAT, "CODE_128"));
                    // One scan per scanner. Another scan needs the app to start the scanner again.
                    scanner = null;
                    break;
                }
                case "network": {
                    // The device's connectivity as the app reads it, and the broadcast that tells of its change.
                    boolean on = arg.equals("on");
                    if (!on && !arg.equals("off")) throw new IllegalArgumentException("network on or off");
                    // Off leaves no active network; on gives a connected Wi-Fi network.
                    shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                            android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
                    activity.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
                            .putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
                    break;
                }
                case "js": {
                    // A page's call of a JavaScript bridge of the shown WebView, on the bridge's own thread.
                    String bridgeName = arg.split(" ")[0];
                    Predicate<View> bridged = view -> view instanceof WebView && shadowOf((WebView) view).getJavascriptInterface(bridgeName) != null;
                    List<View> webViews = new ArrayList<>();
                    // All windows are searched, and the first WebView found with the bridge is
                    // used.
                    for (View root : windows()) collect(root, bridged, webViews);
                    if (webViews.isEmpty()) throw new IllegalArgumentException("no shown WebView has a bridge " + bridgeName);
                    Object bridge = shadowOf((WebView) webViews.get(0)).getJavascriptInterface(bridgeName);
                    java.lang.reflect.Method method = null;
                    // With several annotated methods of that name, the last one listed is taken.
                    for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
                        if (m.getName().equals(arg.split(" ")[1]) && m.isAnnotationPresent(JavascriptInterface.class)) method = m;
                    }
                    if (method == null) throw new IllegalArgumentException("no bridge method " + arg);
                    // Split into exactly the parameter count plus two pieces, so the last argument
                    // keeps its spaces. With one parameter, js B m a b gives "a b".
                    String[] words = arg.split(" ", method.getParameterCount() + 2);
                    if (words.length != method.getParameterCount() + 2) throw new IllegalArgumentException(method + " takes " + method.getParameterCount() + " arguments");
                    Object[] values = new Object[method.getParameterCount()];
                    for (int i = 0; i < values.length; i++) {
                        Class<?> type = method.getParameterTypes()[i];
                        // Parameters other than String, boolean, int and long get a Double.
                        values[i] = type == String.class ? words[i + 2] : type == boolean.class ? (Object) Boolean.valueOf(words[i + 2])
                                : type == int.class ? (Object) Integer.valueOf(words[i + 2]) : type == long.class ? (Object) Long.valueOf(words[i + 2]) : Double.valueOf(words[i + 2]);
                    }
                    Object answer = onBridgeThread(bridge, method, values);
                    // What the method threw fails the line. A non-null answer is printed.
                    if (answer instanceof Throwable) throw new IllegalStateException((Throwable) answer);
                    if (answer != null) System.out.println(answer);
                    break;
                }
                case "shot": {
                    try (FileOutputStream out = new FileOutputStream(arg)) {
                        // PNG ignores the quality value.
                        drawFrame().compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    break;
                }
                case "operator": {
                    // An operator's action on the backend: a public static method of BackendServer.
                    String[] words = arg.split(" ");
                    // The actions take only strings, matched by name and argument count.
                    Object[] values = java.util.Arrays.copyOfRange(words, 1, words.length);
                    for (java.lang.reflect.Method method : BackendServer.class.getMethods()) {
                        if (method.getName().equals(words[0]) && method.getParameterCount() == values.length) {
                            Object answer = method.invoke(null, values);
                            if (answer != null) System.out.println(answer);
                            // return, not break: the throw after the loop is for the case with no
                            // match.
                            return;
                        }
                    }
                    throw new IllegalArgumentException("no operator action " + arg);
                }
                default:
                    throw new IllegalArgumentException("unknown command " + name);
            }
        }

        /** Draws the shown windows on a bitmap of the screen, as the device draws a frame. */
        private Bitmap drawFrame() {
            View decor = activity.getWindow().getDecorView();
            // The bitmap has the activity's size, and windows beyond it are clipped.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (View root : windows()) {
                if (!root.isShown()) continue;
                int[] xy = new int[2];
                // Each window is drawn at its place on the screen, bottom first, so a dialog
                // covers the activity.
                root.getLocationOnScreen(xy);
                canvas.save();
                canvas.translate(xy[0], xy[1]);
                root.draw(canvas);
                canvas.restore();
            }
            return bitmap;
        }

        private static List<View> windows() {
            // The process's windows in the order they were added. The last is the top one.
            return WindowManagerGlobal.getInstance().getWindowViews();
        }

        /** The top window that is shown and can take the focus: a dialog over the activity takes the keys. */
        private static View focusedWindow() {
            View top = focusedWindowOrNull();
            if (top == null) throw new IllegalStateException("no window is shown");
            return top;
        }

        private static View focusedWindowOrNull() {
            List<View> roots = windows();
            for (int i = roots.size() - 1; i >= 0; i--) {
                android.view.ViewGroup.LayoutParams params = roots.get(i).getLayoutParams();
                // A window without WindowManager.LayoutParams counts as focusable. One with
                // FLAG_NOT_FOCUSABLE is passed over.
                boolean focusable = !(params instanceof android.view.WindowManager.LayoutParams)
                        || (((android.view.WindowManager.LayoutParams) params).flags & android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0;
                if (roots.get(i).isShown() && focusable) return roots.get(i);
            }
            return null;
        }

        /** The device's touch mode, which every window follows: on with a touch, off with a key. */
        private void touchMode(boolean on) throws Exception {
            for (View root : windows()) {
                ViewRootImpl window = root.getViewRootImpl();
                // Only windows in the other mode are told. The change is then run by idle.
                if (window != null && root.isInTouchMode() != on) window.touchModeChanged(on);
            }
            idle();
        }

        /** The Nth shown view with that id (an app id, else an android one), top window first. */
        private View findView(String idName, int n) {
            // getIdentifier gives 0 when no such id exists. The platform's android ids are tried
            // next.
            int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
            if (id == 0) id = activity.getResources().getIdentifier(idName, "id", "android");
            if (id == 0) throw new IllegalArgumentException("no id " + idName);
            // A final copy for the lambda.
            int wanted = id;
            return nth(view -> view.getId() == wanted, n, idName);
        }

        /** A page's call of a bridge method, on the bridge's own thread as a WebView makes it: its answer, or what it threw. */
        private static Object onBridgeThread(Object bridge, java.lang.reflect.Method method, Object... values) throws InterruptedException {
            // The thread writes its answer here. join waits for it, so the call is synchronous for
            // the caller.
            Object[] answer = new Object[1];
            // Named as a WebView's bridge thread is.
            Thread thread = new Thread(() -> {
                try {
                    answer[0] = method.invoke(bridge, values);
                } catch (Exception e) {
                    // An InvocationTargetException's cause is what the method threw. Other errors
                    // are returned as they are.
                    answer[0] = e.getCause() != null ? e.getCause() : e;
                }
            }, "JavaBridge");
            thread.start();
            thread.join();
            return answer[0];
        }

        /** The Nth shown view whose text is text, top window first. */
        private View findText(String text, int n) {
            return nth(view -> view instanceof TextView && ((TextView) view).getText().toString().equals(text), n, "\"" + text + "\"");
        }

        private static View nth(Predicate<View> match, int n, String name) {
            List<View> found = new ArrayList<>();
            List<View> roots = windows();
            // Top window first; within a window, depth first in child order. N counts from 1.
            for (int i = roots.size() - 1; i >= 0; i--) collect(roots.get(i), match, found);
            // Fewer matches than N fail the line, giving the count found.
            if (found.size() < n) throw new IllegalArgumentException(found.size() + " shown views " + name);
            return found.get(n - 1);
        }

        /** The intent's URI form, its data cut short. */
        private static String describe(Intent intent) {
            String data = intent.getDataString();
            // Data over 80 characters is cut. 200 characters print as the first 80, then "... (200
            // characters)".
            if (data != null && data.length() > 80) data = data.substring(0, 80) + "... (" + data.length() + " characters)";
            // A copy without the data, so the long data is not printed twice. The sent intent
            // stays as it was.
            return (data != null ? data + " " : "") + new Intent(intent).setData(null).toUri(0);
        }

        private static void collect(View view, Predicate<View> match, List<View> found) {
            // A hidden view hides its whole subtree.
            if (!view.isShown()) return;
            if (match.test(view)) found.add(view);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), match, found);
            }
        }

        private static void print(View view) {
            if (!view.isShown()) return;
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                CharSequence hint = ((TextView) view).getHint();
                // A text view with no text and no hint is skipped. The hint shows only when the
                // text is empty.
                if (text.length() > 0 || hint != null) {
                    // Views without an id (NO_ID is -1) print no name.
                    String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
                    System.out.println("[" + view.getClass().getSimpleName() + id + (view.isFocused() ? " focused" : "") + "] \""
                            + text + "\"" + (text.length() == 0 ? " (hint \"" + hint + "\")" : ""));
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
            }
        }
    }
}
