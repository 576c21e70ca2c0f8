package com.dorvovan.oaf.apiv3.device.scanner;

/** Stand-in for the device SDK's scanner callback (the vendor's own API type, not in the tree). */
public interface OnScannerListener {
    void onInitResult(int retCode);

    void onScannerResult(int retCode, String data);
}
