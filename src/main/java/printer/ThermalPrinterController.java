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
    private int alignment;
    /** The print head's width in dots, where the callers' positions are counted. */
    private static final int PAPER_DOTS = 384;

    public ThermalPrinterController(Context context) {
        this.context = context.getApplicationContext();
    }

    public void open() {
        ThermalPrinter.g(context);
    }

    public void close() {
        // A line that was begun is printed before the printer closes.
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
        this.alignment = alignment;
        ThermalPrinter.align(alignment);
    }

    /** Writes text where the line's cursor is; a run that doesn't fit the rest of the line starts the next one. */
    public void printText(String text) {
        if (column > 0 && column + text.length() > lineChars()) {
            endLine();
        }
        ThermalPrinter.text(text);
        // The cursor counts characters, not dots.
        column += text.length();
    }

    /**
     * Writes text from the given position in dots of the current line (from the next line when the
     * cursor is past it); end-aligned text ends at the line's end.
     */
    public void printTextAt(int tabulation, String text) {
        // Multiplying before dividing keeps precision. At the normal font, 32 characters,
        // tabulation 192 gives 192 * 32 / 384 = 16.
        int target = tabulation * lineChars() / PAPER_DOTS;
        if (alignment == 2) {
            // For example, "12.50" on a 32-character line starts at column 27 at the latest, so it
            // ends at the edge.
            target = Math.max(target, lineChars() - text.length());
        }
        // && binds tighter than ||. A new line starts when the cursor is past the target, or when
        // the text would overflow a line that isn't empty.
        if (column > target || target + text.length() > lineChars() && column > 0) {
            endLine();
        }
        StringBuilder spaces = new StringBuilder();
        for (int i = column; i < target; i++) {
            spaces.append(' ');
        }
        printText(spaces + text);
    }

    /** Characters of the current font on a line. */
    private int lineChars() {
        // For example, the 24-dot font at width 2 gives 384 * 2 / 24 = 32 characters; at width 1
        // it is 12 dots, giving 64.
        return PAPER_DOTS * 2 / fontDots();
    }

    /**
     * The font's height in dots at its width: its cells are at least 24 dots high (12 wide at the
     * normal width, the 32 characters of a line that PrintConst counts).
     */
    private int fontDots() {
        // Sizes below 24 count as 24. The outer max keeps a width of 0 from making a divisor of
        // zero.
        return Math.max(1, Math.max(fontSize, 24) * fontWidth / 2);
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
        // A pending text line is ended first, so it prints above the image.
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
        ThermalPrinter.font(fontDots());
    }
}
