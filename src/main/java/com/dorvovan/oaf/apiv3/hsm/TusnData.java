/*
 * Holds the values that getTUSN sets through the protected fields; callers read them through the
 * getters, and any of them may be null.
 */
package com.dorvovan.oaf.apiv3.hsm;

public class TusnData {
    protected String tusn;
    protected byte[] mac;
    protected String terminalType;

    public byte[] getMac() {
        return mac;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public String getTusn() {
        return tusn;
    }
}
