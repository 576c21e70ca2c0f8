/*
 * Type A contactless details filled by DdiCardReader.getRfCardInfo; the fields are protected so
 * that same-package reader writes them directly.
 */
package com.dorvovan.oaf.apiv3.device.reader;

public class TypeAInfoEntity {
    protected byte[] uid;
    protected byte sak;
    protected byte[] atqa;
    protected byte[] ats;

    public byte[] getUid() {
        return uid;
    }

    public byte getSak() {
        return sak;
    }

    public byte[] getAtqa() {
        return atqa;
    }

    public byte[] getAts() {
        return ats;
    }
}
