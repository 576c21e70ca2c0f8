package app.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app writes them, day first as on its screens: 13/12/2026 09:30:00.
 */
public final class DateFormatter {
    private static final String PATTERN = "dd/MM/yyyy HH:mm:ss";

    public static String format(Date date) {
        return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(date);
    }

    public static String formatDate(Date date) {
        return format(date);
    }

    /** Time left as minutes and seconds, e.g. 125000 ms is 02:05. */
    public static String formatCountdown(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
