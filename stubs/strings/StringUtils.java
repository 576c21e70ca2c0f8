package strings;

/** Stand-in for the device SDK's string helper (the vendor's own class, not in the tree). */
public final class StringUtils {
    private StringUtils() {
    }

    public static String concat(String text, int value) {
        return text + value;
    }
}
