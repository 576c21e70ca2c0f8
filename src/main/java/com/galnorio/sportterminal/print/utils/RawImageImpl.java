/*
 * Exposes a wrapped Android bitmap through the CoffeeImage size and pixel methods, delegating each
 * call straight to the bitmap.
 */
package com.galnorio.sportterminal.print.utils;

import android.graphics.Bitmap;

import com.github.anastaciocintra.escpos.image.CoffeeImage;

/**
 * Adapts an Android Bitmap to escpos-coffee's CoffeeImage so raster code can read its pixels.
 */
public class RawImageImpl implements CoffeeImage {
    private Bitmap bitmap;
    public RawImageImpl(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getRGB(int x, int y) {
        return bitmap.getPixel(x, y);
    }

    /**
     * Copies the region into a new Bitmap and wraps it. The region must lie inside the source, or
     * createBitmap throws.
     */
    public CoffeeImage getSubimage(int x, int y, int width, int height) {
        return new RawImageImpl(Bitmap.createBitmap(bitmap, x, y, width, height));
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }
}
