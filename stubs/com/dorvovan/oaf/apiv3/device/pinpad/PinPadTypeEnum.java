package com.dorvovan.oaf.apiv3.device.pinpad;

/** Stand-in for the device SDK's PIN pad kinds (the vendor's own API type, not in the tree). */
public enum PinPadTypeEnum {
    INTERNAL,
    EXTERNAL
}
