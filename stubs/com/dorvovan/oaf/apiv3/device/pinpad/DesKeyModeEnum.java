package com.dorvovan.oaf.apiv3.device.pinpad;

/** Stand-in for the device SDK's key halves for a calculation (the vendor's own API type, not in the tree). */
public enum DesKeyModeEnum {
    KEY_ALL,
    KEY_FIRST,
    KEY_LAST
}
