/*
 * Read-only view of one candidate application: the protected fields can be filled only from this
 * package or a subclass. Each array getter returns the stored array itself, so a caller's edits
 * change the entity.
 */
package com.dorvovan.oaf.apiv3.emv;

public class CandidateAppInfoEntity {
    protected byte[] aid;
    protected byte icti;
    protected byte priority;
    protected byte[] appLabel;
    protected byte[] preferName;
    protected byte[] langPrefer;

    public byte[] getAid() {
        return aid;
    }

    public byte[] getAppLabel() {
        return appLabel;
    }

    public byte getIcti() {
        return icti;
    }

    public byte[] getLangPrefer() {
        return langPrefer;
    }

    public byte[] getPreferName() {
        return preferName;
    }

    public byte getPriority() {
        return priority;
    }
}
