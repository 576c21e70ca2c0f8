/*
 * Holds one EMV public key record as plain fields, as returned by EmvHandler.getCapkList; the
 * setters store values as given, with no length or range checks.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * 此类定义emv公钥
 */
public class CapkEntity {

    /**
     * Together with capkIdx this forms the same pair, Rid and KeyID, that EmvHandler.delOneCapk
     * takes to pick one key.
     */
    private String rid;//RID 5字节
    /**
     * An int even though the value is one byte, so setCapkIdx accepts values outside 0 to 255
     * without complaint.
     */
    private int capkIdx;//CAPK索引 1字节（0-255）
    private int hashInd;//HASH算法 1字节
    private int arithInd;//公钥算法 1字节
    private String expireDate;//公钥有效期
    private String checkSum;//校验和 20字节
    /**
     * Modulus and exponent are Strings, so the byte ranges noted here are not enforced by this
     * class.
     */
    private String modulus;//16-248 字节
    private String exponent;//1-3 字节


    public int getArithInd() {
        return arithInd;
    }

    public int getCapkIdx() {
        return capkIdx;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getExponent() {
        return exponent;
    }

    public int getHashInd() {
        return hashInd;
    }

    public String getModulus() {
        return modulus;
    }

    public String getRid() {
        return rid;
    }

    public void setArithInd(int arithInd) {
        this.arithInd = arithInd;
    }

    public void setCapkIdx(int capkIdx) {
        this.capkIdx = capkIdx;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setExponent(String exponent) {
        this.exponent = exponent;
    }

    public void setHashInd(int hashInd) {
        this.hashInd = hashInd;
    }

    public void setModulus(String modulus) {
        this.modulus = modulus;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }
}
