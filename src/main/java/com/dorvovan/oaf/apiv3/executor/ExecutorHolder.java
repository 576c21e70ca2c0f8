/*
 * Creates the AndroidExecutor on the first getInstance call and returns that same instance
 * afterwards.
 */
package com.dorvovan.oaf.apiv3.executor;

public class ExecutorHolder {

    private static AndroidExecutor instance;

    public static AndroidExecutor getInstance() {
        if (instance == null) {
            instance = new AndroidExecutor();
        }
        return instance;
    }

}
