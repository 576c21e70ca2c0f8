/*
 * Holds one set of per-AID EMV parameters as plain fields; EmvHandler.getAidList returns a list of
 * these. The setters store each value as given, without checking the byte lengths or ranges noted
 * beside the fields.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * 此类定义emv配置数据
 */
public class AidEntity {
    /**
     * The byte lengths in these comments describe the data, but the fields are Strings, so the
     * setters accept any length and content.
     */
    private String aid;//Aid 5-16字节
    private String appVerNum;//终端上送应用版本号
    private int asi;//应用选择标识(部分选择/精确选择set(0))
    private String ddol;//缺省DDOL，最大255字节
    private String tacDefault;//默认行为代码，5字节
    private String tacDenial;//拒绝行为代码 5字节
    private String tacOnline;//联机行为代码 5字节
    /**
     * The limit fields read 0 until set. This class does not fix their units, so callers and the
     * code that consumes them must agree on them.
     */
    private long transLimit;//终端交易限额
    /**
     * Both percentages are plain ints; nothing checks that targetPercent stays at or below
     * maxTargetPercent or within 0 to 100.
     */
    private int targetPercent;//目标比率分配百分比
    private int maxTargetPercent;//最大目标比率分配百分比
    private long threshold;//最低阈值
    private long floorLimit;//终端最低限额
    private long contactlessFloorLimit;//非接终端最低限额
    private long contactlessTransLimit;//非接终端交易限额
    private long contactlessCvmLimit;//持卡人验证限额
    /**
     * An int rather than a boolean, so any value passes through unchanged to whatever reads it.
     */
    private int onlinePinCap;//是否支持联机PIN输入


    public String getAid() {
        return aid;
    }

    public String getAppVerNum() {
        return appVerNum;
    }

    public int getAsi() {
        return asi;
    }

    public long getContactlessCvmLimit() {
        return contactlessCvmLimit;
    }

    public long getContactlessFloorLimit() {
        return contactlessFloorLimit;
    }

    public long getContactlessTransLimit() {
        return contactlessTransLimit;
    }

    /**
     * The accessor pair uses the upper-case name DDOL while the field is ddol, so callers must use
     * getDDOL and setDDOL.
     */
    public String getDDOL() {
        return ddol;
    }

    public long getFloorLimit() {
        return floorLimit;
    }

    public int getMaxTargetPercent() {
        return maxTargetPercent;
    }

    public int getOnlinePinCap() {
        return onlinePinCap;
    }

    public String getTacDefault() {
        return tacDefault;
    }

    public String getTacDenial() {
        return tacDenial;
    }

    public String getTacOnline() {
        return tacOnline;
    }

    public int getTargetPercent() {
        return targetPercent;
    }

    public long getThreshold() {
        return threshold;
    }

    public long getTransLimit() {
        return transLimit;
    }

    /**
     * Accepts null, which getAid then returns unchanged.
     */
    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setAppVerNum(String appVerNum) {
        this.appVerNum = appVerNum;
    }

    public void setAsi(int asi) {
        this.asi = asi;
    }

    public void setContactlessCvmLimit(long contactlessCvmLimit) {
        this.contactlessCvmLimit = contactlessCvmLimit;
    }

    public void setContactlessFloorLimit(long contactlessFloorLimit) {
        this.contactlessFloorLimit = contactlessFloorLimit;
    }

    public void setContactlessTransLimit(long contactlessTransLimit) {
        this.contactlessTransLimit = contactlessTransLimit;
    }

    public void setDDOL(String DDOL) {
        this.ddol = DDOL;
    }

    public void setFloorLimit(long floorLimit) {
        this.floorLimit = floorLimit;
    }

    public void setMaxTargetPercent(int maxTargetPercent) {
        this.maxTargetPercent = maxTargetPercent;
    }

    public void setOnlinePinCap(int onlinePinCap) {
        this.onlinePinCap = onlinePinCap;
    }

    public void setTacDefault(String tacDefault) {
        this.tacDefault = tacDefault;
    }

    public void setTacDenial(String tacDenial) {
        this.tacDenial = tacDenial;
    }

    public void setTacOnline(String tacOnline) {
        this.tacOnline = tacOnline;
    }

    public void setTargetPercent(int targetPercent) {
        this.targetPercent = targetPercent;
    }

    public void setThreshold(long threshold) {
        this.threshold = threshold;
    }

    public void setTransLimit(long transLimit) {
        this.transLimit = transLimit;
    }
}
