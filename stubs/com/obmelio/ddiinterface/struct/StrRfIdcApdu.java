package com.obmelio.ddiinterface.struct;

/** Stand-in for the native driver's contactless APDU buffer (part of the device layer, not in the tree). */
public class StrRfIdcApdu {
    private int len;
    private byte[] apdu;

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public byte[] getApdu() {
        return apdu;
    }

    public void setApdu(byte[] apdu) {
        this.apdu = apdu;
    }
}
