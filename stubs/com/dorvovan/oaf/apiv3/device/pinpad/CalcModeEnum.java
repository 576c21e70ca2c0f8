package com.dorvovan.oaf.apiv3.device.pinpad;

/** Stand-in for the device SDK's calculation directions (the vendor's own API type, not in the tree). */
public enum CalcModeEnum {
    ENCRYPT,
    DECRYPT
}
