package com.dorvovan.oaf.apiv3.device.pinpad;

/** Stand-in for the device SDK's DUKPT key directions (the vendor's own API type, not in the tree). */
public enum DukptKeyModeEnum {
    REQUEST,
    RESPONSE
}
