/*
 * Holds one dynamic reader limit entry, pairing on/off flags with limit values kept as raw byte
 * arrays. Lists of these go to EmvHandler.setDynamicReaderLimitList or
 * setDynamicReaderLimitListForExpressPay. The class only stores and returns values: every flag is
 * false and every array is null until set.
 */
package com.dorvovan.oaf.apiv3.emv;

public class DynamicReaderLimitEntity {
    private boolean authOfZeroCheck; // res, sets the flag
    /**
     * Only the two values named in this comment are described; the setter accepts any byte.
     */
    private byte authOfZeroCheckOption; // 0 refund zero, 1 userauth zero

    /**
     * Defaults to false and has no paired limit field here.
     */
    private boolean statusCheck;

    /* enable flag and limit of CTXN/CTTI */
    private boolean drlSupport;          // res, sets the flag
    private boolean readerCVMReqLimitCheck;          // res, sets the flag
    private boolean readerContactlessFloorLimitCheck;// res, sets the flag
    private boolean readerContactlessTransLimitCheck;// res, sets the flag
    /**
     * The arrays are stored and returned by reference, so a caller that edits an array after
     * setting it also changes this entry.
     */
    private byte[] appProgID;
    /**
     * Each limit array pairs by name with a check flag above. Setting one does not set the other,
     * so the caller must set both.
     */
    private byte[] readerCVMReqLimit;
    private byte[] readerContactlessFloorLimit;
    private byte[] readerContactlessTransLimit;

    public byte[] getAppProgID() {
        return appProgID;
    }

    public byte getAuthOfZeroCheckOption() {
        return authOfZeroCheckOption;
    }

    public byte[] getReaderCVMReqLimit() {
        return readerCVMReqLimit;
    }

    public byte[] getReaderContactlessFloorLimit() {
        return readerContactlessFloorLimit;
    }

    public byte[] getReaderContactlessTransLimit() {
        return readerContactlessTransLimit;
    }

    public boolean isAuthOfZeroCheck() {
        return authOfZeroCheck;
    }

    public boolean isDrlSupport() {
        return drlSupport;
    }

    public boolean isReaderCVMReqLimitCheck() {
        return readerCVMReqLimitCheck;
    }

    public boolean isReaderContactlessFloorLimitCheck() {
        return readerContactlessFloorLimitCheck;
    }

    public boolean isReaderContactlessTransLimitCheck() {
        return readerContactlessTransLimitCheck;
    }

    public boolean isStatusCheck() {
        return statusCheck;
    }

    /**
     * Stores the array without copying it or checking its length; null is kept as given.
     */
    public void setAppProgID(byte[] appProgID) {
        this.appProgID = appProgID;
    }

    public void setAuthOfZeroCheck(boolean authOfZeroCheck) {
        this.authOfZeroCheck = authOfZeroCheck;
    }

    public void setAuthOfZeroCheckOption(byte authOfZeroCheckOption) {
        this.authOfZeroCheckOption = authOfZeroCheckOption;
    }

    public void setDrlSupport(boolean drlSupport) {
        this.drlSupport = drlSupport;
    }

    public void setReaderCVMReqLimit(byte[] readerCVMReqLimit) {
        this.readerCVMReqLimit = readerCVMReqLimit;
    }

    public void setReaderCVMReqLimitCheck(boolean readerCVMReqLimitCheck) {
        this.readerCVMReqLimitCheck = readerCVMReqLimitCheck;
    }

    public void setReaderContactlessFloorLimit(byte[] readerContactlessFloorLimit) {
        this.readerContactlessFloorLimit = readerContactlessFloorLimit;
    }

    public void setReaderContactlessFloorLimitCheck(boolean readerContactlessFloorLimitCheck) {
        this.readerContactlessFloorLimitCheck = readerContactlessFloorLimitCheck;
    }

    public void setReaderContactlessTransLimit(byte[] readerContactlessTransLimit) {
        this.readerContactlessTransLimit = readerContactlessTransLimit;
    }

    public void setReaderContactlessTransLimitCheck(boolean readerContactlessTransLimitCheck) {
        this.readerContactlessTransLimitCheck = readerContactlessTransLimitCheck;
    }

    public void setStatusCheck(boolean statusCheck) {
        this.statusCheck = statusCheck;
    }
}
