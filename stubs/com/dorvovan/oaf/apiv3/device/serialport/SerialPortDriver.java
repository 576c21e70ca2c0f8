package com.dorvovan.oaf.apiv3.device.serialport;

/** Stand-in for the device SDK's serial port API (the vendor's own type, not in the tree): what SerialPortDriverImpl implements. */
public interface SerialPortDriver {
    int connect(SerialCfgEntity serialCfgEntity);

    int disconnect();

    int send(byte[] data, int length);

    int recv(byte[] buffer, int maxLength, long timeoutMillis);

    void clrBuffer();
}
