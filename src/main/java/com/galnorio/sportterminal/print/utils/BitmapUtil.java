package com.galnorio.sportterminal.print.utils;

import android.graphics.Bitmap;

import com.google.zxing.WriterException;

import qrcode.ErrorLevel;

import barcode.BarcodeType;
import barcode.EncodeHint;

import java.util.HashMap;

import matrix.BitGrid;

import writer.MatrixWriter;

public class BitmapUtil {
    /**
     * Builds a black-and-white barcode bitmap of width x height pixels, or returns null for null
     * or empty content or when encoding fails.
     */
    public static Bitmap generateBitmap(String content, int codageCode, int width, int height) {
        // Code 9 and any unknown code keep the QR_CODE default; only unknown codes also force a
        // square size.
        if (content != null && !content.equals("")) {
            BarcodeType codage = BarcodeType.QR_CODE;
            switch (codageCode) {
                case 0:
                    codage = BarcodeType.UPC_A;
                    break;
                case 1:
                    codage = BarcodeType.UPC_E;
                    break;
                case 2:
                    codage = BarcodeType.EAN_13;
                    break;
                case 3:
                    codage = BarcodeType.EAN_8;
                    break;
                case 4:
                    codage = BarcodeType.CODE_39;
                    break;
                case 5:
                    codage = BarcodeType.ITF;
                    break;
                case 6:
                    codage = BarcodeType.CODABAR;
                    break;
                case 7:
                    codage = BarcodeType.CODE_93;
                    break;
                case 8:
                    codage = BarcodeType.CODE_128;
                    break;
                case 9:
                    break;
                default:
                    // Unknown codes fall back to a square QR code
                    height = width;
                    break;
            }

            MatrixWriter writer = new MatrixWriter(14);
            HashMap<EncodeHint, Object> hst = new HashMap<>();
            // The content is encoded in the GBK character set with the highest error correction
            // level, H.
            hst.put(EncodeHint.CHARACTER_SET, "GBK");
            hst.put(EncodeHint.ERROR_CORRECTION, ErrorLevel.H);

            try {
                BitGrid matrix = writer.encode(content, codage, width, height, hst);
                // One int per pixel in row-major order, so index y * width + x; for a 200 x 100
                // bitmap that is 20000 entries.
                int[] pixels = new int[width * height];

                // Set modules become black, the rest white
                for (int y = 0; y < height; ++y) {
                    for (int x = 0; x < width; ++x) {
                        if (matrix.get(x, y)) {
                            // 0 is opaque black and -1 (0xFFFFFFFF) is opaque white in ARGB.
                            pixels[y * width + x] = 0;
                        } else {
                            pixels[y * width + x] = -1;
                        }
                    }
                }

                // Stride equals width because rows are packed with no padding.
                return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565);
            } catch (WriterException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
