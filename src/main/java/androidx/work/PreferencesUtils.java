package androidx.work;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences helper (not a WorkManager class): values by key, read with
 * get* and written with put* by type.
 */
public final class PreferencesUtils {

    /**
     * Every getter and putter uses this one file, so a key names a single value whatever its type.
     */
    private static SharedPreferences prefs(Context context) {
        // The "terminal" file, where TerminalSession.saveSettings stores the server settings.
        return context.getSharedPreferences("terminal", Context.MODE_PRIVATE);
    }

    /** String, or null when the key is absent. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /** int, or -1 when the key is absent. */
    public static int getInt(Context context, String key) {
        // A stored -1 reads the same as an absent key, so -1 can't be saved as a real value.
        return prefs(context).getInt(key, -1);
    }

    /** long, or -1 when the key is absent. */
    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, -1L);
    }

    /** boolean, false when the key is absent. */
    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    /** boolean, true when the key is absent (the "ask ..." switches are on until turned off). */
    public static boolean getBooleanOrTrue(Context context, String key) {
        // Same key space as getBoolean; only the default on a missing key differs.
        return prefs(context).getBoolean(key, true);
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
