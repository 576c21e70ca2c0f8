package com.obmelio.ddiinterface.struct;

/** Stand-in for the native driver's half-key calculation: input, which half of which key, and the output (part of the device layer, not in the tree). */
public class StrHkey {
    private byte[] indata;
    private int len;
    private int half;
    private int area;
    private int index;
    private byte[] outdata;

    public void setIndata(byte[] indata) {
        this.indata = indata;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public int getHalf() {
        return half;
    }

    public void setHalf(int half) {
        this.half = half;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public byte[] getOutdata() {
        return outdata;
    }

    public void setOutdata(byte[] outdata) {
        this.outdata = outdata;
    }

    public byte[] getIndata() {
        return indata;
    }
}
