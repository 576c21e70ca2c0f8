package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

/**
 * Stand-in for the device SDK's drawer choice (the vendor's own type, not in the tree). Text is
 * drawn in the item's font file, else in the job's typeface, at the item's size (a dot-matrix
 * font gives its cell height), bold, doubled and inverted as the item says, and placed by its
 * alignment (0 left from the margin, 1 right, 2 centre); an image is placed the same way.
 */
public final class DrawerFactory {
    private static final int PAPER_DOTS = 384;

    private DrawerFactory() {
    }

    public static PrintDrawer createDrawer(PrintItem item, Typeface typeface) {
        return new ItemDrawer(typeface);
    }

    private static final class ItemDrawer implements PrintDrawer {
        private final Typeface typeface;

        ItemDrawer(Typeface typeface) {
            this.typeface = typeface;
        }

        private void applyFont(Paint paint, PrintItem item) {
            if (!TextUtils.isEmpty(item.getFontName())) {
                paint.setTypeface(Typeface.createFromFile(item.getFontName()));
            } else if (typeface != null) {
                paint.setTypeface(typeface);
            }
            int size = item.getFontSize();
            if (item.getFont() != null) {
                DotMatrixFontEnum font = item.getFont().getAscFont() != null ? item.getFont().getAscFont() : item.getFont().getFont();
                size = font.getHeight();
            }
            paint.setTextSize(item.isDoubleHeight() ? size * 2 : size);
            paint.setTextScaleX((item.isDoubleWidth() ? 2f : 1f) / (item.isDoubleHeight() ? 2f : 1f));
            paint.setFakeBoldText(item.isBold());
        }

        @Override
        public int measureText(Paint paint, PrintItem item, String text) {
            applyFont(paint, item);
            return (int) Math.ceil(paint.measureText(text));
        }

        @Override
        public int measureText(Paint paint, PrintItem item, char c) {
            return measureText(paint, item, String.valueOf(c));
        }

        @Override
        public int measureHeight(Paint paint, PrintItem item) {
            applyFont(paint, item);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            return Math.max((int) Math.ceil(metrics.descent - metrics.ascent), (int) paint.getTextSize());
        }

        private int left(PrintItem item, int width) {
            switch (item.getAlignment()) {
                case 1:
                    return PAPER_DOTS - width;
                case 2:
                    return (PAPER_DOTS - width) / 2;
                default:
                    return item.getLeftMargin();
            }
        }

        @Override
        public void draw(Bitmap bitmap, Canvas canvas, Paint paint, int top, PrintItem item) {
            if (item.getType() == 1) {
                Bitmap image = item.getImage();
                canvas.drawBitmap(image, left(item, image.getWidth()), top, paint);
                return;
            }
            int width = measureText(paint, item, item.getText());
            int height = measureHeight(paint, item);
            int x = left(item, width);
            if (item.isInverse()) {
                paint.setColor(Color.BLACK);
                canvas.drawRect(x, top, x + width, top + height, paint);
                paint.setColor(Color.WHITE);
            }
            canvas.drawText(item.getText(), x, top - paint.getFontMetrics().ascent, paint);
            paint.setColor(Color.BLACK);
        }
    }
}
