package com.dorvovan.oaf.apiv3.device.printer;

/**
 * Stand-in for the device SDK's dot-matrix font choice (the vendor's own API type, not in the
 * tree): the font for wide characters, the one for ASCII, and the zoom and bold flags.
 */
public class FontEntity {
    private final DotMatrixFontEnum font;
    private DotMatrixFontEnum ascFont;
    private final boolean zoomX;
    private final boolean zoomY;
    private boolean bold;

    public FontEntity(DotMatrixFontEnum font, DotMatrixFontEnum ascFont, boolean zoomX, boolean zoomY) {
        this.font = font;
        this.ascFont = ascFont;
        this.zoomX = zoomX;
        this.zoomY = zoomY;
    }

    public DotMatrixFontEnum getFont() {
        return font;
    }

    public DotMatrixFontEnum getAscFont() {
        return ascFont;
    }

    public void setAscFont(DotMatrixFontEnum ascFont) {
        this.ascFont = ascFont;
    }

    public boolean isZoomX() {
        return zoomX;
    }

    public boolean isZoomY() {
        return zoomY;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }
}
