package com.dorvovan.libpboc;

/**
 * Stand-in for the EMV kernel's transaction data (the vendor's own class, not in the tree): the
 * kernel reads these fields by name and type over JNI, so they are its interface.
 */
public class EmvTransData {
    public byte algType;
    public byte procType;
    public byte channelType;
    public byte b9C;
    public byte isSupportEC;
    public byte isForceOnline;
    public byte isDefaultEC;
    public byte isSupportCDCVM;
    public byte isSupportQpassFreePwd;
    public byte supportQpassTypes;
    public byte isQpbocForGlobal;
    public byte[] traceNo;
    public byte[] transAmt;
    public byte[] cashbackAmt;
    public byte[] transDate;
    public byte[] transTime;
    public byte[] merName;
    public byte[] merId;
    public byte[] termId;
}
