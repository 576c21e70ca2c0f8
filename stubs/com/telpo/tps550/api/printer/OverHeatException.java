package com.telpo.tps550.api.printer;

import com.telpo.tps550.api.TelpoException;

/** Stand-in for the Telpo device SDK: print head too hot. */
public class OverHeatException extends TelpoException {
    public OverHeatException() {
        super("print head too hot");
    }
}
