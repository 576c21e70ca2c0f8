package com.obmelio.ddiinterface.struct;

/**
 * Stand-in for the native driver's text print settings (part of the device layer, not in the
 * tree): the fields that the driver reads when it prints a text line.
 */
public class StrPrnTextCtrl {
    private int offset;
    private int align;
    private int ascsize;
    private int asczoom;
    private int nativesize;
    private int nativezoom;
    private int font;

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public void setAscsize(int ascsize) {
        this.ascsize = ascsize;
    }

    public void setAsczoom(int asczoom) {
        this.asczoom = asczoom;
    }

    public void setNativesize(int nativesize) {
        this.nativesize = nativesize;
    }

    public void setNativezoom(int nativezoom) {
        this.nativezoom = nativezoom;
    }

    public void setFont(int font) {
        this.font = font;
    }
}
