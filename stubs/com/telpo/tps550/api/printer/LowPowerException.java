package com.telpo.tps550.api.printer;

import com.telpo.tps550.api.TelpoException;

/** Stand-in for the Telpo device SDK: battery too low. */
public class LowPowerException extends TelpoException {
    public LowPowerException() {
        super("battery too low");
    }
}
