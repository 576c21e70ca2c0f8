/*
 * Pairs a package operation with a one-shot broadcast wait. The constructor registers a receiver
 * for the actions of the chosen mode. waitForChange then starts the operation through
 * PackageHelper and blocks on a latch, and the inner receiver sets the shared result flag and
 * releases the latch when a matching broadcast arrives. Because registration happens in the
 * constructor, each instance must have waitForChange (or call, for use with an executor) run once
 * to unregister it.
 */
package com.dorvovan.oaf.apiv3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Waits for a package broadcast after starting an install (mode 0), uninstall (mode 1) or data
 * clearing (mode 2), and reports whether the matching event arrived within five minutes.
 */
class PackageEventWaiter implements Callable {
    private Context context;
    private Boolean result = false;
    private BroadcastReceiver receiver;
    private CountDownLatch installLatch;
    private String packageName;
    private int mode;

    public PackageEventWaiter(Context context, String packageName, int mode) {
        this.context = context;
        this.packageName = packageName;
        this.mode = mode;

        IntentFilter filter = new IntentFilter();
        // A mode other than 0, 1 or 2 adds no action, so no broadcast can match and the later wait
        // runs the full timeout and returns false.
        switch (mode) {
            case 0:
                filter.addAction("android.intent.action.PACKAGE_ADDED");
                filter.addAction("android.intent.action.PACKAGE_REPLACED");
                break;
            case 1:
                filter.addAction("android.intent.action.PACKAGE_REMOVED");
                break;
            case 2:
                filter.addAction("android.intent.action.PACKAGE_DATA_CLEARED");
        }
        this.installLatch = new CountDownLatch(1);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        this.receiver = new PackageEventWaiter.PackageEventReceiver();
        this.context.registerReceiver(this.receiver, filter);
    }

    public Boolean waitForChange() {
        try {
            switch (mode) {
                case 0:
                    PackageHelper.install(context, packageName);
                    break;
                case 1:
                    PackageHelper.uninstall(context, packageName);
                    break;
                case 2:
                    PackageHelper.clearData(context, packageName);
            }

            // The latch is armed before the operation starts, so a broadcast that arrives during
            // the PackageHelper call is not lost; on timeout result keeps its initial false.
            installLatch.await(5, TimeUnit.MINUTES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after both success and exception, so the receiver registered in the constructor is
        // released on every path.
        context.unregisterReceiver(this.receiver);
        return this.result;
    }

    @Override
    public Object call() {
        return waitForChange();
    }

    public class PackageEventReceiver extends BroadcastReceiver {
        private PackageEventReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.PACKAGE_ADDED".equals(action)
                || "android.intent.action.PACKAGE_REPLACED".equals(action)) {
                intent.getData().getEncodedSchemeSpecificPart();
                PackageEventWaiter.this.result = true;
                PackageEventWaiter.this.installLatch.countDown();
            }

            if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
                String packageName = intent.getData().getEncodedSchemeSpecificPart();
                // The removed and cleared branches report true only when the broadcast names the
                // package this waiter was created for; any other package still releases the latch,
                // with false.
                PackageEventWaiter.this.result = PackageEventWaiter.this.packageName.equals(packageName);
                PackageEventWaiter.this.installLatch.countDown();
            }

            if ("android.intent.action.PACKAGE_DATA_CLEARED".equals(action)) {
                String packageName = intent.getData().getEncodedSchemeSpecificPart();
                PackageEventWaiter.this.result = PackageEventWaiter.this.packageName.equals(packageName);
                PackageEventWaiter.this.installLatch.countDown();
            }
        }
    }
}
