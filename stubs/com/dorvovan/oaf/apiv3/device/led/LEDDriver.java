package com.dorvovan.oaf.apiv3.device.led;

/**
 * Stand-in for the device SDK's status light API (the vendor's own type, not in the tree): the
 * method that LedDriverImpl implements.
 */
public interface LEDDriver {
    void setLed(LightModeEnum mode, boolean isOn);
}
