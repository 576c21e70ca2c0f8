package com.dorvovan.oaf.apiv3;

/** Stand-in for the device SDK's typed property reader (the vendor's own class, not in the tree), over SystemProperties. */
public final class SystemPropertyHelper {
    private SystemPropertyHelper() {
    }

    /** The property as a number, 0 when unset or not a number. */
    public static int getInt(String key) {
        try {
            return Integer.parseInt(SystemProperties.get(key).trim());
        } catch (NumberFormatException exception) {
            return 0;
        }
    }

    public static boolean getBoolean(String key) {
        String value = SystemProperties.get(key).trim();
        return value.equals("1") || value.equalsIgnoreCase("true");
    }
}
