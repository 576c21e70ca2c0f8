package com.obmelio.ddiinterface.struct;

/** Stand-in for the native driver's type B card information (part of the device layer, not in the tree). */
public class StrPiccBInfo {
    private byte[] atqb;
    private int atqb_len;
    private byte[] attr_rsp;
    private int attr_rsp_len;

    public byte[] getAtqb() {
        return atqb;
    }

    public int getAtqb_len() {
        return atqb_len;
    }

    public byte[] getAttr_rsp() {
        return attr_rsp;
    }

    public int getAttr_rsp_len() {
        return attr_rsp_len;
    }
}
