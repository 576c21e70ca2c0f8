package com.dorvovan.libgencode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the device SDK's native barcode generator (the vendor's library, not in the tree),
 * handing the encoding on to ZXing: each call writes the code as a PNG image to the given path.
 */
public final class GenCode {
    private GenCode() {
    }

    /**
     * A barcode of the given height whose bars are lineWidth dots per module; the format number
     * is ZXing's. Returns the encoded text to print beneath it, or null when it can't be made.
     */
    public static String genBarcode(String text, int height, int lineWidth, int fontSize, int format, String outPng) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.values()[format], 0, height);
            return writePng(matrix, Math.max(1, lineWidth), outPng) ? text : null;
        } catch (WriterException | IllegalArgumentException exception) {
            return null;
        }
    }

    /** A QR code of the given version (1-40) and error level (0-3 for L, M, Q, H); 0 on success. */
    public static int genQrcode(String text, int version, int level, int margin, String outPng) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.QR_VERSION, version);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.values()[level]);
        hints.put(EncodeHintType.MARGIN, margin);
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
            return writePng(matrix, 1, outPng) ? 0 : -1;
        } catch (WriterException | IllegalArgumentException exception) {
            return -1;
        }
    }

    private static boolean writePng(BitMatrix matrix, int scaleX, String outPng) {
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth() * scaleX, matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x / scaleX, y) ? Color.BLACK : Color.WHITE);
            }
        }
        try (FileOutputStream out = new FileOutputStream(outPng)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException exception) {
            return false;
        }
    }
}
