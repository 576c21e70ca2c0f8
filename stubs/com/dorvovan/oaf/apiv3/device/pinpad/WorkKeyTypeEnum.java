package com.dorvovan.oaf.apiv3.device.pinpad;

/** Stand-in for the device SDK's work key types (the vendor's own API type, not in the tree). */
public enum WorkKeyTypeEnum {
    PINKEY,
    MACKEY,
    ENCRYPTIONKEY,
    TDKEY
}
