/*
 * Builds a barcode decoder by trying SrtBarcodeDecoder first and falling back to ZbarScanDecoder
 * when its constructor throws UnsupportedOperationException.
 */
package com.dorvovan.oaf.apiv3.device.barcode;

class BarcodeDecoderFactory {
    public static BarcodeDecoder create(int deviceType, int codecPlatform) {
        BarcodeDecoder barcodeDecoder;
        // The class-level lock lets only one thread construct a decoder at a time.
        synchronized (BarcodeDecoderFactory.class) {
            try {
                barcodeDecoder = new SrtBarcodeDecoder(deviceType, codecPlatform);
            } catch (UnsupportedOperationException e) {
                barcodeDecoder = new ZbarScanDecoder();
            }
        }
        return barcodeDecoder;
    }

    public BarcodeDecoderFactory() {
    }
}
