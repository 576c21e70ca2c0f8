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
}
