package com.galnorio.sportterminal.ui;

import android.widget.Toast;

/**
 * Runs {@link #showCancelledToast()} on the UI thread.
 */
class MainActivity$3 implements Runnable {
    final MainActivity activity;

    public MainActivity$3(MainActivity activity) {
        this.activity = activity;
    }

    private void showCancelledToast() {
        Toast.makeText(activity, "Cancelled!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void run() {
        // May be run from any thread; the toast is always shown on the UI thread.
        activity.runOnUiThread(() -> showCancelledToast());
    }
}
