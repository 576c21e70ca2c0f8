package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;
import android.graphics.Typeface;

/**
 * Stand-in for the device SDK's printer API (the vendor's own interface, not in the tree): the
 * methods that PrinterImpl implements. Results: 0 ok, -1001 fault, -1002 exception, -1003
 * barcode or image, -1004 busy, -1005 no paper, -1006 bad argument, -1008 overheat, -1009 printer
 * busy, -1010 driver error, -2 no listener.
 */
public interface Printer {
    int initPrinter();

    void feedPaper(int feedLength);

    void setGray(GrayLevelEnum gray);

    int getStatus();

    int appendPrnStr(String val, int typFace, AlignEnum align, LineOptionEntity line);

    int appendPrnStr(String val, String fontPath, int size, LineOptionEntity line);

    int appendPrnStr(String val, String fontPath, FontEntity font, LineOptionEntity line);

    int appendPrnStr(String val, String fontPath, FontEntity font);

    int appendPrnStr(String val, String fontPath, int size, boolean bold);

    int appendPrnStr(String val, FontEntity font, AlignEnum align);

    int appendPrnStr(String val, FontEntity font, AlignEnum align, LineOptionEntity line);

    int appendPrnStr(String val, int typFace, AlignEnum align, boolean bold);

    int appendImage(Bitmap image, AlignEnum align);

    int appendBarcode(String val, int height, int lineWidth, int fontSize, BarcodeFormatEnum format, AlignEnum align);

    int appendBarcode(String val, int height, int lineWidth, int fontSize, BarcodeFormatEnum format, AlignEnum align,
                      boolean textVisible);

    int appendQRcode(String val, int width, AlignEnum align);

    int appendQRcode(String val, int width, int version, int level, AlignEnum align);

    void cutPaper();

    int startPrint(boolean cut, OnPrintListener listener);

    void setLetterSpacing(int pixel);

    void setTypeface(Typeface face);
}
