/*
 * Reads two Android system properties once, at class load, through reflection on the hidden
 * SystemProperties class, and answers device capability questions from them and from Build.MODEL.
 * The static block fills both fields before any public method can run.
 */
package com.dorvovan.oaf.apiv3;

import android.os.Build;

import java.lang.reflect.Method;

public class DeviceProperties {

    private static String baseband;
    private static String beepProperty;

    static {
        baseband = getBasebandVersion();
        beepProperty = getBeepProperty();
    }


    /**
     * A non-empty beep property decides alone; only when it is null or empty does the answer fall
     * back to the model name and the baseband string.
     */
    public static boolean isBeepSupported() {
        if (beepProperty != null && !beepProperty.isEmpty()) {
            return !beepProperty.toLowerCase().equals("true");
        } else {
            return Build.MODEL.equals("N3") || baseband.toUpperCase().contains("EC25");
        }
    }

    public static String getBeepProperty() {
        try {
            Class e = Class.forName("android.os.SystemProperties");
            Object instances = e.newInstance();
            Method m = e.getMethod("get", new Class[]{String.class, String.class});
            return (String) m.invoke(instances, new Object[]{"ro.xgd.beep.exist", null});
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Catches every failure and keeps the empty starting value, so isBeepSupported can still call
     * toUpperCase on it after a failed lookup.
     */
    private static String getBasebandVersion() {
        String baseband_version = "";

        try {
            Class e = Class.forName("android.os.SystemProperties");
            Object instances = e.newInstance();
            Method m = e.getMethod("get", new Class[]{String.class, String.class});
            baseband_version = (String) m.invoke(instances, new Object[]{"gsm.version.baseband", "no message"});
        } catch (Exception ex) {
        }

        return baseband_version;
    }


    public static boolean isNotG870() {
        return !Build.MODEL.equals("G870");
    }
}
