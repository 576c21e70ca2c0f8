/*
 * Adapts the SRT decoding library to BarcodeDecoder. The constructor starts the engine and throws
 * UnsupportedOperationException when it cannot, which BarcodeDecoderFactory treats as the signal
 * to fall back. setSymbologies configures limits and enabled codes, decode runs one image into a
 * shared result object, and release disconnects the engine.
 */
package com.dorvovan.oaf.apiv3.device.barcode;

import com.dorvovan.oaf.apiv3.device.scanner.SymbolEnum;
import com.srt.decoder.DecodeResult;
import com.srt.decoder.Decoder;

import java.util.EnumSet;
import java.util.Set;

class SrtBarcodeDecoder implements BarcodeDecoder {
    private Decoder decoder = new Decoder();
    private boolean linearEngine;
    /**
     * A single result object is reused by every decode call, so its contents are overwritten on
     * each call.
     */
    private DecodeResult result = new DecodeResult();

    public SrtBarcodeDecoder(int deviceCode, int codecPlatform) {
        int initResult = this.decoder.InitDecoderEngine(deviceCode, codecPlatform);
        // Only init codes 1 and 2 are accepted, with 1 marking the linear engine; any other code
        // disconnects the engine and throws.
        if (initResult == 1 || initResult == 2) {
            this.linearEngine = initResult == 1;
            return;
        }
        this.decoder.disconnectFromDecoder();
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSymbologies(Set<SymbolEnum> types) {
        // The search and attempt limits are reapplied on every call, whatever set is passed.
        this.decoder.setDecodeSearchLimit(200);
        this.decoder.setDecodeAttemptLimit(400);
        if (types != null) {
            // With an explicit set, every symbology is disabled first and then only the requested
            // ones are enabled, so an empty set leaves all of them off; SymbolEnum ordinals are
            // sent as the engine's ids, so reordering the enum changes which codes are toggled.
            for (SymbolEnum type : EnumSet.allOf(SymbolEnum.class)) {
                this.decoder.disableSymbology(type.ordinal());
            }
            for (SymbolEnum type : types) {
                this.decoder.enableSymbology(type.ordinal());
            }
            return;
        }
        // A null set enables this fixed list of 1D and 2D codes without disabling anything enabled
        // earlier.
        this.decoder.enableSymbology(SymbolEnum.EAN8.ordinal());
        this.decoder.enableSymbology(SymbolEnum.UPCE0.ordinal());
        this.decoder.enableSymbology(SymbolEnum.UPCE1.ordinal());
        this.decoder.enableSymbology(SymbolEnum.UPCA.ordinal());
        this.decoder.enableSymbology(SymbolEnum.EAN13.ordinal());
        this.decoder.enableSymbology(SymbolEnum.COMPOSITE.ordinal());
        this.decoder.enableSymbology(SymbolEnum.RSS.ordinal());
        this.decoder.enableSymbology(SymbolEnum.CODABAR.ordinal());
        this.decoder.enableSymbology(SymbolEnum.CODE39.ordinal());
        this.decoder.enableSymbology(SymbolEnum.CODE93.ordinal());
        this.decoder.enableSymbology(SymbolEnum.CODE128.ordinal());
        this.decoder.enableSymbology(SymbolEnum.PDF417.ordinal());
        this.decoder.enableSymbology(SymbolEnum.QR.ordinal());
        this.decoder.enableSymbology(SymbolEnum.DATAMATRIX.ordinal());
    }

    @Override
    public String decode(byte[] bitmap, int imageWidth, int imageHeight) {
        this.decoder.RunDecodeImage(bitmap, this.result, imageWidth, imageHeight);
        DecodeResult decodeResult = this.result;
        // A positive length means a hit: the first length bytes become text in the platform
        // default charset; otherwise the method returns null.
        if (decodeResult.length > 0) {
            return new String(decodeResult.byteBarcodeData, 0, decodeResult.length);
        }
        return null;
    }

    @Override
    public void release() {
        this.decoder.disconnectFromDecoder();
    }
}
