package com.dorvovan.oaf.apiv3.device.led;

/** Stand-in for the device SDK's status light colours (the vendor's own API type, not in the tree). */
public enum LightModeEnum {
    YELLOW,
    GREEN,
    RED
}
