/*
 * Read-only record of one card transaction log entry; EmvProcessResultEntity.getEmvLog returns a
 * list of these. Its protected fields are set from this package or a subclass.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * 交易記錄詳情
 */
public class EmvCardLogEntity {
    protected String transDate;//yyMMdd
    protected String transTime;//hhmmss
    /**
     * Amounts are strings, not numbers, so their format and parsing are the caller's concern.
     */
    protected String amt;//交易金額
    protected String otherAmt;//追加金額
    protected String curCode;//貨币代碼
    protected String cntCode;//國家代碼
    protected String atc;//交易序號(ATC)
    /**
     * Raw bytes with no charset recorded here; getMerName returns the stored array itself.
     */
    protected byte[] merName;//商戶名稱
    protected String serveType;//服务点输入方式

    public String getAmt() {
        return amt;
    }

    public String getAtc() {
        return atc;
    }

    public String getCntCode() {
        return cntCode;
    }

    public String getCurCode() {
        return curCode;
    }

    public byte[] getMerName() {
        return merName;
    }

    public String getOtherAmt() {
        return otherAmt;
    }

    public String getServeType() {
        return serveType;
    }

    public String getTransDate() {
        return transDate;
    }

    public String getTransTime() {
        return transTime;
    }
}
