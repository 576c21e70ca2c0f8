package com.dorvovan.oaf.apiv3.device.pinpad;

/** Stand-in for the device SDK's PIN keyboard clear key modes (the vendor's own API type, not in the tree). */
public enum PinKeyboardClearModeEnum {
    CLEAR,
    BACKSPACE
}
