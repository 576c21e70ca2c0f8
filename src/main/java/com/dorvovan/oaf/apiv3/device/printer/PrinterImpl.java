/*
 * Collects text, image, barcode and QR code entries as PrintItem objects and prints them on a
 * thermal printer through native Ddi calls. Append methods check arguments and add items; barcodes
 * and QR codes are drawn by GenCode into a temporary PNG and scaled to at most 384 pixels wide.
 * startPrint opens the device, sets its gray level, hands the list to a PrintRenderer and starts a
 * Printer HandlerThread that prints each byte buffer it is sent. finishPrint feeds paper for a
 * cut, clears the list, closes the device, stops the thread and calls the listener; while
 * printHandler is set, initPrinter and startPrint refuse new work.
 */
package com.dorvovan.oaf.apiv3.device.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.dorvovan.libgencode.GenCode;
import com.obmelio.ddiinterface.Ddi;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.ValueObserver;

/**
 * Keeps one job's state in fields: append calls run on whatever thread calls them and fill
 * printItems, while buffer printing, finishPrint and the listener callback run on the Printer
 * thread created by startPrint.
 */
class PrinterImpl implements Printer {
    private final String logTag = "PrinterService";
    /**
     * Used only to find the app's files directory, where barcode and QR code images are written to
     * temporary PNG files.
     */
    private Context context; // 上下文环境
    /**
     * 字符的间距
     */
    private int letterSpacing = 2; // 默认间距为2

    /**
     * Appended from the calling thread and cleared by finishPrint on the Printer thread, which the
     * copy-on-write list tolerates; startPrint hands this same list object to PrintRenderer.
     */
    private List<PrintItem> printItems = new CopyOnWriteArrayList<>(); // 待打印的项
    /**
     * Non-null exactly while a job runs: set in startPrint and set to null in finishPrint;
     * initPrinter and startPrint use it as the busy flag.
     */
    private Handler printHandler; // 打印线程的Handler
    /**
     * Sent to the device only in openAndSetGray at the start of each job; LEVEL_0 also makes
     * printBitmapBuffer overwrite the last byte of every buffer.
     */
    private GrayLevelEnum grayLevel; // 打印的灰度等级
    /**
     * Null means PrintRenderer keeps its own default; startPrint passes it only when set, and only
     * initPrinter can clear it because setTypeface ignores null.
     */
    private Typeface typeface; // 字体

    private final static int PRINT_ERROR_FAULT = -1001; // 打印失败
    private final static int PRINT_ERROR_BARCODE_FAULT = -1003; // 条码、二维码或位图添加失败
    private final static int PRINT_BUSY = -1004; // 打印忙

    /**
     * bold font map
     */
    private HashMap<DotMatrixFontEnum, DotMatrixFontEnum> boldFontMap;
    // cleared once the native parameter calls fail, then plain buffer printing is used
    private boolean nativeParamsEnabled = true;

    /**
     * 打印的项的类型
     */
    public enum PrintTypeEnum {
        /**
         * Ordinals, not names, are what items store (type and cut type bytes, and the byte written
         * by printBitmapBuffer), so reordering these constants changes the stored codes; EXTEND
         * has ordinal 0 and marks every text item.
         */
        EXTEND,
        FONT_SMALL,     // 小号字体
        FONT_BOLD,      // 粗体字体
        BARCODE_BIG,    // 大号条码
        BARCODE_SMALL,  // 小号条码
        QRCODE_BIG,     // 大号二维码
        QRCODE_SMALL,   // 小号二维码
        IMAGE_SMALL,    // 小号位图
        IMAGE_BOLD      // 大号位图
    }

    /**
     * Construction always resets state, because printHandler is still null when initPrinter runs
     * here.
     */
    public PrinterImpl(Context ctx) {
        context = ctx;
        initPrinter();
    }

    /**
     * Refuses with PRINT_BUSY while a job runs; otherwise drops queued items and restores spacing
     * 2, LEVEL_1 gray and no typeface. The bold map is built only on the first call, and
     * nativeParamsEnabled is never restored here.
     */
    @Override
    public int initPrinter() {
        if (printHandler != null) {
            return PRINT_BUSY;
        }
        printItems.clear();
        letterSpacing = 2;
        grayLevel = GrayLevelEnum.LEVEL_1;
        typeface = null;
        initBoldFontMap();
        return 0;
    }

