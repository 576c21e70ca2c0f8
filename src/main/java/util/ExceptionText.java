package util;

import android.util.Log;

/**
 * Text of an exception for the log file: its class, message and stack trace.
 */
public final class ExceptionText {
    /**
     * A null throwable, or one with an UnknownHostException in its cause chain, gives an empty
     * string.
     */
    public static String describe(Throwable thrown) {
        return Log.getStackTraceString(thrown);
    }
}
