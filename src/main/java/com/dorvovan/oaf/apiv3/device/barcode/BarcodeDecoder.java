/*
 * Contract for barcode engines: turn a raw image buffer into text, choose which symbologies to
 * search, and release the engine.
 */
package com.dorvovan.oaf.apiv3.device.barcode;

import com.dorvovan.oaf.apiv3.device.scanner.SymbolEnum;

import java.util.Set;

public interface BarcodeDecoder {
    String decode(byte[] data, int imageWidth, int imageHeight);

    void release();

    void setSymbologies(Set<SymbolEnum> symbolEnumSet);
}
