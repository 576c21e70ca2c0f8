package com.dorvovan.oaf.apiv3;

import android.content.Context;

/**
 * Stand-in for the terminal's silent package installer (part of the device, not in the tree).
 * There is no device here to install on, so every install and uninstall fails.
 */
final class AppInstaller {
    private AppInstaller() {
    }

    static boolean install(Context context, String appPath) {
        return false;
    }

    static boolean uninstall(Context context, String appPackage) {
        return false;
    }
}
