package printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.telpo.tps550.api.DeviceAlreadyOpenException;
import com.telpo.tps550.api.printer.ThermalPrinter;

/**
 * The USB thermal printer of the TPS terminals, over the Telpo SDK's ThermalPrinter: opening and
 * closing, status and version, and the text, images and paper feeds of a receipt. Font size and
 * width set how many characters fit on a line; bold and the gray level are kept for the print
 * head.
 */
public class ThermalPrinterController {
    private final Context context;
    private int fontSize = 24;
    private int fontWidth = 2;
    private boolean bold;
    private int grayLevel;
    private int column;

    public ThermalPrinterController(Context context) {
        this.context = context.getApplicationContext();
    }

    public void open() {
        ThermalPrinter.g(context);
    }

    public void close() {
        printString();
        ThermalPrinter.h(context);
    }

    public void reset() {
        ThermalPrinter.f();
        column = 0;
    }

    /** Opens the printer, or keeps it open, and resets it before a receipt. */
    public void init() {
        try {
            open();
        } catch (DeviceAlreadyOpenException e) {
            // already open: reset below
        }
        reset();
    }

    public int checkStatus() {
        return ThermalPrinter.a();
    }

    public String getVersion() {
        return ThermalPrinter.d();
    }

    public void setGrayLevel(int level) {
        grayLevel = level;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setFontSize(int size) {
        fontSize = size;
        applyFont();
    }

    /** 1 narrow, 2 normal. */
    public void setFontWidth(int width) {
        fontWidth = width;
        applyFont();
    }

    public void enlargeFontSize(int width, int height) {
        fontWidth = 2 * width;
        applyFont();
    }

    /** 0 left, 1 center, 2 right. */
    public void setAlignment(int alignment) {
        ThermalPrinter.align(alignment);
    }

    public void printText(String text) {
        ThermalPrinter.text(text);
        column += text.length();
    }

    /** Writes text from the given column of the current line. */
    public void printTextAt(int tabulation, String text) {
        StringBuilder spaces = new StringBuilder();
        for (int i = column; i < tabulation; i++) {
            spaces.append(' ');
        }
        printText(spaces + text);
    }

    public void endLine() {
        ThermalPrinter.endLine();
        column = 0;
    }

    /** Prints a line that was begun but not ended. */
    public void printString() {
        if (column > 0) {
            endLine();
        }
    }

    public void printBitmap(Bitmap bitmap, boolean barcode) {
        printString();
        if (bitmap != null) {
            ThermalPrinter.image(bitmap);
        }
    }

    public void feedPaper(int lines) {
        printString();
        ThermalPrinter.feed(lines);
    }

    private void applyFont() {
        ThermalPrinter.font(Math.max(1, fontSize * fontWidth / 2));
    }
}
