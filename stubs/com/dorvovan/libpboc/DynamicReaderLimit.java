package com.dorvovan.libpboc;

/**
 * Stand-in for the EMV kernel's contactless reader limits of one program (the vendor's own class,
 * not in the tree), read by the kernel over JNI: the ID and the 6-byte BCD limits.
 */
public class DynamicReaderLimit {
    public byte appProgIDlen;
    public byte[] appProgID = new byte[16];
    public byte[] paywaveRCP = new byte[1];
    public byte[] paywaveTransLimit = new byte[6];
    public byte[] paywaveCVMLimit = new byte[6];
    public byte[] paywaveFloorLimit = new byte[6];
}
