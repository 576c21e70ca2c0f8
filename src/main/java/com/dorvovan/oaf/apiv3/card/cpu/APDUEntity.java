/*
 * Holds the parts of one APDU exchange: class, instruction and two parameter bytes, input data
 * with its length Lc, expected length Le, output data with its own length, and two status bytes.
 * Each field is private and reached only through a plain getter and setter, with no checks or
 * encoding.
 */
package com.dorvovan.oaf.apiv3.card.cpu;

public class APDUEntity {
    private byte cla;
    private byte ins;
    private byte p1;
    private byte p2;
    private byte swa;
    private byte swb;
    private byte dataIn[];
    private byte dataOut[];
    private int lc;
    private int le;
    private int dataOutLen;

    /**
     * Le starts at -1 rather than 0. Both buffers start as 256-byte arrays that the setters may
     * replace with arrays of any size, and lc and dataOutLen are never checked against them.
     */
    public APDUEntity() {
        le = -1;
        dataIn = new byte[256];
        dataOut = new byte[256];
    }

    public byte getCla() {
        return cla;
    }

    /**
     * Returns the stored array, not a copy, so a caller writing into it changes this entity.
     */
    public byte[] getDataIn() {
        return dataIn;
    }

    public byte[] getDataOut() {
        return dataOut;
    }

    public int getDataOutLen() {
        return dataOutLen;
    }

    public byte getIns() {
        return ins;
    }

    public int getLc() {
        return lc;
    }

    public int getLe() {
        return le;
    }

    public byte getP1() {
        return p1;
    }

    public byte getP2() {
        return p2;
    }

    public byte getSwa() {
        return swa;
    }

    public byte getSwb() {
        return swb;
    }

    public void setCla(byte cla) {
        this.cla = cla;
    }

    public void setDataIn(byte[] dataIn) {
        this.dataIn = dataIn;
    }

    public void setDataOut(byte[] dataOut) {
        this.dataOut = dataOut;
    }

    public void setDataOutLen(int dataOutLen) {
        this.dataOutLen = dataOutLen;
    }

    public void setIns(byte ins) {
        this.ins = ins;
    }

    public void setLc(int lc) {
        this.lc = lc;
    }

    public void setLe(int le) {
        this.le = le;
    }

    public void setP1(byte p1) {
        this.p1 = p1;
    }

    public void setP2(byte p2) {
        this.p2 = p2;
    }

    public void setSwa(byte swa) {
        this.swa = swa;
    }

    public void setSwb(byte swb) {
        this.swb = swb;
    }
}
