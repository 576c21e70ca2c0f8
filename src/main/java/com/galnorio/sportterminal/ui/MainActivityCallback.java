package com.galnorio.sportterminal.ui;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;
import androidx.work.c0_2;

import y5.s_2;

// Callbacks that forward printer, activity result and observed values to MainActivity, chosen by `kind`.
public final class MainActivityCallback implements MainActivity.PrinterStatusResponse, ActivityResultCallback, Observer {
    public MainActivityCallback(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onActivityResult(Object object) {
        // Kinds 2 to 5 and the default each expect a different value type; a mismatched kind fails
        // the cast at runtime.
        switch (kind) {
            case 2:
                MainActivity.onActivityResultReceived(activity, (ActivityResult)object);
                return;
            case 3:
                MainActivity.onBoolean8Changed(activity, (Boolean)object);
                return;
            case 4:
                MainActivity.onBoolean9Changed(activity, (Boolean)object);
                return;
            case 5:
                MainActivity.onStateUpdate(activity, (s_2)object);
                return;
            default:
                MainActivity.onBoolean19Changed(activity, (Boolean)object);
                return;
        }
    }

    @Override
    public final void onChanged(Object object) {
        // Observer callbacks ignore kind and always treat the value as print work state.
        MainActivity.onPrintWorkChanged(activity, (c0_2)object);
    }

    @Override
    public final void doWhenPrinterReady() {
        // Kind 0 handles printer success; any other value places the jackpot bet.
        switch (kind) {
            case 0:
                MainActivity.onPrinterSuccessHandled(activity);
                return;
            default:
                MainActivity.jackpotPlaceBetRun(activity);
                return;
        }
    }

    public final int kind;

    public final MainActivity activity;
}
