package com.dorvovan.oaf.apiv3.device.printer;

/** Stand-in for the device SDK's print-job callback (the vendor's own API type, not in the tree). */
public interface OnPrintListener {
    /** Called once a job ends, with the Printer result code (0 ok). */
    void onPrintResult(int retCode);
}
