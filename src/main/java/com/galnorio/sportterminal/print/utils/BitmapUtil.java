/*
 * Encodes a string as a barcode or QR code with ZXing and copies the resulting bit matrix cell by
 * cell into an Android bitmap of the requested size. A numeric code picks the format. Null or
 * empty content, or any encoding failure, yields null.
 */
package com.galnorio.sportterminal.print.utils;

import android.graphics.Bitmap;

import com.google.zxing.WriterException;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;

import java.util.HashMap;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.MultiFormatWriter;

public class BitmapUtil {
    /**
     * codageCode 0 to 8 picks a linear format, and 9 keeps QR at the given size. For example, code
     * 8 with 384 by 100 gives a CODE_128 image of 384 by 100.
     */
    public static Bitmap generateBitmap(String content, int codageCode, int width, int height) {
        if (content != null && !content.equals("")) {
            // QR_CODE is preset so that case 9 and the default branch both encode QR without
            // assigning it again.
            BarcodeFormat codage = BarcodeFormat.QR_CODE;
            switch (codageCode) {
                case 0:
                    codage = BarcodeFormat.UPC_A;
                    break;
                case 1:
                    codage = BarcodeFormat.UPC_E;
                    break;
                case 2:
                    codage = BarcodeFormat.EAN_13;
                    break;
                case 3:
                    codage = BarcodeFormat.EAN_8;
                    break;
                case 4:
                    codage = BarcodeFormat.CODE_39;
                    break;
                case 5:
                    codage = BarcodeFormat.ITF;
                    break;
                case 6:
                    codage = BarcodeFormat.CODABAR;
                    break;
                case 7:
                    codage = BarcodeFormat.CODE_93;
                    break;
                case 8:
                    codage = BarcodeFormat.CODE_128;
                    break;
                case 9:
                    break;
                default:
                    // Unknown codes fall back to a square QR code
                    height = width;
                    break;
            }

            MultiFormatWriter writer = new MultiFormatWriter();
            HashMap<EncodeHintType, Object> hst = new HashMap<>();
            hst.put(EncodeHintType.CHARACTER_SET, "GBK");
            // Level H is the highest ZXing error correction; GBK sets the character set used for
            // the text.
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

            try {
                BitMatrix matrix = writer.encode(content, codage, width, height, hst);
                // Holds one int per pixel in row-major order, so a cell's index is y * width + x.
                // With RGB_565 dropping alpha, 0 renders black and -1 (0xFFFFFFFF) renders white.
                int[] pixels = new int[width * height];

                // Set modules become black, the rest white
                for (int y = 0; y < height; ++y) {
                    for (int x = 0; x < width; ++x) {
                        if (matrix.get(x, y)) {
                            pixels[y * width + x] = 0;
                        } else {
                            pixels[y * width + x] = -1;
                        }
                    }
                }

                return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565);
            } catch (WriterException e) {
                // Failures are only logged, and control then falls through to return null, so
                // callers must check the result for null.
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
