package com.galnorio.sportterminal.print.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's wrapper over the Sunmi terminals' built-in printer service (a device;
 * there is none here, and its SDK is on no registry reached). It keeps what it is given on a
 * text paper, one entry per printed text, table row, divider, image or blank line, that a test
 * can read with {@link #paper()}; it is always ready.
 */
public class SunmiPrintHelper {
    private static final SunmiPrintHelper INSTANCE = new SunmiPrintHelper();
    private final List<String> paper = new ArrayList<>();
    private int align;
    private boolean bold;

    public static SunmiPrintHelper getInstance() {
        return INSTANCE;
    }

    public void initSunmiPrinterService(Context context) {
    }

    public void deInitSunmiPrinterService(Context context) {
    }

    public void initPrinter() {
        align = 0;
        bold = false;
    }

    /** 0 left, 1 centre, 2 right. */
    public void setAlign(int align) {
        this.align = align;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void printText(String text, float size, boolean bold, boolean underline, String typeface) {
        paper.add((align == 1 ? "^" : align == 2 ? ">" : "") + (bold || this.bold ? "*" + text + "*" : text));
    }

    public void printTable(String[] texts, int[] widths, int[] aligns) {
        paper.add(String.join(" | ", texts));
    }

    public void printLine(int lines) {
        for (int i = 0; i < lines; i++) paper.add("");
    }

    /** 1 a single line, 2 a double line. */
    public void printDivider(int kind) {
        paper.add(kind == 1 ? "--------------------------------" : "================================");
    }

    public void printBitmap(Bitmap bitmap, int mode) {
        paper.add("[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
    }

    public synchronized String paper() {
        return String.join("\n", paper);
    }
}
