package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.List;

import com.galnorio.sportterminal.initialization.GSportApplication;

import network.CrashReportingSetup;
import server.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

/**
 * Starts the terminal app on this machine: Robolectric is its host. It starts the replacement
 * backend (stubs/server) on a free port, points the setting server_url at it, sets the device
 * model (the app picks its printer by Build.MODEL), launches the manifest's launcher activity and
 * then runs commands from standard input, one a line:
 * key NAME, text STRING, tap ID, wait MS, screen, shot FILE.
 * Run it with start.sh (see README).
 */
public class TerminalLauncher {
    public static void main(String[] args) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--model")) System.setProperty("launcher.model", args[i + 1]);
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Session.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp")
    public static class Session {
        private Activity activity;

        @Test
        public void run() throws Exception {
            ShadowBuild.setModel(System.getProperty("launcher.model", "robolectric"));
            android.content.Context context = ApplicationProvider.getApplicationContext();
            // The application stored the model, and made the TPS models' USB printer, at its
            // creation, before the option took effect.
            androidx.work.d0_2.n(context, "modelType", android.os.Build.MODEL);
            if (android.os.Build.MODEL.startsWith("TPS")) ((GSportApplication) context).getUsbThermalPrinter();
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
            givePosition(context);
            int port = BackendServer.start(0);
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(CrashReportingSetup.SERVER_URL, "http://127.0.0.1:" + port).commit();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
            Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(launcher).setup().get();
            idle();
            System.out.println("started " + launcher.getSimpleName() + " (model " + android.os.Build.MODEL + ", server port " + port + ")");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty()) continue;
                String[] parts = line.split(" ", 2);
                String arg = parts.length > 1 ? parts[1] : "";
                try {
                    command(parts[0], arg);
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
            position.setAccuracy(5);
            position.setTime(System.currentTimeMillis());
            position.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((android.location.LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(position);
        }

        private static void idle() {
            shadowOf(Looper.getMainLooper()).idle();
        }

        private void command(String name, String arg) throws Exception {
            switch (name) {
                case "key": {
                    int code = KeyEvent.keyCodeFromString(arg.matches("\\d+") && arg.length() > 1 ? arg : "KEYCODE_" + arg);
                    if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("unknown key " + arg);
                    View target = focusedWindow();
                    target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                    break;
                }
                case "text": {
                    View focus = focusedWindow().findFocus();
                    if (!(focus instanceof EditText)) throw new IllegalStateException("no text field has the focus");
                    EditText field = (EditText) focus;
                    field.getText().replace(field.getSelectionStart(), field.getSelectionEnd(), arg);
                    break;
                }
                case "tap": {
                    View view = findView(arg);
                    int[] xy = new int[2];
                    view.getLocationInWindow(xy);
                    float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
                    long t = SystemClock.uptimeMillis();
                    View root = view.getRootView();
                    root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                    break;
                }
                case "wait":
                    // In steps of 10 ms of both clocks, so that the app's background threads (its
                    // HTTP requests) run on while the main looper's time moves.
                    for (long left = Long.parseLong(arg); left > 0; left -= 10) {
                        Thread.sleep(10);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, left)));
                    }
                    break;
                case "screen":
                    for (View root : windows()) {
                        if (root.isShown()) print(root);
                    }
                    break;
                case "shot": {
                    View decor = activity.getWindow().getDecorView();
                    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    for (View root : windows()) {
                        if (!root.isShown()) continue;
                        int[] xy = new int[2];
                        root.getLocationOnScreen(xy);
                        canvas.save();
                        canvas.translate(xy[0], xy[1]);
                        root.draw(canvas);
                        canvas.restore();
                    }
                    try (FileOutputStream out = new FileOutputStream(arg)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    break;
                }
                case "operator": {
                    // An operator's action on the backend: a public static method of BackendServer.
                    String[] words = arg.split(" ");
                    Object[] values = java.util.Arrays.copyOfRange(words, 1, words.length);
                    for (java.lang.reflect.Method method : BackendServer.class.getMethods()) {
                        if (method.getName().equals(words[0]) && method.getParameterCount() == values.length) {
                            Object answer = method.invoke(null, values);
                            if (answer != null) System.out.println(answer);
                            return;
                        }
                    }
                    throw new IllegalArgumentException("no operator action " + arg);
                }
                default:
                    throw new IllegalArgumentException("unknown command " + name);
            }
        }

        private static List<View> windows() {
            return WindowManagerGlobal.getInstance().getWindowViews();
        }

        /** The top window that is shown: a dialog over the activity takes the keys. */
        private static View focusedWindow() {
            List<View> roots = windows();
            for (int i = roots.size() - 1; i >= 0; i--) {
                if (roots.get(i).isShown()) return roots.get(i);
            }
            throw new IllegalStateException("no window is shown");
        }

        private View findView(String idName) {
            int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
            if (id == 0) throw new IllegalArgumentException("no id " + idName);
            List<View> roots = windows();
            for (int i = roots.size() - 1; i >= 0; i--) {
                View view = roots.get(i).findViewById(id);
                if (view != null && view.isShown()) return view;
            }
            throw new IllegalArgumentException("no shown view " + idName);
        }

        private static void print(View view) {
            if (!view.isShown()) return;
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                CharSequence hint = ((TextView) view).getHint();
                if (text.length() > 0 || hint != null) {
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
