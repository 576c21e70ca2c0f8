/*
 * Implements three callback interfaces in one class so MainActivity can register the same type for
 * printer readiness, activity results and a WorkInfo observer. Kind picks the target only within
 * each interface method, and the stored activity receives every call.
 */
package com.galnorio.sportterminal.ui;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import com.journeyapps.barcodescanner.ScanIntentResult;

// Callbacks that forward printer, activity result and observed values to MainActivity, chosen by `kind`.
public final class MainActivityCallback implements MainActivity.PrinterStatusResponse, ActivityResultCallback, Observer {
    public MainActivityCallback(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onActivityResult(Object object) {
        // Kinds 2 to 5 select a handler and anything else goes to the install permission handler.
        // The result object must therefore be an ActivityResult for 2, a ScanIntentResult for 5
        // and a Boolean otherwise, or the cast throws.
        switch (kind) {
            case 2:
                activity.handleUninstallResult((ActivityResult)object);
                return;
            case 3:
                activity.handleCameraPermissionResult((Boolean)object);
                return;
            case 4:
                activity.handleLocationPermissionResult((Boolean)object);
                return;
            case 5:
                activity.handleBarcodeResult((ScanIntentResult)object);
                return;
            default:
                activity.handleInstallPermissionResult((Boolean)object);
                return;
        }
    }

    @Override
    public final void onChanged(Object object) {
        // Ignores kind: every instance used as an observer forwards the WorkInfo.
        activity.handlePrintWorkChanged((WorkInfo)object);
    }

    @Override
    public final void doWhenPrinterReady() {
        // Only kind 0 ignores the printer success; any other kind, including the result kinds 2 to
        // 5, starts the jackpot bet.
        switch (kind) {
            case 0:
                activity.ignorePrinterSuccess();
                return;
            default:
                activity.handleJackpotPlaceBet();
                return;
        }
    }

    public final int kind;

    public final MainActivity activity;
}
