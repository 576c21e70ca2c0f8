/*
 * Reacts to the printer status reported for a payout. When the printer is ready, the barcode from
 * the fragment's payout data is paid out through its listener and the alert dialog is dismissed.
 * On error, the message appears in a top snackbar.
 */
package com.galnorio.sportterminal.ui.payout;

import android.app.AlertDialog;

import com.galnorio.sportterminal.util.CommonUtils;

import org.json.JSONException;

class PayoutPrinterStatusListener implements CommonUtils.PrinterStatusListener {

    final PayoutDialogFragment fragment;
    final AlertDialog alertDialog;

    @Override
    public void doWhenPrinterReady() {
        try {
            // The dismiss runs only after doPayout returns, so a missing barcode leaves the dialog
            // open.
            fragment.m_listener.doPayout(fragment.m_payoutDatas.getString("barcode"));
            alertDialog.dismiss();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public PayoutPrinterStatusListener(PayoutDialogFragment fragment,AlertDialog alertDialog) {
        this.fragment=fragment;
        this.alertDialog=alertDialog;
    }

    @Override
    public void handlePrintError(String str) {
        CommonUtils.showDialogTopSnackBar(fragment.m_thisView, str);
    }
}
