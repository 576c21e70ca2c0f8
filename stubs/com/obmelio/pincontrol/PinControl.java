package com.obmelio.pincontrol;

/**
 * Stand-in for the terminals' on-screen PIN keypad (a device library, not in the tree). There is
 * no keypad surface here: it shows nothing and no key event ever comes.
 */
public class PinControl {
    public int open_pincontrol() {
        return 0;
    }

    public int close_pincontrol() {
        return 0;
    }

    public int set_asterisk_count(int min, int max) {
        return 0;
    }

    public int set_pinmode(int mode) {
        return 0;
    }

    public int show_new_pad() {
        return 0;
    }

    /** The number of events read into the arrays: none. */
    public int get_next_event(int[] code, int[] value, byte[] extra) {
        return 0;
    }

    public int display_asterisk(int count) {
        return 0;
    }

    public int exit_check() {
        return 0;
    }

    public int hide_surface() {
        return 0;
    }
}
