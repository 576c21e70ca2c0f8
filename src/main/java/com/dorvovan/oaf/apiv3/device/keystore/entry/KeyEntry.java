/*
 * Mutable holder for one mkey row: every field is an int that defaults to 0, and MasterKeyDao
 * copies each one to and from the matching mkey column.
 */
package com.dorvovan.oaf.apiv3.device.keystore.entry;

public class KeyEntry {
    /**
     * Stored as mkeyIndex, the key MasterKeyDao uses to find, update and delete rows.
     */
    private int index = 0;
    private int realIndex = 0;
    /**
     * Stored in the isTmsKey column as an int, 0 by default.
     */
    private int tmsKey = 0;
    private int takRealIndex = 0;
    private int tpkRealIndex = 0;
    private int tdkRealIndex = 0;
    private int tekRealIndex = 0;

    public KeyEntry() {
    }

    public int getTekRealIndex() {
        return this.tekRealIndex;
    }

    public int getIndex() {
        return this.index;
    }

    public int getRealIndex() {
        return this.realIndex;
    }

    public int getTakRealIndex() {
        return this.takRealIndex;
    }

    public int getTpkRealIndex() {
        return this.tpkRealIndex;
    }

    public int getTdkRealIndex() {
        return this.tdkRealIndex;
    }

    public int getTmsKey() {
        return this.tmsKey;
    }

    public void setTekRealIndex(int tekRealIndex) {
        this.tekRealIndex = tekRealIndex;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setRealIndex(int realIndex) {
        this.realIndex = realIndex;
    }

    public void setTakRealIndex(int takRealIndex) {
        this.takRealIndex = takRealIndex;
    }

    public void setTpkRealIndex(int tpkRealIndex) {
        this.tpkRealIndex = tpkRealIndex;
    }

    public void setTdkRealIndex(int tdkRealIndex) {
        this.tdkRealIndex = tdkRealIndex;
    }

    public void setTmsKey(int tmsKey) {
        this.tmsKey = tmsKey;
    }

    /**
     * Leaves tmsKey and the tak, tpk, tdk and tek real indexes at 0.
     */
    public KeyEntry(int index, int realIndex) {
        this.index = index;
        this.realIndex = realIndex;
    }

    /**
     * Chains to the two-argument constructor, so only the four tak, tpk, tdk and tek real-index
     * fields stay 0.
     */
    public KeyEntry(int index, int realIndex, int tmsKey) {
        this(index, realIndex);
        this.tmsKey = tmsKey;
    }
}
