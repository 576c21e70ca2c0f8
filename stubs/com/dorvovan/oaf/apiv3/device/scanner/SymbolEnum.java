package com.dorvovan.oaf.apiv3.device.scanner;

/** Stand-in for the device SDK's barcode symbologies (the ordinal goes to the decoder, so the order matters) (the vendor's own API type, not in the tree). */
public enum SymbolEnum {
    EAN8,
    UPCE0,
    UPCE1,
    UPCA,
    EAN13,
    COMPOSITE,
    RSS,
    CODABAR,
    CODE39,
    CODE93,
    CODE128,
    PDF417,
    QR,
    DATAMATRIX,
    INT25
}
