package com.telpo.tps550.api.printer;

import com.telpo.tps550.api.TelpoException;

/** Stand-in for the Telpo device SDK: no paper. */
public class NoPaperException extends TelpoException {
    public NoPaperException() {
        super("no paper");
    }
}
