/*
 * Read-only record of one electronic cash load log entry, listed by
 * EmvProcessResultEntity.getEmvLoadLog. Its protected fields are filled from this package or a
 * subclass.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * 電子現金交易記錄詳情
 */
public class EmvCardLoadLogEntity {
    /**
     * An eight-digit date, unlike the six-digit yyMMdd date in EmvCardLogEntity.
     */
    protected String transDate;//yyyyMMdd
    protected String transTime;//hhmmss
    protected String atc;//交易序號(ATC)
    protected String cntCode;//國家代碼
    protected String p1;
    protected String p2;
    /**
     * Balances are kept as strings, so any numeric handling is left to the reader.
     */
    protected String before;//加值前餘額
    protected String after;//加值後餘額
    protected byte[] merName;//商戶名稱

    public String getAfter() {
        return after;
    }

    public String getAtc() {
        return atc;
    }

    public String getBefore() {
        return before;
    }

    public String getCntCode() {
        return cntCode;
    }

    public byte[] getMerName() {
        return merName;
    }

    public String getP1() {
        return p1;
    }

    public String getP2() {
        return p2;
    }

    public String getTransDate() {
        return transDate;
    }

    public String getTransTime() {
        return transTime;
    }
}
