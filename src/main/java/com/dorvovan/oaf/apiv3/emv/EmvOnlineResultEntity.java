/*
 * Carries the online authorization result back into the EMV flow through
 * EmvHandler.onSetOnlineProcResponse, next to that method's int ready argument.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * 联机处理结果
 */
public class EmvOnlineResultEntity {
    private String rejCode;      // must set values
    private String authCode;     // must set values
    private byte[] recvField55;  // must set values

    public String getAuthCode() {
        return authCode;
    }

    public byte[] getRecvField55() {
        return recvField55;
    }

    public String getRejCode() {
        return rejCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /**
     * Keeps the given array itself, not a copy.
     */
    public void setRecvField55(byte[] recvField55) {
        this.recvField55 = recvField55;
    }

    public void setRejCode(String rejCode) {
        this.rejCode = rejCode;
    }
}
