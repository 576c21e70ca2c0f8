package com.dorvovan.oaf.apiv3.device.scanner;

import java.util.Set;

/** Stand-in for the device SDK's barcode scanner API (the vendor's own type, not in the tree): what CameraScanner2 offers. */
public interface Scanner {
    void initScanner(ScannerCfgEntity scannerCfgEntity, OnScannerListener listener);

    int startScan(int timeout, OnScannerListener listener);

    void stopScan();

    String decode(byte[] data, int width, int height);

    String decode(Set<SymbolEnum> symbols, byte[] data, int width, int height);

    void closeDecoder();
}
