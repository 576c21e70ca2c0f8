package com.dorvovan.oaf.apiv3.device.beeper;

/**
 * Stand-in for the device SDK's beeper API (the vendor's own type, not in the tree): the method
 * that BeeperImpl implements.
 */
public interface Beeper {
    /** Beeps for the given milliseconds. */
    void beep(int time);
}
