package com.dorvovan.oaf.apiv3.device.pinpad;

/** Stand-in for the device SDK's DUKPT initial key types (the vendor's own API type, not in the tree). */
public enum DukptKeyTypeEnum {
    BDK,
    IPEK
}
