package com.srt.decoder;

/**
 * Stand-in for a scan engine's decoder library (a device library, not in the tree). There is no
 * scan engine here: InitDecoderEngine answers 0 (none), so the SDK falls back to its other decoder.
 */
public class Decoder {
    public int InitDecoderEngine(int deviceType, int codecPlatform) {
        return 0;
    }

    public void disconnectFromDecoder() {
    }

    public void setDecodeSearchLimit(int limit) {
    }

    public void setDecodeAttemptLimit(int limit) {
    }

    public void enableSymbology(int symbology) {
    }

    public void disableSymbology(int symbology) {
    }

    public int RunDecodeImage(byte[] image, DecodeResult result, int width, int height) {
        result.length = 0;
        return 0;
    }
}
