package loader;

import android.graphics.Bitmap;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the HTML-to-bitmap library's result holder: call() waits until the renderer hands
 * over the bitmap of the page.
 */
public class BitmapLoader implements Callable<Bitmap> {
    private final CountDownLatch done = new CountDownLatch(1);
    private Bitmap bitmap;

    public void set(Bitmap bitmap) {
        this.bitmap = bitmap;
        done.countDown();
    }

    @Override
    public Bitmap call() throws InterruptedException {
        done.await();
        return bitmap;
    }
}
