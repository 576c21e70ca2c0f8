package com.obmelio.ddiinterface;

import com.obmelio.ddiinterface.struct.StrPrnTextCtrl;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the terminal's native driver layer (a device; there is none here), with only the
 * calls that the device SDK's compiled files make. The thermal printer keeps what it is given on
 * a paper that a test reads with {@link #paper()}: each 1-bit BMP buffer as a strip of dot rows,
 * a feed as blank rows, a text line as its text. It answers status 1 (ready), or 3 (no paper)
 * once {@link #setPaperOut} takes the paper out, and then prints nothing. The other drivers (RF
 * card, security chip, serial number, firmware version, beeper, LEDs) answer {@link #NO_DEVICE}.
 */
public final class Ddi {
    public static final int NO_DEVICE = -1;
    private static final int PRINTER_READY = 1;
    private static final int PRINTER_NO_PAPER = 3;
    private static final int PAPER_DOTS = 384;

    /** One printed piece: a text line, or dot rows (true = ink) of the paper width. */
    public static final class Printed {
        public final String text;
        public final boolean[][] dots;

        Printed(String text, boolean[][] dots) {
            this.text = text;
            this.dots = dots;
        }
    }

    private static final List<Printed> paper = new ArrayList<>();
    private static boolean paperOut;

    private Ddi() {
    }

    public static synchronized List<Printed> paper() {
        return new ArrayList<>(paper);
    }

    /** Tears off what has been printed. */
    public static synchronized void clearPaper() {
        paper.clear();
    }

    public static synchronized void setPaperOut(boolean out) {
        paperOut = out;
    }

    public static int ddi_ddi_sys_init() {
        return 0;
    }

    public static int ddi_sys_set_timeout(int millis) {
        return 0;
    }

    public static int ddi_sys_read_dsn(byte[] dsn) {
        return NO_DEVICE;
    }

    public static int ddi_thk88_read_version(byte[] version, int length) {
        return NO_DEVICE;
    }

    public static int ddi_sys_get_firmwarever(byte[] version, int type) {
        return NO_DEVICE;
    }

    public static int ddi_sys_set_beep(int millis) {
        return NO_DEVICE;
    }

    public static int ddi_led_open() {
        return NO_DEVICE;
    }

    public static int ddi_led_close() {
        return NO_DEVICE;
    }

    public static int ddi_led_sta_set(int led, int on) {
        return NO_DEVICE;
    }

    public static int ddi_thmprn_open() {
        return 0;
    }

    public static int ddi_thmprn_close() {
        return 0;
    }

    public static synchronized int ddi_thmprn_get_status() {
        return paperOut ? PRINTER_NO_PAPER : PRINTER_READY;
    }

    public static int ddi_thmprn_ioctl_setGray(int level) {
        return 0;
    }

    public static int ddi_thmprn_ioctl(int cmd, int arg1, int arg2) {
        return 0;
    }

    public static int ddi_thmprn_param_set(byte type, int arg1, int arg2, int arg3, int arg4) {
        return 0;
    }

    public static int ddi_thmprn_test() {
        return NO_DEVICE;
    }

    public static synchronized int ddi_thmprn_feed_paper(int rows) {
        if (paperOut) {
            return PRINTER_NO_PAPER;
        }
        paper.add(new Printed(null, new boolean[rows][PAPER_DOTS]));
        return 0;
    }

    public static synchronized int ddi_thmprn_print_text(StrPrnTextCtrl ctrl, byte[] text) {
        if (text == null) {
            return NO_DEVICE;
        }
        if (paperOut) {
            return PRINTER_NO_PAPER;
        }
        paper.add(new Printed(new String(text, Charset.forName("GB2312")), null));
        return 0;
    }

    public static int ddi_thmprn_print_oneBitBMPImageByBuffer_adjustSpacing(byte[] bmp, int length) {
        return ddi_thmprn_print_oneBitBMPImageByBuffer(bmp, length);
    }

    /** Prints a 1-bit BMP: rows stored bottom-up, each padded to 4 bytes, bit 0 = ink. */
    public static synchronized int ddi_thmprn_print_oneBitBMPImageByBuffer(byte[] bmp, int length) {
        if (bmp == null || length < 62) {
            return NO_DEVICE;
        }
        if (paperOut) {
            return PRINTER_NO_PAPER;
        }
        int offset = readInt(bmp, 10);
        int width = readInt(bmp, 18);
        int height = readInt(bmp, 22);
        int rowBytes = (width + 31) / 32 * 4;
        boolean[][] dots = new boolean[height][PAPER_DOTS];
        for (int y = 0; y < height; y++) {
            int row = offset + (height - 1 - y) * rowBytes;
            for (int x = 0; x < Math.min(width, PAPER_DOTS); x++) {
                dots[y][x] = (bmp[row + x / 8] & (0x80 >> (x % 8))) == 0;
            }
        }
        paper.add(new Printed(null, dots));
        return 0;
    }

    private static int readInt(byte[] bytes, int at) {
        return (bytes[at] & 0xFF) | (bytes[at + 1] & 0xFF) << 8 | (bytes[at + 2] & 0xFF) << 16 | bytes[at + 3] << 24;
    }

    public static int ddi_rf_open() {
        return NO_DEVICE;
    }

    public static int ddi_rf_close() {
        return NO_DEVICE;
    }

    public static int ddi_rf_poweron(int type) {
        return NO_DEVICE;
    }

    public static int ddi_rf_poweroff() {
        return NO_DEVICE;
    }

    public static int ddi_rf_remove() {
        return NO_DEVICE;
    }

    public static int ddi_rf_get_status() {
        return NO_DEVICE;
    }

    public static int ddi_rf_ioctl_for_java(int cmd, int inLength, byte[] in, int[] outLength, byte[] out) {
        return NO_DEVICE;
    }
}
