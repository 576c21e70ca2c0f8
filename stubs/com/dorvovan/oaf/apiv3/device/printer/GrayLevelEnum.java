package com.dorvovan.oaf.apiv3.device.printer;

/** Stand-in for the device SDK's print darkness levels (the vendor's own API type, not in the tree). */
public enum GrayLevelEnum {
    LEVEL_0,
    LEVEL_1,
    LEVEL_2,
    LEVEL_3,
    LEVEL_4
}
