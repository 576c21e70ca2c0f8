package com.dorvovan.libpboc.callback;

/** Stand-in for the EMV kernel's request to read the card again (the vendor's own class, not in the tree). */
public class ReadCardAgainInfo {
    private byte mode;

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }
}
