/*
 * Carries card version data: the UID, hardware and software descriptors that each hold vendor,
 * type, subtype, major and minor version, size and protocol, and then the batch number and
 * production week and year. The fields are protected and have getters only, so they are filled by
 * code in the same package or by a subclass. Single bytes come back as signed Java bytes, so a raw
 * value above 0x7F reads as negative.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * 版本信息实体类。
 */
public class VersionEntity {

    /**
     * 卡片UID
     */
    protected byte[] uid;

    /**
     * 供应商ID
     */
    protected byte hwVendorId;

    /**
     * Type标识
     */
    protected byte hwType;

    /**
     * 子Type标识
     */
    protected byte hwSubType;

    /**
     * 标识卡硬件接口的主版本号
     */
    protected byte hwMajorVer;

    /**
     * 标识卡硬件接口的次版本号
     */
    protected byte hwMinorVer;

    /**
     * 硬件存储容量
     */
    protected byte hwSize;

    /**
     * 硬件协议类型
     */
    protected byte hwProtocol;

    /**
     * 供应商ID
     */
    protected byte swVendorId;

    /**
     * 标识软件模块Type
     */
    protected byte swType;

    /**
     * 子Type标识
     */
    protected byte swSubType;

    /**
     * 软件模块的主版本号
     */
    protected byte swMajorVer;

    /**
     * 软件模块的次版本号。
     */
    protected byte swMinorVer;

    /**
     * 软件存储容量
     */
    protected byte swSize;

    /**
     * 软件协议类型
     */
    protected byte swProtocol;

    /**
     * 批次号
     */
    protected byte[] batchNo;

    /**
     * 生产周
     */
    protected byte weekOfProduction;

    /**
     * 生产年
     */
    protected byte yearOfProduction;

    /**
     * Returns the stored array reference, not a copy, and returns null until batchNo is assigned.
     */
    public byte[] getBatchNo() {
        return batchNo;
    }

    public byte getHwMajorVer() {
        return hwMajorVer;
    }

    public byte getHwMinorVer() {
        return hwMinorVer;
    }

    public byte getHwProtocol() {
        return hwProtocol;
    }

    public byte getHwSize() {
        return hwSize;
    }

    public byte getHwSubType() {
        return hwSubType;
    }

    public byte getHwType() {
        return hwType;
    }

    public byte getHwVendorId() {
        return hwVendorId;
    }

    public byte getSwMajorVer() {
        return swMajorVer;
    }

    public byte getSwMinorVer() {
        return swMinorVer;
    }

    public byte getSwProtocol() {
        return swProtocol;
    }

    public byte getSwSize() {
        return swSize;
    }

    public byte getSwSubType() {
        return swSubType;
    }

    public byte getSwType() {
        return swType;
    }

    public byte getSwVendorId() {
        return swVendorId;
    }

    public byte[] getUid() {
        return uid;
    }

    /**
     * Returns the raw stored byte, with no conversion to a calendar week or year here.
     */
    public byte getWeekOfProduction() {
        return weekOfProduction;
    }

    public byte getYearOfProduction() {
        return yearOfProduction;
    }

}
