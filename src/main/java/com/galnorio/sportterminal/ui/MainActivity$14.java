package com.galnorio.sportterminal.ui;

import android.widget.Toast;

import com.galnorio.sportterminal.ActivityStoppedManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.GSportsLotto5_90Manager;
import com.galnorio.sportterminal.R;
import com.telpo.tps550.api.TelpoException;

/**
 * Checks the printer, then requests the order by its request GUID and adds the printing view.
 * When the request can't be sent, the network status dialog is shown and the
 * Lotto 5/90 place process is ended.
 */
class MainActivity$14 implements Runnable {
    final MainActivity activity;
    final String requestGuid;

    public MainActivity$14(MainActivity activity, String requestGuid) {
        this.activity = activity;
        this.requestGuid = requestGuid;
    }

    private void requestOrderByGuid(String requestGuid) {
        // A null result means the request could not be sent; 28 is passed as given.
        if (GSportsApiManager.getInstance().sendGetOrderByRequestGuidRequest(activity, requestGuid, 28) != null) {
            // The fragment is not added while the activity is stopped; the action is queued
            // instead.
            if (!ActivityStoppedManager.getInstance().getIsActivityStopped()) {
                activity.addPrintingViewFragment();
            } else {
                // the printing view is added once the activity is back
                ActivityStoppedManager.getInstance()
                        .addActionToDo(ActivityStoppedManager.EActionsToDo.PRINTING_VIEW_NEEDS_TO_BE_ADDED);
            }
        } else {
            activity.displayNetworkStatusDialog(true);
            // The place process is ended so that a new Lotto 5/90 bet can be started.
            GSportsLotto5_90Manager.s_isInLotto5_90PlaceProcess = false;
        }
    }

    @Override
    public void run() {
        try {
            // The order is requested only after the printer check passes.
            activity.checkPrinterAndContinue(() -> requestOrderByGuid(requestGuid));
        } catch (TelpoException e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.printer_check_error, Toast.LENGTH_SHORT).show();
        }
    }
}
