package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Stand-in for the device SDK's drawing of one print item (the vendor's own type, not in the
 * tree): PrintRenderer measures a text item to split it into lines of the 384-dot paper, then has
 * each line or image drawn on a bitmap of the paper width.
 */
public interface PrintDrawer {
    int measureText(Paint paint, PrintItem item, String text);

    int measureText(Paint paint, PrintItem item, char c);

    int measureHeight(Paint paint, PrintItem item);

    void draw(Bitmap bitmap, Canvas canvas, Paint paint, int top, PrintItem item);
}
