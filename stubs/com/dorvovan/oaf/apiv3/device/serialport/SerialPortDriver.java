package com.dorvovan.oaf.apiv3.device.serialport;

/**
 * Stand-in for the device SDK's serial port driver API (the vendor's own type, not in the tree). The engine
 * only names it: its implementation is built by a class name that exists nowhere, so none of its
 * methods is called or implemented here.
 */
public interface SerialPortDriver {
}
