/*
 * Holds the settings of a record file as a mutable bean: an ISO file id with a flag for whether it
 * is used, the record count and size, four access-right key numbers, the random-write options and
 * the communication settings. Each field has one plain getter and setter with no checks, and
 * nothing ties the fields together, so recordSize or maxNumberOfRecords can be zero or negative if
 * set that way. With no constructor, a new instance holds zeros, false and a null isoFid.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

public class RecordFileEntity {
    /**
     * 记录文件应用的FID。
     */
    private byte[] isoFid;

    /**
     * 记录文件应用的最大的记录数
     */
    private int maxNumberOfRecords;

    /**
     * 一个记录的长度。
     */
    private int recordSize;

    /**
     * 读记录文件时的访问控制密钥号
     */
    private byte readAccessRightKeyNum;

    /**
     * 写记录文件时的访问控制密钥号
     */
    private byte writeAccessRightKeyNum;

    /**
     * 读写记录文件时的访问控制密钥号
     */
    private byte readAndWriteAccessRightKeyNum;

    /**
     * 更改密钥或访问权限时的访问控制密钥号
     */
    private byte changeAccessRightKeyNum;

    /**
     * 是否允许随机写访问
     */
    private boolean allowedRandomWriteAccess;

    /**
     * 可更新性选项
     */
    private byte specifiesRandomWriteAccessOption;

    /**
     * 记录文件中数据与安全报文的关系
     */
    private byte commSettings;

    /**
     * 是否使用ISO的FID
     */
    private boolean isoFidEnable;

    public byte getChangeAccessRightKeyNum() {
        return changeAccessRightKeyNum;
    }

    public byte getCommSettings() {
        return commSettings;
    }

    /**
     * Returns the stored array itself, so changes made through the returned array reach this
     * entity.
     */
    public byte[] getIsoFid() {
        return isoFid;
    }

    public int getMaxNumberOfRecords() {
        return maxNumberOfRecords;
    }

    public byte getReadAccessRightKeyNum() {
        return readAccessRightKeyNum;
    }

    public byte getReadAndWriteAccessRightKeyNum() {
        return readAndWriteAccessRightKeyNum;
    }

    public int getRecordSize() {
        return recordSize;
    }

    public byte getSpecifiesRandomWriteAccessOption() {
        return specifiesRandomWriteAccessOption;
    }

    public byte getWriteAccessRightKeyNum() {
        return writeAccessRightKeyNum;
    }

    /**
     * This flag and specifiesRandomWriteAccessOption are stored independently, and neither setter
     * reads or adjusts the other.
     */
    public boolean isAllowedRandomWriteAccess() {
        return allowedRandomWriteAccess;
    }

    /**
     * The flag and isoFid are set separately, so the flag can be true while isoFid is still null.
     */
    public boolean isIsoFidEnable() {
        return isoFidEnable;
    }

    public void setAllowedRandomWriteAccess(boolean allowedRandomWriteAccess) {
        this.allowedRandomWriteAccess = allowedRandomWriteAccess;
    }

    public void setChangeAccessRightKeyNum(byte changeAccessRightKeyNum) {
        this.changeAccessRightKeyNum = changeAccessRightKeyNum;
    }

    public void setCommSettings(byte commSettings) {
        this.commSettings = commSettings;
    }

    /**
     * Keeps the caller's array reference, not a copy, and accepts null, which getIsoFid then
     * returns.
     */
    public void setIsoFid(byte[] isoFid) {
        this.isoFid = isoFid;
    }

    public void setIsoFidEnable(boolean isoFidEnable) {
        this.isoFidEnable = isoFidEnable;
    }

    public void setMaxNumberOfRecords(int maxNumberOfRecords) {
        this.maxNumberOfRecords = maxNumberOfRecords;
    }

    public void setReadAccessRightKeyNum(byte readAccessRightKeyNum) {
        this.readAccessRightKeyNum = readAccessRightKeyNum;
    }

    public void setReadAndWriteAccessRightKeyNum(byte readAndWriteAccessRightKeyNum) {
        this.readAndWriteAccessRightKeyNum = readAndWriteAccessRightKeyNum;
    }

    public void setRecordSize(int recordSize) {
        this.recordSize = recordSize;
    }

    public void setSpecifiesRandomWriteAccessOption(byte specifiesRandomWriteAccessOption) {
        this.specifiesRandomWriteAccessOption = specifiesRandomWriteAccessOption;
    }

    public void setWriteAccessRightKeyNum(byte writeAccessRightKeyNum) {
        this.writeAccessRightKeyNum = writeAccessRightKeyNum;
    }

}
