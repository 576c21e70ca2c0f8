/*
 * Lazily creates one DeviceEngineImpl under a class lock and returns that same engine on every
 * later call. Only the Context from the first call is used to build it.
 */
package com.dorvovan.oaf.apiv3;

import android.content.Context;

public class APIProxy {

    private static DeviceEngine deviceEngine = null;

    public static DeviceEngine getDeviceEngine(Context context) {
        synchronized (APIProxy.class) {
            if (deviceEngine == null) {
                deviceEngine = new DeviceEngineImpl(context);
            }
        }
        return deviceEngine;
    }

}
