package com.obmelio.ddiinterface.struct;

/** Stand-in for the native driver's Mifare Classic authentication (mode 0x60 key A, 0x61 key B) (part of the device layer, not in the tree). */
public class StrMfAuth {
    private byte authmode;
    private byte block;
    private byte[] key;
    private byte[] uid;

    public void setAuthmode(byte authmode) {
        this.authmode = authmode;
    }

    public void setBlock(byte block) {
        this.block = block;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public byte[] getUid() {
        return uid;
    }

    public void setUid(byte[] uid) {
        this.uid = uid;
    }
}
