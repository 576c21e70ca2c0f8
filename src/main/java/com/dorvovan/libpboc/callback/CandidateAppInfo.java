package com.dorvovan.libpboc.callback;

/**
 * 候选應用信息
 */
public class CandidateAppInfo {
    /**
     * Byte arrays are stored and returned as the same references, so changing a returned array
     * changes this object's value.
     */
    private byte[] aid;
    private byte[] appLabel;
    private byte[] preferName;
    /**
     * Priority and ICTI are single Java bytes, which are signed. Values above 0x7F read back
     * negative unless masked with 0xFF.
     */
    private byte priority;
    private byte[] langPrefer;
    private byte icti;

    /**
     * 获取 aid
     *
     * @return
     */
    public byte[] getAid() {
        return aid;
    }

    /**
     * 获取应用标签
     *
     * @return
     */
    public byte[] getAppLabel() {
        return appLabel;
    }

    /**
     * 获取 ICTI
     *
     * @return
     */
    public byte getIcti() {
        return icti;
    }

    /**
     * 获取语言偏好
     *
     * @return
     */
    public byte[] getLangPrefer() {
        return langPrefer;
    }

    /**
     * 获取偏好名称
     *
     * @return
     */
    public byte[] getPreferName() {
        return preferName;
    }

    /**
     * 获取优先级
     *
     * @return
     */
    public byte getPriority() {
        return priority;
    }

    /**
     * 设置 aid
     *
     * @param aid
     */
    public void setAid(byte[] aid) {
        this.aid = aid;
    }

    /**
     * 设置应用标签
     *
     * @param appLabel
     */
    public void setAppLabel(byte[] appLabel) {
        this.appLabel = appLabel;
    }

    /**
     * 设置 ICTI
     *
     * @param icti
     */
    public void setIcti(byte icti) {
        this.icti = icti;
    }

    /**
     * 设置语言偏好
     *
     * @param langPrefer
     */
    public void setLangPrefer(byte[] langPrefer) {
        this.langPrefer = langPrefer;
    }

    /**
     * 设置偏好名称
     *
     * @param preferName
     */
    public void setPreferName(byte[] preferName) {
        this.preferName = preferName;
    }

    /**
     * 设置优先级
     *
     * @param priority
     */
    public void setPriority(byte priority) {
        this.priority = priority;
    }
}
