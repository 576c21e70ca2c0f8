package com.dorvovan.oaf.apiv3.device.printer;

/** Stand-in for the device SDK's line alignment (the vendor's own API type, not in the tree). */
public enum AlignEnum {
    LEFT,
    RIGHT,
    CENTER
}
