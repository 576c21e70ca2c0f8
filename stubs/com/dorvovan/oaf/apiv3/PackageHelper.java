package com.dorvovan.oaf.apiv3;

import android.content.Context;

/**
 * Stand-in for the terminal's package installer that PackageEventWaiter drives (part of the
 * device, not in the tree). There is no device here to install on: nothing is installed,
 * removed or cleared, so no package event follows.
 */
final class PackageHelper {
    private PackageHelper() {
    }

    static void install(Context context, String packageName) {
    }

    static void uninstall(Context context, String packageName) {
    }

    static void clearData(Context context, String packageName) {
    }
}