    /**
     * Opens the device for one feed and closes it afterwards; a negative length does nothing. When
     * the feed command returns 0 the method blocks, polling every 100 ms, until the printer leaves
     * its working state. Native link errors are caught along with exceptions, so a missing native
     * method only logs a stack trace.
     */
    @Override
    public void feedPaper(int feedLength) {
        if (feedLength < 0) {
            return;
        }
        try {
            Ddi.ddi_thmprn_open();
            if (feedLength >= 0)
                if (Ddi.ddi_thmprn_feed_paper(feedLength) == 0) {
                    waitUntilReady();
                }
            Ddi.ddi_thmprn_close();
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * A null level is ignored; the new level takes effect at the next startPrint, not on a running
     * job.
     */
    @Override
    public void setGray(GrayLevelEnum gray) {
        if (gray == null) {
            return;
        }
        grayLevel = gray;
    }

    /**
     * Returns 0 only when the raw status is 1; an open failure is returned mapped without calling
     * close, and any thrown error gives -1.
     */
    @Override
    public int getStatus() {
        int status;
        int ret;
        try {
            status = Ddi.ddi_thmprn_open();
            if (status != 0) {
                return mapErrorCode(status);
            }
            status = Ddi.ddi_thmprn_get_status();
            ret = mapErrorCode(status);
            Ddi.ddi_thmprn_close();
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
        return ret;
    }

    /**
     * Builds one text item with type EXTEND and alignment codes LEFT 0, RIGHT 1, CENTER 2, taking
     * the current letterSpacing. Returns -1006 for empty text, negative size or null align, and
     * -1002 on any thrown error.
     */
    @Override
    public int appendPrnStr(String val, int typFace, AlignEnum align, LineOptionEntity line) {
        try {
            if ((TextUtils.isEmpty(val)) || (typFace < 0) || (align == null)) {
                return -1006;
            }
            PrintItem item = new PrintItem();
            item.setType(PrintTypeEnum.EXTEND.ordinal());
            item.setFontSize(typFace);
            switch (align) {
                case LEFT:
                    item.setAlignment(0);
                    break;
                case RIGHT:
                    item.setAlignment(1);
                    break;
                case CENTER:
                    item.setAlignment(2);
                    break;
                default:
                    break;
            }
            item.setText(val);
            item.setSpacing(letterSpacing);
            if (line != null) {
                // Options from line are mapped as written: underline sets inverse, zoomX sets
                // double height and zoomY sets double width.
                item.setInverse(line.isUnderline());
                item.setLeftMargin(line.getMarginLeft());
                item.setBold(line.isBold());
                item.setDoubleHeight(line.isZoomX());
                item.setDoubleWidth(line.isZoomY());
            }
            // Cut type is FONT_BOLD (ordinal 2) only when bold and the text holds a character
            // outside the single-byte range; bold ASCII such as "OK" gets FONT_SMALL (ordinal 1).
            if (item.isBold() && hasWideChar(val)) {
                item.setCutType((byte) PrintTypeEnum.FONT_BOLD.ordinal());
            } else {
                item.setCutType((byte) PrintTypeEnum.FONT_SMALL.ordinal());
            }
            // Text with newlines becomes one item per line, each a clone of this item; the item
            // itself is then never added.
            if (val.contains("\n")) {
                addLinesSplitAtNewline(val, item);
            } else {
                printItems.add(item);
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1002;
        }
        return 0;
    }

    /**
     * Same as the size-based variant but left-aligned, with fontPath stored as the font name and
     * no newline splitting. Null val or fontPath is rejected, but an empty one passes as long as
     * the other is not empty.
     */
    @Override
    public int appendPrnStr(String val, String fontPath, int size, LineOptionEntity line) {
        try {
            if ((val == null) || (fontPath == null) || (TextUtils.isEmpty(val) && TextUtils.isEmpty(fontPath))
                    || (size < 0)) {
                return -1006;
            }
            PrintItem item = new PrintItem();
            item.setType(PrintTypeEnum.EXTEND.ordinal());
            item.setFontSize(size);
            item.setAlignment(0);
            item.setText(val);
            item.setFontName(fontPath);
            item.setSpacing(letterSpacing);
            if (line != null) {
                item.setInverse(line.isUnderline());
                item.setLeftMargin(line.getMarginLeft());
                item.setBold(line.isBold());
                item.setDoubleHeight(line.isZoomX());
                item.setDoubleWidth(line.isZoomY());
            }
            // The wide-character test runs on val and fontPath joined, so a non-ASCII character in
            // either one picks FONT_BOLD for bold text.
            if (item.isBold() && hasWideChar(val + fontPath)) {
                item.setCutType((byte)PrintTypeEnum.FONT_BOLD.ordinal());
            } else {
                item.setCutType((byte)PrintTypeEnum.FONT_SMALL.ordinal());
            }
            printItems.add(item);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1002;
        }
        return 0;
    }

    /**
     * Bold comes from the font or the line. Bold text whose val and fontPath hold no single-byte
     * character is handed to the size-based variant, using the font width as the size; all other
     * text keeps the FontEntity and gets its ASCII font swapped for a bold one.
     */
    @Override
    public int appendPrnStr(String val, String fontPath, FontEntity font, LineOptionEntity line) {
        // These checks run outside the try, but a null font.getFont() further down is caught and
        // returns -1002.
        if ((val == null) || (fontPath == null) || (TextUtils.isEmpty(val) && TextUtils.isEmpty(fontPath))
                || (font == null)) {
            return -1006;
        }
        try {
            boolean bold = isBoldRequested(font, line);
            if (bold && !hasSingleByteChar(val + fontPath)) {
                // The new line copies zoom from the font first and then lets a non-null line
                // override both zoom flags, so a line zoom of false clears a font's zoom.
                LineOptionEntity newLine = new LineOptionEntity();
                newLine.setBold(bold);
                if (font.isZoomX()) {
                    newLine.setZoomX(true);
                }
                if (font.isZoomY()) {
                    newLine.setZoomY(true);
                }
                if (line != null) {
                    newLine.setUnderline(line.isUnderline());
                    newLine.setMarginLeft(line.getMarginLeft());
                    newLine.setZoomX(line.isZoomX());
                    newLine.setZoomY(line.isZoomY());
                }
                return appendPrnStr(val, fontPath, font.getFont().getWidth(), newLine);
            }
            // mapToBoldFont changes this copy, so the caller's FontEntity keeps its original ASCII
            // font.
            FontEntity newFont = new FontEntity(font.getFont(), font.getAscFont(), font.isZoomX(), font.isZoomY());
            newFont.setBold(font.isBold());

            PrintItem item = new PrintItem();
            item.setType(PrintTypeEnum.EXTEND.ordinal());
            item.setAlignment(0);
            mapToBoldFont(newFont, bold);
            item.setCutType((byte)PrintTypeEnum.FONT_SMALL.ordinal());
            // Bold is carried by the swapped ASCII font, not by the item flag, which is why the
            // item is marked not bold.
            item.setBold(false);
            item.setFont(newFont);
            item.setText(val);
            item.setFontName(fontPath);

            item.setSpacing(letterSpacing);
            if (newFont.isZoomX()) {
                item.setDoubleHeight(true);
            }
            if (newFont.isZoomY()) {
                item.setDoubleWidth(true);
            }
            // A non-null line replaces the zoom flags set from the font, even with false.
            if (line != null) {
                item.setInverse(line.isUnderline());
                item.setLeftMargin(line.getMarginLeft());
                item.setDoubleHeight(line.isZoomX());
                item.setDoubleWidth(line.isZoomY());
            }
            printItems.add(item);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1002;
        }
        return 0;
    }

    @Override
    public int appendPrnStr(String val, String fontPath, FontEntity font) {
        return appendPrnStr(val, fontPath, font, null);
    }

    @Override
    public int appendPrnStr(String val, String fontPath, int size, boolean bold) {
        LineOptionEntity line = new LineOptionEntity();
        line.setBold(bold);
        return appendPrnStr(val, fontPath, size, line);
    }

    @Override
    public int appendPrnStr(String val, FontEntity font, AlignEnum align) {
        return appendPrnStr(val, font, align, null);
    }

    /**
     * Mirrors the fontPath variant with FontEntity but honors alignment and splits text at
     * newlines; the bold fallback goes to the typFace variant with the font width, where the same
     * line options are applied.
     */
    @Override
    public int appendPrnStr(String val, FontEntity font, AlignEnum align, LineOptionEntity line) {
        if (TextUtils.isEmpty(val) || (font == null) || (align == null)) {
            return -1006;
        }

        try {
            boolean bold = isBoldRequested(font, line);
            // bold text without single-byte chars goes through the size-based method
            if (bold && !hasSingleByteChar(val)) {
                LineOptionEntity newLine = new LineOptionEntity();
                newLine.setBold(bold);
                if (font.isZoomX()) {
                    newLine.setZoomX(true);
                }
                if (font.isZoomY()) {
                    newLine.setZoomY(true);
                }
                if (line != null) {
                    newLine.setUnderline(line.isUnderline());
                    newLine.setMarginLeft(line.getMarginLeft());
                    newLine.setZoomX(line.isZoomX());
                    newLine.setZoomY(line.isZoomY());
                }
                return appendPrnStr(val, font.getFont().getWidth(), align, newLine);
            }

            FontEntity newFont = new FontEntity(font.getFont(), font.getAscFont(), font.isZoomX(), font.isZoomY());
            newFont.setBold(font.isBold());
            PrintItem item = new PrintItem();
            item.setType(PrintTypeEnum.EXTEND.ordinal());
            switch (align) {
                case LEFT:
                    item.setAlignment(0);
                    break;
                case RIGHT:
                    item.setAlignment(1);
                    break;
                case CENTER:
                    item.setAlignment(2);
                    break;
                default:
                    break;
            }
            item.setText(val);
            mapToBoldFont(newFont, bold);
            item.setCutType((byte) PrintTypeEnum.FONT_SMALL.ordinal());
            item.setBold(false);
            item.setFont(newFont);

            item.setSpacing(letterSpacing);
            if (newFont.isZoomX()) {
                item.setDoubleHeight(true);
            }
            if (newFont.isZoomY()) {
                item.setDoubleWidth(true);
            }
            if (line != null) {
                item.setInverse(line.isUnderline());
                item.setLeftMargin(line.getMarginLeft());
                item.setDoubleHeight(line.isZoomX());
                item.setDoubleWidth(line.isZoomY());
            }

            // Each line inherits the alignment, font and flags through the clone.
            if (val.contains("\n")) {
                addLinesSplitAtNewline(val, item);
            } else {
                printItems.add(item);
            }
            return 0;
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1002;
        }
    }

    /**
     * Wraps bold into a fresh LineOptionEntity, leaving its other options as a new instance has
     * them.
     */
    @Override
    public int appendPrnStr(String val, int typFace, AlignEnum align, boolean bold) {
        LineOptionEntity line = new LineOptionEntity();
        line.setBold(bold);
        return appendPrnStr(val, typFace, align, line);
    }

    /**
     * Images always get the IMAGE_SMALL cut type and are shrunk to 384 pixels wide when wider.
     */
    @Override
    public int appendImage(Bitmap image, AlignEnum align) {
        return appendBitmapItem(image, align, PrintTypeEnum.IMAGE_SMALL);
    }

    /**
     * Same as the full variant with the barcode text appended as a line after the image.
     */
    @Override
    public int appendBarcode(String val, int height, int lineWidth, int fontSize, BarcodeFormatEnum format,
                             AlignEnum align) {
        return appendBarcode(val, height, lineWidth, fontSize, format, align, true);
    }

    /**
     * Renders through GenCode into tmpBarcode.png, decodes and deletes it, then stretches the
     * bitmap to the requested height and shrinks it to 384 pixels wide when wider. Every failure,
     * including a null GenCode result or a thrown error, returns -1003.
     */
    @Override
    public int appendBarcode(String val, int height, int lineWidth, int fontSize, BarcodeFormatEnum format,
                             AlignEnum align, boolean textVisible) {
        try {
            if ((TextUtils.isEmpty(val)) || (height <= 0) || (fontSize < 0)
                    || (lineWidth < 0) || (format == null) || (align == null)) {
                return PRINT_ERROR_BARCODE_FAULT;
            }
            // A fontSize of 0 is sent to GenCode as 1; other values pass unchanged.
            int mLineWidth = (fontSize == 0) ? 1 : fontSize;
            String tmpFilePath = context.getFilesDir().getAbsolutePath() + File.separator + "tmpBarcode.png";
            String outBarcode = GenCode.genBarcode(val, height, lineWidth, mLineWidth, format.getValue(), tmpFilePath);
            if (outBarcode == null) {
                return PRINT_ERROR_BARCODE_FAULT;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(tmpFilePath);
            // The temporary file name is shared by every barcode call, and the file is removed
            // right after decoding.
            new File(tmpFilePath).delete();
            Matrix matrix = new Matrix();
            float ratio = 1.0f;
            // Width and height are scaled separately: a 600 by 100 bitmap with height 80 gives
            // ratio 0.64 and sy 0.8, producing 384 by 80.
            if (bitmap.getWidth() > 384) {
                ratio = 384f / bitmap.getWidth();
            }
            float sy = 1.0f * height / (float) bitmap.getHeight();
            matrix.postScale(ratio, sy);
            Bitmap barcode = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
            if (textVisible) {
                // letterSpacing is zeroed only while the bitmap item copies it, then restored for
                // later items.
                int letterSpacingBackup = letterSpacing;
                setLetterSpacing(0);
                int ret = appendBitmapItem(barcode, align, PrintTypeEnum.BARCODE_BIG);
                setLetterSpacing(letterSpacingBackup);
                // The text returned by GenCode is added with the same align at size 20, not bold;
                // its result is ignored and the image result is returned.
                appendPrnStr(outBarcode, 20, align, false);
                return ret;
            } else {
                return appendBitmapItem(barcode, align, PrintTypeEnum.BARCODE_BIG);
            }

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return PRINT_ERROR_BARCODE_FAULT;
        }
    }

    /**
     * Draws with version 1 and level 1 through GenCode, then scales uniformly so the image is
     * width pixels wide; a 50-pixel source with width 200 gets ratio 4. Widths of 180 and up are
     * tagged QRCODE_BIG, smaller ones QRCODE_SMALL, and appendBitmapItem still shrinks anything
     * over 384.
     */
    @Override
    public int appendQRcode(String val, int width, AlignEnum align) {
        try {
            if ((TextUtils.isEmpty(val)) || (width <= 0) || (align == null)) {
                return PRINT_ERROR_BARCODE_FAULT;
            }
            String filepath = context.getFilesDir().getAbsolutePath() + File.separator + "tmpQrcode.png";
            // genQrcode signals success with 0, unlike genBarcode, which returns a string or null.
            int ret2 = GenCode.genQrcode(val, 1, 1, 2, filepath);
            if (ret2 != 0) {
                return PRINT_ERROR_BARCODE_FAULT;
            }
            Bitmap srcBmp = BitmapFactory.decodeFile(filepath);
            new File(filepath).delete();
            Matrix matrix = new Matrix();
            float ratio = width / (float) srcBmp.getWidth();
            matrix.postScale(ratio, ratio);
            Bitmap qrcode = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(), srcBmp.getHeight(), matrix,
                    true);
            return appendBitmapItem(qrcode, align,
                    width >= 180 ? PrintTypeEnum.QRCODE_BIG : PrintTypeEnum.QRCODE_SMALL);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return PRINT_ERROR_BARCODE_FAULT;
        }
    }

    /**
     * Version must be 0 to 40 with 0 treated as 1, and level 0 to 3. Only Exception is caught
     * here, so NoSuchMethodError and UnsatisfiedLinkError pass to the caller.
     */
    @Override
    public int appendQRcode(String val, int width, int version, int level, AlignEnum align) {
        try {
            if ((TextUtils.isEmpty(val))
                    || (width <= 0) || (version < 0) || (version > 40) || (level < 0) || (level > 3)
                    || (align == null)) {
                return PRINT_ERROR_BARCODE_FAULT;
            }
            int mVersion = (version == 0) ? 1 : version;
            String filepath = context.getFilesDir().getAbsolutePath() + File.separator + "tmpQrcode.png";
            int ret2 = GenCode.genQrcode(val, mVersion, level, 2, filepath);
            if (ret2 != 0) {
                return PRINT_ERROR_BARCODE_FAULT;
            }
            Bitmap srcBmp = BitmapFactory.decodeFile(filepath);
            new File(filepath).delete();
            Matrix matrix = new Matrix();
            float ratio = width / (float) srcBmp.getWidth();
            matrix.postScale(ratio, ratio);
            Bitmap qrcode = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(), srcBmp.getHeight(), matrix,
                    true);
            return appendBitmapItem(qrcode, align,
                    width >= 180 ? PrintTypeEnum.QRCODE_BIG : PrintTypeEnum.QRCODE_SMALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return PRINT_ERROR_BARCODE_FAULT;
    }

    /**
     * Feeds 90 units on the G870 model and 140 elsewhere, the same lengths finishPrint uses for a
     * cut. A failed feed reopens the device only to read and map its status.
     */
    @Override
    public void cutPaper() {
        int cutLen;
        int status;
        int ret;
        try {
            Ddi.ddi_thmprn_open();
            if (Build.MODEL.equals("G870")) {
                cutLen = 90;
            } else {
                cutLen = 140;
            }
            ret = Ddi.ddi_thmprn_feed_paper(cutLen) == 0 ? 0 : PRINT_ERROR_FAULT;
            if (ret == 0) {
                waitUntilReady();
                Ddi.ddi_thmprn_close();
            } else {
                Ddi.ddi_thmprn_close();
                Ddi.ddi_thmprn_open();
                status = Ddi.ddi_thmprn_get_status();
                Ddi.ddi_thmprn_close();
                ret = mapErrorCode(status);
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -2 for a null listener and -1001 with no callback for an empty queue; busy and open
     * failures are reported through the listener while the method returns 0. On success the device
     * stays open until finishPrint closes it.
     */
    @Override
    public int startPrint(final boolean cut, final OnPrintListener listener) {
        if (listener == null) {
            return -2;
        }
        if (printHandler != null) {
            listener.onPrintResult(PRINT_BUSY);
            return 0;
        }
        if (printItems.size() == 0) {
            return PRINT_ERROR_FAULT;
        }
// all is ok, then start
        int ret = openAndSetGray();
        if (ret != 0) {
            listener.onPrintResult(ret);
            return 0;
        }
        // The renderer gets the live item list; finishPrint clears that same list at the end.
        final PrintRenderer render = new PrintRenderer(printItems);
        if (typeface != null) {
            render.setTypeface(typeface);
        }
        // A new thread per job; finishPrint quits its looper, so the thread ends with the job.
        HandlerThread printerThread = new HandlerThread("Printer");
        printerThread.start();
        printHandler = new Handler(printerThread.getLooper()) {
            // Runs on the Printer thread: what 0 carries a byte buffer in obj and what 1 carries
            // the final error code in arg1, 0 meaning success.
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Pending buffer messages are dropped before finishing so nothing prints after
                    // the device is closed.
                    case 1:
                        // finish the job with the error code in arg1
                        removeMessages(0);
                        int errCode = msg.arg1;
                        finishPrint(errCode, cut, listener);
                        break;
                    // Buffers that arrive after finishPrint has cleared printHandler are skipped
                    // by the null check.
                    case 0:
                        // a rendered buffer to print
                        if (printHandler != null) {
                            byte[] buffer = (byte[]) msg.obj;
                            int ret1 = printBitmapBuffer(buffer);
                            if (ret1 != 0) {
                                Handler reRecoder = render.getHandler();
                                if (reRecoder != null) {
                                    // stop the renderer
                                    reRecoder.sendMessageAtFrontOfQueue(reRecoder.obtainMessage(3));
                                }
                                // Posted to the front so the failure is handled before any buffers
                                // already queued; the renderer's stop request, message 3, is sent
                                // first the same way.
                                sendMessageAtFrontOfQueue(obtainMessage(1, ret1, 0));
                            }
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Starting conversion last means the handler exists before the renderer can post to it.
        render.startConversion(printHandler);
        return 0;
    }

    /**
     * Negative values are ignored; the spacing is copied into each item when appended, so it
     * affects only items added afterwards.
     */
    @Override
    public void setLetterSpacing(int pixel) {
        if (pixel < 0) {
            return;
        }
        letterSpacing = pixel;
    }

    /**
     * Applied to the renderer at the next startPrint.
     */
    @Override
    public void setTypeface(Typeface face) {
        if (face == null) {
            return;
        }
        typeface = face;
    }

    /**
     * Opens the device and sends the gray level as 0 to 4; an open failure returns the mapped
     * error. Success leaves the device open for the job.
     */
    private int openAndSetGray() {
        int status = Ddi.ddi_thmprn_open();
        if (status != 0) {
            return mapErrorCode(status);
        }
        if (grayLevel != null) {
            switch (grayLevel) {
                case LEVEL_0:
                    Ddi.ddi_thmprn_ioctl_setGray(0);
                    break;
                case LEVEL_1:
                    Ddi.ddi_thmprn_ioctl_setGray(1);
                    break;
                case LEVEL_2:
                    Ddi.ddi_thmprn_ioctl_setGray(2);
                    break;
                case LEVEL_3:
                    Ddi.ddi_thmprn_ioctl_setGray(3);
                    break;
                case LEVEL_4:
                    Ddi.ddi_thmprn_ioctl_setGray(4);
                    break;
                // Unlisted levels fall back to LEVEL_1 and the field is reset to match.
                default:
                    grayLevel = GrayLevelEnum.LEVEL_1;
                    Ddi.ddi_thmprn_ioctl_setGray(1);
                    break;
            }
        }
        return 0;
    }

    /**
     * Translates a raw Ddi status: 1 means ready (0), 2 gives -1009 which waitUntilReady treats as
     * still working, 3 gives -1005, 4 gives -1008, -4 gives -1010, and anything else, including 0,
     * gives -1001. Callers pass the open result here only when it is non-zero, because 0 there
     * means success.
     */
    private int mapErrorCode(int err) {
        int ret = 0;
        switch (err) {
            case 1:
                ret = 0;
                break;
            case -4:
                ret = -1010;
                break;
            case 2:
                ret = -1009;
                break;
            case 3:
                ret = -1005;
                break;
            case 4:
                ret = -1008;
                break;
            default:
                ret = PRINT_ERROR_FAULT;
        }
        return ret;
    }

    /**
     * Polls the status every 100 ms with no limit on rounds and returns the first mapped status
     * that is not -1009; an interrupted sleep is logged and polling goes on. Callers open the
     * device before calling it.
     */
    private int waitUntilReady() {
        int status;
        int ret;
        do {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            status = Ddi.ddi_thmprn_get_status();
            ret = mapErrorCode(status);
        } while (ret == -1009); // printer still working
        return ret;
    }

    /**
     * Runs on the Printer thread and always ends the job: it clears the queue, closes the device,
     * quits the looper and clears printHandler before calling the listener, so a new job can start
     * from the callback.
     */
    private void finishPrint(int err, boolean cut, OnPrintListener listener) {
        int ret = PRINT_ERROR_FAULT;
        if (err == 0) {
            int cutType;
            int cutLen;
            if (cut) {
                if (Build.MODEL.equals("G870")) {
                    cutLen = 90;
                } else {
                    cutLen = 140;
                }
                // After a successful feed, or with no cut, the result is the status after waiting,
                // 0 when the printer reports ready.
                cutType = Ddi.ddi_thmprn_feed_paper(cutLen) == 0 ? 0 : PRINT_ERROR_FAULT;
            } else {
                cutType = 0;
            }
            if (cutType == 0) {
                ret = waitUntilReady();
            } else {
                int status = Ddi.ddi_thmprn_get_status();
                int ret2 = mapErrorCode(status);
                if (ret2 != 0) {
                    ret = ret2;
                }
            }
        } else {
            // On a failed job the reported code comes from the present device status, not from
            // err: a printer still reporting status 3 yields -1005, but one reporting ready leaves
            // the default -1001.
            int status = Ddi.ddi_thmprn_get_status();
            int ret2 = mapErrorCode(status);
            if (ret2 != 0) {
                ret = ret2;
            }
        }
        printItems.clear();
        Ddi.ddi_thmprn_close();
        printHandler.getLooper().quit();
        printHandler = null;
        listener.onPrintResult(ret);
    }

    /**
     * The last byte of each buffer is a parameter byte, not print data: it goes to
     * ddi_thmprn_param_set and the print length is data.length - 1, so a 49-byte buffer prints 48
     * bytes.
     */
    private int printBitmapBuffer(byte[] data) {
        int retCode = 0;
        try {
            if (nativeParamsEnabled) {
                if (grayLevel != null) {
                    // Gray LEVEL_0 overwrites that byte in place with FONT_SMALL's ordinal, 1,
                    // before it is sent.
                    if (grayLevel.equals(GrayLevelEnum.LEVEL_0)) {
                        data[(data.length - 1)] = (byte) PrintTypeEnum.FONT_SMALL.ordinal();
                    }
                }
                Ddi.ddi_thmprn_param_set(data[(-1 + data.length)], 0, 0, 0, 0);
            }
        } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
            // Once any native parameter call throws, this instance uses only the plain print call
            // from then on.
            nativeParamsEnabled = false;
        }
        if (nativeParamsEnabled) {
            try {
                retCode = Ddi.ddi_thmprn_print_oneBitBMPImageByBuffer_adjustSpacing(data, -1 + data.length);
            } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
                nativeParamsEnabled = false;
                retCode = Ddi.ddi_thmprn_print_oneBitBMPImageByBuffer(data, -1 + data.length);
            }
        } else {
            retCode = Ddi.ddi_thmprn_print_oneBitBMPImageByBuffer(data, -1 + data.length);
        }
        // A print result of 1 leads to waiting for the printer and returning its mapped status;
        // any other non-zero value becomes -1001.
        if (retCode != 0) {
            if (retCode == 1) {
                retCode = waitUntilReady();
            } else {
                retCode = PRINT_ERROR_FAULT;
            }
        }
        return retCode;
    }

    /**
     * Shrinks wider bitmaps uniformly to 384 pixels, so a 768 by 200 image becomes 384 by 100,
     * then queues a type-1 item with the caller's align and the given type's ordinal as cut type:
     * BARCODE_BIG 3, QRCODE_BIG 5, QRCODE_SMALL 6, IMAGE_SMALL 7.
     */
    private int appendBitmapItem(Bitmap bitmap, AlignEnum align, PrintTypeEnum type) {
        if ((bitmap == null) || (align == null) || (type == null)) {
            return -1006;
        }
        try {
            int srcWidth = bitmap.getWidth();
            int hsrcHeight = bitmap.getHeight();
            if (srcWidth > 384) {
                Matrix matrix = new Matrix();
                float ratio = 384.0f / srcWidth;
                matrix.postScale(ratio, ratio);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            int height = bitmap.getHeight();
            PrintItem item = new PrintItem();
            // Type 1 sets bitmap items apart from text items, which use EXTEND's ordinal 0.
            item.setType(1);
            item.setSpacing(letterSpacing);
            item.setImage(bitmap);
            switch (align) {
                case LEFT:
                    item.setAlignment(0);
                    break;
                case RIGHT:
                    item.setAlignment(1);
                    break;
                case CENTER:
                    item.setAlignment(2);
                    break;
                default:
                    break;
            }
            item.setCutType((byte) type.ordinal());
            printItems.add(item);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return PRINT_ERROR_BARCODE_FAULT;
        }
        return 0;
    }

    /**
     * Builds the map once per instance; later calls return early. Regular ASCII SONG and MYuen
     * fonts map to their bold forms, and three fonts that are already bold map to themselves, so
     * mapToBoldFont leaves them as they are.
     */
    private void initBoldFontMap() {
        if (boldFontMap == null) {
            boldFontMap = new HashMap<>();
        } else {
            return;
        }
        boldFontMap.put(DotMatrixFontEnum.ASC_SONG_8X16, DotMatrixFontEnum.ASC_SONG_BOLD_8X16);
        boldFontMap.put(DotMatrixFontEnum.ASC_SONG_12X24, DotMatrixFontEnum.ASC_SONG_BOLD_12X24);
        boldFontMap.put(DotMatrixFontEnum.ASC_SONG_16X24, DotMatrixFontEnum.ASC_SONG_BOLD_16X24);
        boldFontMap.put(DotMatrixFontEnum.ASC_SONG_16X32, DotMatrixFontEnum.ASC_SONG_BOLD_16X32);
        boldFontMap.put(DotMatrixFontEnum.ASC_SONG_16X48, DotMatrixFontEnum.ASC_SONG_BOLD_16X48);
        boldFontMap.put(DotMatrixFontEnum.ASC_MYuen_12X24, DotMatrixFontEnum.ASC_MYuen_BOLD_12X24);
        boldFontMap.put(DotMatrixFontEnum.ASC_MYuen_16X24, DotMatrixFontEnum.ASC_MYuen_BOLD_16X24);
        boldFontMap.put(DotMatrixFontEnum.ASC_MYuen_16X32, DotMatrixFontEnum.ASC_MYuen_BOLD_16X32);
        boldFontMap.put(DotMatrixFontEnum.ASC_MYuen_16X48, DotMatrixFontEnum.ASC_MYuen_BOLD_16X48);
        boldFontMap.put(DotMatrixFontEnum.ASC_SONG_24X48, DotMatrixFontEnum.ASC_SONG_BOLD_24X48);
        boldFontMap.put(DotMatrixFontEnum.ASC_MYuen_BOLD_20X32, DotMatrixFontEnum.ASC_MYuen_BOLD_20X32);
        boldFontMap.put(DotMatrixFontEnum.ASC_SONG_BOLD_28X48, DotMatrixFontEnum.ASC_SONG_BOLD_28X48);
        boldFontMap.put(DotMatrixFontEnum.ASC_SONG_BOLD_16X16, DotMatrixFontEnum.ASC_SONG_BOLD_16X16);
    }

    /**
     * True when any char equals its own byte cast, which holds for U+0000 to U+007F and also
     * U+FF80 to U+FFFF because the cast sign-extends: 'A' (0x41) passes, while 'é' (U+00E9)
     * becomes 0xFFE9 and fails. Empty or null gives false.
     */
    private boolean hasSingleByteChar(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        for (char c: s.toCharArray()) {
            if (((char) (byte) c == c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The per-char opposite of hasSingleByteChar: true when any char lies outside those two
     * ranges, so "abc" gives false and any CJK character gives true.
     */
    private boolean hasWideChar(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        for (char c: s.toCharArray()) {
            if (((char) (byte) c != c)) {
                return true;
            }
        }
        return false;
    }
    /**
     * True if either the font or a non-null line asks for bold; a null font gives false.
     */
    private boolean isBoldRequested(FontEntity font, LineOptionEntity line) {
        if (font == null) {
            return false;
        }
        return font.isBold() || (line != null && line.isBold());
    }

    /**
     * Swaps the ASCII font of the given FontEntity for its bold form when bold is set; nothing
     * changes for a null ASCII font, one narrower than 8, or one not in boldFontMap. The search is
     * linear over the map entries and stops at the first key equal to the font.
     */
    private void mapToBoldFont(FontEntity font, boolean bold) {
        if (font == null || !bold) {
            return;
        }
        DotMatrixFontEnum asciiFont = font.getAscFont();
        ValueObserver.observe(asciiFont);
        if (asciiFont == null || asciiFont.getWidth() < 8) {
            return;
        }
        if (boldFontMap == null) {
            initBoldFontMap();
        }
        Iterator<Map.Entry<DotMatrixFontEnum,DotMatrixFontEnum>> it = boldFontMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<DotMatrixFontEnum,DotMatrixFontEnum> entry = it.next();
            DotMatrixFontEnum origin = entry.getKey();
            DotMatrixFontEnum bold_font = entry.getValue();
            if (asciiFont.equals(origin)) {
                font.setAscFont(bold_font);
                return;
            }
        }
    }

    /**
     * Splits at each newline into clones of item: "A\n\nB\n" yields "A", "" and "B", keeping the
     * empty middle line as a blank item but dropping the empty text after the last newline.
     */
    private void addLinesSplitAtNewline(String val, PrintItem item) {
        int start = 0;
        Matcher m = Pattern.compile("\n").matcher(val);
        while (m.find()){
            String line = val.substring(start, m.start());
            if (!TextUtils.isEmpty(line)) {
                PrintItem newItem = (PrintItem)item.clone();
                newItem.setText(line);
                printItems.add(newItem);
            } else {
                PrintItem newItem = (PrintItem)item.clone();
                newItem.setText("");
                printItems.add(newItem);
            }
            // Skips the one-character separator so the next line starts after it.
            start = m.start() + 1;
        }
        String line = val.substring(start);
        if (!TextUtils.isEmpty(line)) {
            PrintItem newItem = (PrintItem)item.clone();
            newItem.setText(line);
            printItems.add(newItem);
        }
    }
}
