package com.galnorio.sportterminal.ui;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Timer task posting {@link #runKeepAlive()} on the keep-alive handler,
 * which calls MainActivity#keepAlive(false) and ignores any exception.
 */
class MainActivity$8 extends TimerTask {
    final MainActivity activity;
    final Handler keepAliveHandler;

    public MainActivity$8(MainActivity activity, Handler keepAliveHandler) {
        this.activity = activity;
        this.keepAliveHandler = keepAliveHandler;
    }

    private void runKeepAlive() {
        // Any failure is swallowed so that the timer keeps firing on later ticks.
        try {
            activity.keepAlive(false);
        } catch (Exception e) {
            String tag = activity.TAG;
            e.toString();
        }
    }

    @Override
    public void run() {
        // TimerTask runs on the timer thread, so the call is posted to the handler's thread.
        keepAliveHandler.post(() -> runKeepAlive());
    }
}
