package app.activity.finish;

import android.app.Activity;

import org.acra.util.ProcessFinisher;

/**
 * Runnable that hands the given activity to ACRA's process finisher.
 */
public final class ActivityFinisher implements Runnable {

    /**
     * Fixed at construction, so every run passes the same activity, null included.
     */
    public final Activity activity;

    public ActivityFinisher(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        // Runs on whichever thread executes this runnable.
        ProcessFinisher.a(activity);
    }
}
