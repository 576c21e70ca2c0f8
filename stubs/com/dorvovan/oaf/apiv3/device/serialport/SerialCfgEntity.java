package com.dorvovan.oaf.apiv3.device.serialport;

/** Stand-in for the device SDK's serial line settings (the vendor's own API type, not in the tree). */
public class SerialCfgEntity {
    private int baudRate = 115200;
    private char parity = 'n';
    private int dataBits = 8;
    private int stopBits = 1;

    public int getBaudRate() {
        return baudRate;
    }

    /** 'n' none, 'o' odd, 'e' even. */
    public char getParity() {
        return parity;
    }

    public int getDataBits() {
        return dataBits;
    }

    public int getStopBits() {
        return stopBits;
    }
}
