package com.dorvovan.oaf.apiv3.card.mifare;

/** Stand-in for the device SDK's Mifare Classic block request and result (the vendor's own type, not in the tree). */
public class BlockEntity {
    protected int blkNo;
    protected int desBlkNo;
    protected M1CardOperTypeEnum operType;
    private int blkValue;
    private byte[] blkData;

    public BlockEntity(int blkNo) {
        this.blkNo = blkNo;
    }

    public BlockEntity(int blkNo, M1CardOperTypeEnum operType, int desBlkNo) {
        this.blkNo = blkNo;
        this.operType = operType;
        this.desBlkNo = desBlkNo;
    }

    public int getBlkValue() {
        return blkValue;
    }

    public void setBlkValue(int blkValue) {
        this.blkValue = blkValue;
    }

    public byte[] getBlkData() {
        return blkData;
    }

    public void setBlkData(byte[] blkData) {
        this.blkData = blkData;
    }
}
