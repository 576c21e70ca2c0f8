package com.dorvovan.oaf.apiv3.device.pinpad;

/** Stand-in for the device SDK's key algorithms (the vendor's own API type, not in the tree). */
public enum AlgorithmModeEnum {
    DES,
    SM4,
    DUKPT
}
