package com.dorvovan.oaf.apiv3.emv;

/** Stand-in for the device SDK's EMV contactless modes (the vendor's own API type, not in the tree). */
public enum EmvModeEnum {
    EMV,
    MSD
}
