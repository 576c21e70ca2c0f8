package com.dorvovan.oaf.apiv3.device.pinpad;

/** Stand-in for the device SDK's PIN echo modes (the vendor's own API type, not in the tree). */
public enum PinKeyboardPinMaskModeEnum {
    VISIBLE,
    INVISIBLE
}
