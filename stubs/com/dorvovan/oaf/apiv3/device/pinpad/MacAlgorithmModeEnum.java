package com.dorvovan.oaf.apiv3.device.pinpad;

/** Stand-in for the device SDK's MAC algorithms (the vendor's own API type, not in the tree). */
public enum MacAlgorithmModeEnum {
    ECB,
    CBC,
    X919,
    MAC9606
}
