package app.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app writes them, day first as on its screens: 13/12/2026 09:30:00.
 * The server sends its dates as 2026-12-13T09:30:00 (anything after the seconds is ignored).
 */
public final class DateFormatter {
    private static final String PATTERN = "dd/MM/yyyy HH:mm:ss";
    private static final String SERVER_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    public static String format(Date date) {
        // A new SimpleDateFormat per call, since one instance must not be shared across threads.
        return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(date);
    }

    public static String formatDate(Date date) {
        return format(date);
    }

    /** Time left as minutes and seconds, e.g. 125000 ms is 02:05. */
    public static String formatCountdown(long millis) {
        // Integer division drops the partial second, so 125999 ms is still 02:05; minutes go past
        // 59, so 3725000 ms is 62:05.
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatDay(Date date) {
        return new SimpleDateFormat("dd/MM", Locale.getDefault()).format(date);
    }

    public static String formatHour(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    /** A server date, or null when the text is not one. */
    public static Date parseDate(String text) {
        try {
            // parse reads from the start and stops at the seconds, so trailing fractions or a zone
            // don't fail it.
            return new SimpleDateFormat(SERVER_PATTERN, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** A server date written as the app writes dates. */
    public static String formatDateString(String text) {
        // Null or unparsable text comes back as it was, so callers always get something to show.
        Date date = text == null ? null : parseDate(text);
        return date == null ? text : format(date);
    }
}
