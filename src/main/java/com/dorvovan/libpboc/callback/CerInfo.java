/*
 * Plain holder for a certificate name and its number as strings. Both stay null until their
 * setters run, and the getters return them as stored.
 */
package com.dorvovan.libpboc.callback;

/**
 * 用戶证书信息
 */
public class CerInfo {
    private String cerName;
    private String cerNo;

    /**
     * 获取证书名称
     *
     * @return
     */
    public String getCerName() {
        return cerName;
    }

    /**
     * 获取证书号码
     *
     * @return
     */
    public String getCerNo() {
        return cerNo;
    }
    /**
     * 设置证书名称
     *
     * @param cerName
     */
    public void setCerName(String cerName) {
        this.cerName = cerName;
    }

    /**
     * 设置证书号码
     *
     * @param cerNo
     */
    public void setCerNo(String cerNo) {
        this.cerNo = cerNo;
    }
}
