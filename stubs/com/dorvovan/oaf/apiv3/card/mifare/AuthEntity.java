package com.dorvovan.oaf.apiv3.card.mifare;

/** Stand-in for the device SDK's Mifare Classic authentication request (the vendor's own type, not in the tree). */
public class AuthEntity {
    protected M1KeyTypeEnum keyType;
    /** The card's UID in hex. */
    protected String uid;
    protected int blkNo;
    protected byte[] pwd;

    public AuthEntity(M1KeyTypeEnum keyType, String uid, int blkNo, byte[] pwd) {
        this.keyType = keyType;
        this.uid = uid;
        this.blkNo = blkNo;
        this.pwd = pwd;
    }
}
