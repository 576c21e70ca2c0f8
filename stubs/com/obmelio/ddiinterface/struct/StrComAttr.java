package com.obmelio.ddiinterface.struct;

/** Stand-in for the native driver's serial line attributes (parity 0 none, 1 odd, 2 even) (part of the device layer, not in the tree). */
public class StrComAttr {
    private int baud;
    private int parity;
    private int databits;
    private int stopbits;

    public int getBaud() {
        return baud;
    }

    public void setBaud(int baud) {
        this.baud = baud;
    }

    public int getParity() {
        return parity;
    }

    public void setParity(int parity) {
        this.parity = parity;
    }

    public int getDatabits() {
        return databits;
    }

    public void setDatabits(int databits) {
        this.databits = databits;
    }

    public int getStopbits() {
        return stopbits;
    }

    public void setStopbits(int stopbits) {
        this.stopbits = stopbits;
    }
}
