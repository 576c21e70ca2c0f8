/*
 * Holds the settings of a value file: four access-right key numbers, the communication settings,
 * an initial value and optional lower and upper limits. Each field has a plain getter and setter
 * with no validation, so initValue is never checked against the limits and lowerLimit may exceed
 * upperLimit. A new instance holds zeros and false.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * 价值文件结构体。
 */
public class ValueFileEntity {
    /**
     * 读取价值文件时的访问控制密钥号
     */
    private byte readAccessRightKeyNum;

    /**
     * 写入价值文件时的访问控制密钥号
     */
    private byte writeAccessRightKeyNum;

    /**
     * 读写价值文件时的访问控制密钥号
     */
    private byte readAndWriteAccessRightKeyNum;

    /**
     * 更改密钥或访问权限时的访问控制密钥号
     */
    private byte changeAccessRightKeyNum;

    /**
     * 价值文件中数据与安全报文的关系
     */
    private byte commSettings;

    /**
     * 初始值
     */
    private int initValue;

    /**
     * 是否限制上下限
     */
    private boolean limitedCreditEnabled;

    /**
     * 下限
     */
    private int lowerLimit;

    /**
     * 上限
     */
    private int upperLimit;

    public byte getChangeAccessRightKeyNum() {
        return changeAccessRightKeyNum;
    }

    public byte getCommSettings() {
        return commSettings;
    }

    public int getInitValue() {
        return initValue;
    }

    public int getLowerLimit() {
        return lowerLimit;
    }

    public byte getReadAccessRightKeyNum() {
        return readAccessRightKeyNum;
    }

    public byte getReadAndWriteAccessRightKeyNum() {
        return readAndWriteAccessRightKeyNum;
    }

    public int getUpperLimit() {
        return upperLimit;
    }

    public byte getWriteAccessRightKeyNum() {
        return writeAccessRightKeyNum;
    }

    /**
     * Only the flag is stored here, and the limit fields keep their values whether it is true or
     * false.
     */
    public boolean isLimitedCreditEnabled() {
        return limitedCreditEnabled;
    }

    public void setChangeAccessRightKeyNum(byte changeAccessRightKeyNum) {
        this.changeAccessRightKeyNum = changeAccessRightKeyNum;
    }

    public void setCommSettings(byte commSettings) {
        this.commSettings = commSettings;
    }

    /**
     * Stored as given, so initValue 500 with limits 0 and 100 is kept unchanged.
     */
    public void setInitValue(int initValue) {
        this.initValue = initValue;
    }

    public void setLimitedCreditEnabled(boolean limitedCreditEnabled) {
        this.limitedCreditEnabled = limitedCreditEnabled;
    }

    public void setLowerLimit(int lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public void setReadAccessRightKeyNum(byte readAccessRightKeyNum) {
        this.readAccessRightKeyNum = readAccessRightKeyNum;
    }

    public void setReadAndWriteAccessRightKeyNum(byte readAndWriteAccessRightKeyNum) {
        this.readAndWriteAccessRightKeyNum = readAndWriteAccessRightKeyNum;
    }

    /**
     * Any int is accepted, including values below lowerLimit.
     */
    public void setUpperLimit(int upperLimit) {
        this.upperLimit = upperLimit;
    }

    public void setWriteAccessRightKeyNum(byte writeAccessRightKeyNum) {
        this.writeAccessRightKeyNum = writeAccessRightKeyNum;
    }

}
