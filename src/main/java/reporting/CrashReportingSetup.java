package reporting;

import android.content.Context;
import android.os.Build;

import org.acra.ACRA;

/**
 * Crash reporting. ACRA itself is set up in GSportApplication.attachBaseContext; once the app
 * runs, every report also names the terminal model and the app package that sent it.
 */
public final class CrashReportingSetup {
    /**
     * Both values stay the same for the whole process, so putting them once at start-up covers
     * every later report.
     */
    public static void init(Context context) {
        ACRA.getErrorReporter().putCustomData("model", Build.MODEL);
        ACRA.getErrorReporter().putCustomData("package", context.getPackageName());
    }
}
