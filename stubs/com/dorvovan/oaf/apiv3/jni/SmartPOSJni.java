package com.dorvovan.oaf.apiv3.jni;

/**
 * Stand-in for the device SDK's loader of the terminal's native libraries (a device; neither the
 * loader nor the libraries are in the tree). The driver layer here is plain Java, so there is
 * nothing to load.
 */
public final class SmartPOSJni {
    private static final SmartPOSJni instance = new SmartPOSJni();

    private SmartPOSJni() {
    }

    public static SmartPOSJni getInstance() {
        return instance;
    }
}
