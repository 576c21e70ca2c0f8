package com.dorvovan.oaf.apiv3.device.printer;

/**
 * Stand-in for the device SDK's barcode formats (the vendor's own API type, not in the tree).
 * Nothing in the project names a format, so none is listed; the value is the format number that
 * PrinterImpl hands to GenCode.
 */
public enum BarcodeFormatEnum {
    ;

    private int value;

    public int getValue() {
        return value;
    }
}
