/*
 * Plain fields for a type A card's UID, SAK, ATQA and ATS and their two lengths.
 */
package com.obmelio.ddiinterface.struct;

/** Stand-in for the native driver's type A card information (part of the device layer, not in the tree). */
public class StrPiccAInfo {
    private byte[] uid;
    private int uid_len;
    private byte sak;
    private byte[] atqa;
    private byte[] ats;
    private int ats_len;

    public byte[] getUid() {
        return uid;
    }

    public void setUid(byte[] uid) {
        this.uid = uid;
    }

    public int getUid_len() {
        return uid_len;
    }

    public void setUid_len(int uid_len) {
        this.uid_len = uid_len;
    }

    public byte getSak() {
        return sak;
    }

    public void setSak(byte sak) {
        this.sak = sak;
    }

    public byte[] getAtqa() {
        return atqa;
    }

    public void setAtqa(byte[] atqa) {
        this.atqa = atqa;
    }

    public byte[] getAts() {
        return ats;
    }

    public void setAts(byte[] ats) {
        this.ats = ats;
    }

    public int getAts_len() {
        return ats_len;
    }

    public void setAts_len(int ats_len) {
        this.ats_len = ats_len;
    }
}
