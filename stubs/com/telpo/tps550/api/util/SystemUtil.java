package com.telpo.tps550.api.util;

/** Stand-in for the Telpo device SDK: the device kind; this stand-in is no special kind (0). */
public final class SystemUtil {
    public static int a() {
        return 0;
    }
}
