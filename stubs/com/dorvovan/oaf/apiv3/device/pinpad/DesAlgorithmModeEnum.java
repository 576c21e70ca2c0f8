package com.dorvovan.oaf.apiv3.device.pinpad;

/** Stand-in for the device SDK's DES modes of DUKPT and account encryption (the vendor's own API type, not in the tree). */
public enum DesAlgorithmModeEnum {
    ECB,
    CBC
}
