package com.dorvovan.oaf.apiv3;

/**
 * Stand-in for the device SDK's system property reader (the vendor's own class, not in the tree):
 * reads the property through Android's hidden android.os.SystemProperties, "" when unset or
 * unreadable.
 */
final class SystemProperties {
    private SystemProperties() {
    }

    static String get(String key) {
        try {
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class)
                    .invoke(null, key, "");
        } catch (ReflectiveOperationException exception) {
            return "";
        }
    }
}
