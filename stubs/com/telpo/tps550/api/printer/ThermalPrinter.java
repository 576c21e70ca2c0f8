package com.telpo.tps550.api.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.telpo.tps550.api.DeviceAlreadyOpenException;
import com.telpo.tps550.api.TelpoException;

/**
 * Stand-in for the Telpo USB thermal printer (a device; there is none here). It keeps what it is
 * given to print on a text "paper" that a test can read with {@link #paper()}: each printed line
 * laid out in the paper's width for the current font size and alignment, a feed as empty lines,
 * an image as "[image WxH]". The printer is ready (status 0) until {@link #setPaperOut} takes its
 * paper out: then its status is 1 (no paper) and a print or feed throws {@link NoPaperException},
 * as the SDK's do.
 */
public final class ThermalPrinter {
    public static final int STATUS_OK = 0;
    public static final int STATUS_NO_PAPER = 1;
    private static final int PAPER_DOTS = 384;

    private static final StringBuilder paper = new StringBuilder();
    private static final StringBuilder line = new StringBuilder();
    private static boolean open;
    private static int fontSize;
    private static int alignment;
    private static boolean paperOut;

    /** Takes the paper out (true) or puts it back (false). */
    public static synchronized void setPaperOut(boolean out) {
        paperOut = out;
    }

    /** Opens the printer. */
    public static synchronized void g(Context context) {
        if (open) {
            throw new DeviceAlreadyOpenException();
        }
        open = true;
        f();
    }

    /** Closes the printer. */
    public static synchronized void h(Context context) {
        open = false;
    }

    /** Resets the font and alignment and drops an unprinted line. */
    public static synchronized void f() {
        checkOpen();
        fontSize = 24;
        alignment = 0;
        line.setLength(0);
    }

    /** Status: 0 ready, 1 no paper. */
    public static synchronized int a() {
        checkOpen();
        return paperOut ? STATUS_NO_PAPER : STATUS_OK;
    }

    /** Firmware version. */
    public static synchronized String d() {
        checkOpen();
        return "STANDIN-1.0";
    }

    public static synchronized void font(int size) {
        checkOpen();
        fontSize = size;
    }

    /** 0 left, 1 center, 2 right. */
    public static synchronized void align(int value) {
        checkOpen();
        alignment = value;
    }

    public static synchronized void text(String text) {
        checkOpen();
        line.append(text);
    }

    /** Lays out the current line on the paper. */
    public static synchronized void endLine() {
        checkOpen();
        checkPaper();
        int width = PAPER_DOTS * 2 / fontSize;
        int pad = Math.max(0, width - line.length());
        int left = alignment == 1 ? pad / 2 : alignment == 2 ? pad : 0;
        for (int i = 0; i < left; i++) {
            paper.append(' ');
        }
        paper.append(line).append('\n');
        line.setLength(0);
    }

    public static synchronized void feed(int lines) {
        checkOpen();
        checkPaper();
        for (int i = 0; i < lines; i++) {
            paper.append('\n');
        }
    }

    public static synchronized void image(Bitmap bitmap) {
        checkOpen();
        checkPaper();
        paper.append("[image ").append(bitmap.getWidth()).append('x').append(bitmap.getHeight()).append("]\n");
    }

    /** All that was printed so far. */
    public static synchronized String paper() {
        return paper.toString();
    }

    private static void checkPaper() {
        if (paperOut) {
            throw new NoPaperException();
        }
    }

    private static void checkOpen() {
        if (!open) {
            throw new TelpoException("printer not open");
        }
    }
}
