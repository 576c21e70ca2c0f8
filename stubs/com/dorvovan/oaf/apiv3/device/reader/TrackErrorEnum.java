package com.dorvovan.oaf.apiv3.device.reader;

/** Stand-in for the device SDK's magnetic track read errors (the vendor's own API type, not in the tree). */
public enum TrackErrorEnum {
    READ_ERROR,
    NO_STRIPE,
    LRC_ERROR,
    PARITY_ERROR,
    OTHER_ERROR
}
