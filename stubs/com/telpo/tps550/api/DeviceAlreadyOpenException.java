package com.telpo.tps550.api;

/** Stand-in for the Telpo device SDK: the printer was opened twice. */
public class DeviceAlreadyOpenException extends TelpoException {
    public DeviceAlreadyOpenException() {
        super("printer already open");
    }
}
