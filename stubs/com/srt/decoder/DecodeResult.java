package com.srt.decoder;

/** Stand-in for the scan engine decoder's result (a device library, not in the tree). */
public class DecodeResult {
    public int length;
    public byte[] byteBarcodeData = new byte[4096];
}
