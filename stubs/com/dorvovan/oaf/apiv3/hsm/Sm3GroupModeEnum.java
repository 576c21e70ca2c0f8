package com.dorvovan.oaf.apiv3.hsm;

/** Stand-in for the device SDK's SM3 hash steps (the ordinal goes to the driver) (the vendor's own API type, not in the tree). */
public enum Sm3GroupModeEnum {
    SM3_TOTAL,
    SM3_FIRST,
    SM3_MID,
    SM3_LAST
}
