/*
 * Declares three calls: one taking a key array, plus block read and block write by a byte index.
 */
package com.dorvovan.oaf.apiv3.card.ultralight;

/**
 * UL卡DES认证功能
 *
 */

public interface UltralightCCardHandler {
    int authority(byte[] desKey);
    byte[] readBlock(byte blockIndex);
    int writeBlock(byte blockIndex, byte[] data);
}
