package render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;

import html.HtmlContent;
import loader.BitmapLoader;

/**
 * Stand-in for the HTML-to-bitmap library's renderer (a web renderer, which is not rebuilt here).
 * Instead of laying the page out in a WebView it draws the page's text, one line per text line,
 * black on white, on a bitmap as wide as the given width in dp, and hands it to the loader.
 */
public class HtmlBitmapRenderer {
    private final Context context;
    private final HtmlContent content;
    private final int widthDp;

    public HtmlBitmapRenderer(Context context, HtmlContent content, int widthDp, int measureDelay, int screenshotDelay,
                              boolean strictMode, String textZoom) {
        this.context = context;
        this.content = content;
        this.widthDp = widthDp;
    }

    public void load(BitmapLoader loader) {
        String[] lines = Html.fromHtml(content.html, Html.FROM_HTML_MODE_LEGACY).toString().trim().split("\n+");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(24);
        int lineHeight = 30;
        int width = Math.round(widthDp * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(width, lineHeight * lines.length + 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i].trim(), 0, lineHeight * (i + 1), paint);
        }
        loader.set(bitmap);
    }

    public void cleanup() {
    }
}
