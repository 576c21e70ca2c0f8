/*
 * Printer status callback for a payout dialog. When the printer is ready, it pays out the stored
 * barcode through the fragment's listener and closes the dialog. When printing fails, it shows the
 * error as a snackbar.
 */
package com.galnorio.sportterminal.ui.payout;

import android.app.AlertDialog;

import com.galnorio.sportterminal.util.CommonUtils;

import org.json.JSONException;

class PayoutPrinterStatusAltListener implements CommonUtils.PrinterStatusListener {

    final PayoutDialogFragment fragment;
    final AlertDialog alertDialog;

    @Override
    public void doWhenPrinterReady() {
        try {
            // If the payout data has no barcode, getString throws, so neither the payout nor the
            // dismiss runs.
            fragment.m_listener.doPayout(fragment.m_payoutDatas.getString("barcode"));
            alertDialog.dismiss();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public PayoutPrinterStatusAltListener(PayoutDialogFragment fragment,AlertDialog alertDialog) {
        this.fragment=fragment;
        this.alertDialog=alertDialog;
    }

    @Override
    public void handlePrintError(String str) {
        CommonUtils.showDialogTopSnackBar(fragment.m_thisView, str);
    }
}
