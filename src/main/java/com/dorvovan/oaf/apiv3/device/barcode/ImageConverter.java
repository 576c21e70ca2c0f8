/*
 * Flattens a YUV_420_888 camera Image into one byte array. The luma plane comes first with row
 * padding removed, followed by the two quarter-size chroma planes. The chroma goes either as
 * separate U and V blocks or as interleaved pairs. Each plane is walked with its own row and pixel
 * stride, chroma is staged in two temporary arrays, and the format argument picks the final chroma
 * layout.
 */
package com.dorvovan.oaf.apiv3.device.barcode;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

public class ImageConverter {
    // format: 0 = planar (Y, U, V), 1 = interleaved UV, 2 = interleaved VU
    public static byte[] convertToYuv(Image image, int format) {
        Image.Plane[] planes = image.getPlanes();
        int width = image.getWidth();
        int height = image.getHeight();
        int pixelCount = width * height;
        // 35 is ImageFormat.YUV_420_888
        byte[] yuv = new byte[((ImageFormat.getBitsPerPixel(35) * pixelCount) / 8)];
        int chromaSize = pixelCount / 4;
        byte[] uBytes = new byte[chromaSize];
        byte[] vBytes = new byte[chromaSize];
        int yuvOffset = 0;
        int uOffset = 0;
        int vOffset = 0;
        for (int plane = 0; plane < planes.length; plane++) {
            int pixelStride = planes[plane].getPixelStride();
            int rowStride = planes[plane].getRowStride();
            ByteBuffer buffer = planes[plane].getBuffer();
            // The plane's whole backing buffer is copied once so rows can be addressed by absolute
            // offset.
            byte[] planeBytes = new byte[buffer.capacity()];
            buffer.get(planeBytes);
            if (plane == 0) {
                int srcOffset = 0;
                for (int row = 0; row < height; row++) {
                    // Only width bytes per row are kept, and stepping by rowStride skips any
                    // padding; for example, rowStride 704 with width 640 drops 64 bytes per row.
                    System.arraycopy(planeBytes, srcOffset, yuv, yuvOffset, width);
                    srcOffset += rowStride;
                    yuvOffset += width;
                }
            } else if (plane == 1) {
                int srcOffset = 0;
                // Chroma is subsampled 2x2, so there are height/2 rows of width/2 samples, each
                // pixelStride bytes apart.
                for (int row = 0; row < height / 2; row++) {
                    int halfWidth;
                    int col = 0;
                    while (true) {
                        halfWidth = width / 2;
                        if (col >= halfWidth) {
                            break;
                        }
                        uBytes[uOffset] = planeBytes[srcOffset];
                        srcOffset += pixelStride;
                        col++;
                        uOffset++;
                    }
                    // Moves to the next row start. With pixelStride 2 the loop already advanced
                    // width bytes, and with pixelStride 1 it advanced halfWidth, so only the
                    // leftover padding is added; width 640, rowStride 640 and stride 2 adds 0.
                    if (pixelStride == 2) {
                        srcOffset += rowStride - width;
                    } else if (pixelStride == 1) {
                        srcOffset += rowStride - halfWidth;
                    }
                }
            } else if (plane == 2) {
                int srcOffset = 0;
                for (int row = 0; row < height / 2; row++) {
                    int halfWidth;
                    int col = 0;
                    while (true) {
                        halfWidth = width / 2;
                        if (col >= halfWidth) {
                            break;
                        }
                        vBytes[vOffset] = planeBytes[srcOffset];
                        srcOffset += pixelStride;
                        col++;
                        vOffset++;
                    }
                    // Same row realignment as for the U plane.
                    if (pixelStride == 2) {
                        srcOffset += rowStride - width;
                    } else if (pixelStride == 1) {
                        srcOffset += rowStride - halfWidth;
                    }
                }
            }
        }
        // yuvOffset now equals pixelCount, the first chroma byte; a format other than 0, 1 or 2
        // leaves the chroma region zero.
        if (format != 0) {
            if (format == 1) {
                // One U byte then one V byte per sample, so sample k lands at pixelCount+2k and
                // pixelCount+2k+1.
                for (int k = 0; k < chromaSize; k++) {
                    int next = yuvOffset + 1;
                    yuv[yuvOffset] = uBytes[k];
                    yuvOffset = next + 1;
                    yuv[next] = vBytes[k];
                }
            } else if (format == 2) {
                // Same interleave with V first, which gives the NV21 VU order.
                for (int k = 0; k < chromaSize; k++) {
                    int next = yuvOffset + 1;
                    yuv[yuvOffset] = vBytes[k];
                    yuvOffset = next + 1;
                    yuv[next] = uBytes[k];
                }
            }
        } else {
            // Planar layout: all U bytes, then all V bytes directly after them.
            System.arraycopy(uBytes, 0, yuv, yuvOffset, chromaSize);
            System.arraycopy(vBytes, 0, yuv, yuvOffset + chromaSize, chromaSize);
        }
        return yuv;
    }
}
