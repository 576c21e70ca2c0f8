package com.telpo.tps550.api;

/** Stand-in for the Telpo device SDK (there is no Telpo printer here): a printer error. */
public class TelpoException extends RuntimeException {
    public TelpoException(String message) {
        super(message);
    }
}
