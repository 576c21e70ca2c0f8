package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.obmelio.ddiinterface.Ddi;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Turns a list of PrintItems into 1-bit BMP buffers on a worker thread. Each buffer is followed by
 * the item's cut byte. The paper width is fixed at 384 pixels throughout.
 */
public class PrintRenderer {

  /**
   * The config of the rendered bitmaps
   */
  private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

  /**
   * The paint used to draw the items
   */
  private final Paint paint;

  private Handler handler;

  /**
   * The items to print
   */
  private List<PrintItem> items;

  /**
   * Pads the bitmap height to a multiple of 8 rows
   */
  private boolean alignHeight = false;

  private Typeface typeface;

  public PrintRenderer(List<PrintItem> items) {
    // The iterator taken in startConversion is still not synchronized, so the list must not change
    // while a conversion runs.
    this.items = Collections.synchronizedList(items);
    paint = new Paint();
    paint.setTypeface(Typeface.create("宋体", Typeface.NORMAL));
    paint.setColor(Color.BLACK);
    paint.setLinearText(true);
    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);
    paint.setDither(true);
    /*
    *Call the native function to test whether it is available
    */
    probeNativeSupport();
  }

  public static void stop(PrintRenderer printRenderer) { printRenderer.releaseHandler();}

  /**
   * The looper quits at once and drops any pending work. A stop that arrives after the conversion
   * has finished (the printer failed on the last buffer) finds no handler and does nothing.
   */
  private void releaseHandler(){
    if (handler == null) {
      return;
    }
    handler.removeMessages(0);
    handler.removeMessages(1);
    handler.removeMessages(2);
    handler.getLooper().quit();
    handler=null;
  }
  /**
   * The call is made with a null buffer only to see if the native method exists. Any failure
   * switches encodeBmp to padding the height to a multiple of 8 rows.
   */
  private void probeNativeSupport() {
    try {
      Ddi.ddi_thmprn_print_oneBitBMPImageByBuffer_adjustSpacing(null,0);
    } catch (Exception | UnsatisfiedLinkError | NoSuchMethodError e) {
      /**
       * the platform does not support the call, so the height is aligned instead
       */
      alignHeight = true;
    }
  }

  public static void finish(PrintRenderer printRenderer, Handler target) { printRenderer.finishHandler(target); }

  public static void sendItem(PrintRenderer printRenderer, PrintDrawer printDrawer, PrintItem item, Handler target) {
    printRenderer.sendEncoded(printDrawer, item, target);
  }

  public static void layout(PrintRenderer printRenderer, PrintItem priItem) {
    printRenderer.layoutItem(priItem);
  }

  public void setTypeface(Typeface typeface) {
    this.typeface = typeface;
    paint.setTypeface(typeface);
  }
  /**
   * Signals completion to the target and stops the conversion thread
   */
  private void finishHandler(Handler target) {
    // Message 1 with an encoded-free payload tells the target that all items are done. quitSafely
    // still lets messages that are already due run first.
    target.sendMessage(target.obtainMessage(1, 0, 0));
    handler.getLooper().quitSafely();
    handler = null;
  }

  public Handler getHandler() {
    return handler;
  }

  /**
   * Convert this RenderQueue to a Task Message by process
   */
  public void startConversion(Handler target) {
    // The worker thread handles these messages: 0 lays out the next item, 1 renders and sends one
    // line or image, 2 finishes, and 3 stops. Each layout re-queues 0 after its render tasks, so
    // the items are handled in list order.
    final Iterator<PrintItem> iterator = items.iterator();
    HandlerThread handlerThread = new HandlerThread("Printer_Convert");
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper()) {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 0:
            if (iterator.hasNext()) {
              layout(PrintRenderer.this, iterator.next());
            } else {
              this.sendEmptyMessage(2);
            }
            break;
          case 1:
            RenderTask task = RenderTask.class.cast(msg.obj);
            sendItem(PrintRenderer.this, task.drawer, task.item, target);
            break;
          case 2:
            finish(PrintRenderer.this, target);
            break;
          case 3:
            stop(PrintRenderer.this);
            break;
        }
        super.handleMessage(msg);
      }
    };
    handler.sendMessage(handler.obtainMessage(0));
  }

  /**
   * Coding printing queue
   *
   * @param printDrawer Printing scheme
   * @param item        Print information
   * @return The print queue byte[]
   */
  private byte[] encodeItem(PrintDrawer printDrawer, PrintItem item) {
    byte[] bmpBuffer = encodeBmp(renderBitmap(printDrawer, item));
    byte[] byteBuffer = new byte[bmpBuffer.length + 1];
    System.arraycopy(bmpBuffer, 0, byteBuffer, 0, bmpBuffer.length);
    byteBuffer[bmpBuffer.length] = item.getCutType();
    return byteBuffer;
  }

  private void sendEncoded(PrintDrawer printDrawer, PrintItem item, Handler target) {
    // The target gets message 0 carrying the encoded bytes, one message per line or image.
    target.sendMessage(target.obtainMessage(0, encodeItem(printDrawer, item)));
  }

  /**
   * This writes the value as little-endian in its low 32 bits, the same bytes writeUInt32 writes.
   * Negative values keep their two's-complement bits.
   */
  private static void writeInt32(ByteBuffer byteBuffer, long input) {
    byteBuffer.put((byte) (input & 255L));
    byteBuffer.put((byte) (input >> 8 & 255L));
    byteBuffer.put((byte) (input >> 16 & 255L));
    byteBuffer.put((byte) (input >> 24 & 255L));
  }

  /**
   * Splits the text into lines that fit the paper width and queues them for rendering
   *
   * @param item the item to lay out
   */
  private void layoutItem(PrintItem item) {
    // A text item wider than 384 minus the left margin is split at character boundaries into
    // several clones. Other items are queued whole. Types other than 0 and 1 are skipped.
    PrintDrawer printDrawer = DrawerFactory.createDrawer(item, typeface);
    if (item.getType() == 0) {

      int wR=printDrawer.measureText(paint,item, item.getText());
      int ml=item.getLeftMargin();
      if ((wR + ml) > 384) {
        char table[] = item.getText().toCharArray();
        int index = 0;
        int lastB = 0;
        int currentWidth = 0;
        for (; index < table.length; index++) {
          int r=printDrawer.measureText(paint, item, table[index]);
          currentWidth += r;
          // The character that overflows the line starts the next line, so currentWidth restarts
          // at its width. A single character wider than the line still becomes its own line.
          if (currentWidth > (384 - item.getLeftMargin())) {
            String sub = item.getText().substring(lastB, index);
            PrintItem newItem = (PrintItem) item.clone();
            newItem.setText(sub);
            // Only the split pieces before the last one have their font name cleared. The last
            // piece and unsplit items keep it.
            newItem.setFontName(null);
            Message msg = handler.obtainMessage(1, new RenderTask(printDrawer, newItem));
            handler.sendMessage(msg);
            lastB = index; // current letter is first in the next paragraph
            currentWidth = r;
          }
        }
        // If lastB is 0, no split happened even though the full measure was too wide, so the item
        // is queued unchanged.
        if (lastB != 0) {
          String sub = item.getText().substring(lastB, item.getText().length());
          PrintItem newItem = (PrintItem) item.clone();
          newItem.setText(sub);
          Message msg = handler.obtainMessage(1, new RenderTask(printDrawer, newItem));
          handler.sendMessage(msg);
        } else {
          Message msg = handler.obtainMessage(1, new RenderTask(printDrawer, item));
          handler.sendMessage(msg);
        }
      } else {
        Message msg = handler.obtainMessage(1, new RenderTask(printDrawer, item));
        handler.sendMessage(msg);
      }

    } else if (item.getType() == 1) {
      Message msg1 = handler.obtainMessage(1, new RenderTask(printDrawer, item));
      handler.sendMessage(msg1);
    }
    // Asking for the next item only after this item's render tasks keeps the output in order on
    // the single worker queue.
    handler.sendEmptyMessage(0);
  }

  /**
   * Draws the item onto a bitmap of the paper width
   *
   * @param printDrawer Printing scheme
   * @param item        Print information
   * @return the rendered bitmap
   */
  private Bitmap renderBitmap(PrintDrawer printDrawer, PrintItem item) {
    // For image items a Bitmap must be set, or this throws. Spacing adds blank white rows below
    // the content.
    int h = item.getType() == 0 ? printDrawer.measureHeight(paint, item) :  item.getImage().getHeight();
    Bitmap bmp = Bitmap.createBitmap(384, h + item.getSpacing(), bitmapConfig);
    Canvas canvas = new Canvas(bmp);
    canvas.drawColor(Color.WHITE);
    // The filter clears anti-aliasing and bitmap filtering on the canvas, even though the paint
    // sets them.
    canvas.setDrawFilter(new PaintFlagsDrawFilter
            (0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)
    );
    printDrawer.draw(bmp, canvas, paint, 0, item);
    return bmp;
  }

  /**
   * Encodes the bitmap as a 1-bit BMP.
   * When alignHeight is set, the height is padded to a multiple of 8 rows.
   */

  private byte[] encodeBmp(Bitmap bitmap) {
    int bitmapWidth = bitmap.getWidth();
    // For example, a height of 45 becomes (45+7)>>3<<3 = 48.
    int bitmapHeight = alignHeight ? (bitmap.getHeight() + 0x7 >> 3 << 3) : bitmap.getHeight();
    // bytes per row, padded to a multiple of 4
    int pixelByteSize = (bitmapWidth * 1 + 31 & -32) >> 3;
    int bmpBytes = pixelByteSize * bitmapHeight;

    /*
      * BMP header
      * Generate the header binary data struct bmp_header_t
      */
    final int FILE_HEADER_SIZE = 14;
    final int INFORMATION_HEADER_SIZE = 40;
    final String BM = "BM";

    // headers plus the two palette entries
    long dataOffset = (FILE_HEADER_SIZE + INFORMATION_HEADER_SIZE + 8);
    long bytesCount = bmpBytes + dataOffset;
    ByteBuffer byteBuffer = ByteBuffer.allocate((int) bytesCount);


    /**************The signature "BM": 2 bytes*******************/
    writeUInt16(byteBuffer, (int) BM.charAt(0) + ((int) BM.charAt(1) << 8));
    /****************End*****************/

    /**************The size of the file in bytes: 4 bytes*******************/
    writeUInt32(byteBuffer, bytesCount);
    /****************End*****************/

    /********************reserved field:2 bytes********************/
    writeUInt16(byteBuffer, 0);
    /****************End*****************/

    /********************reserved field:2 bytes********************/
    writeUInt16(byteBuffer, 0);
    /****************End*****************/

    /********************Offset of start of Bitmap Pixel data:4 bytes********************/
    writeUInt32(byteBuffer, dataOffset);
    /****************End*****************/

    /********************header size:4 bytes********************/
    writeUInt32(byteBuffer, INFORMATION_HEADER_SIZE);
    /****************End*****************/

    /********************bitmap width:4 bytes********************/
    writeInt32(byteBuffer, bitmapWidth);
    /****************End*****************/

    /********************bitmap height:4 bytes********************/
    writeInt32(byteBuffer, bitmapHeight);
    /****************End*****************/

    /********************color planes:2 bytes********************/
    //Always 1
    writeUInt16(byteBuffer, 1);
    /****************End*****************/

    /********************the bits number of an single pixel:2 bytes********************/
    writeUInt16(byteBuffer, 1);
    /****************End*****************/

    /********************the pixel format:4 bytes********************/
    writeUInt32(byteBuffer, 0);
    /****************End*****************/

    /********************bitmap's size :4 bytes********************/
    writeUInt32(byteBuffer, bmpBytes);
    /****************End*****************/

    /********************Horizontal resolution:4 bytes********************/
    writeInt32(byteBuffer, 0);

    /****************End********************/

    /********************Vertical resolution:4 bytes********************/
    writeInt32(byteBuffer, 0);
    /****************End*****************/

    /********************num of colors:4 bytes********************/
    writeUInt32(byteBuffer, 0);
    /****************End*****************/

    /********************important color num:4 bytes********************/
    writeUInt32(byteBuffer, 0);
    /****************End*****************/

    /********************Color*****************/

    writeInt32(byteBuffer, 0xFF000000L);
    writeInt32(byteBuffer, 0xFFFFFFFFL);
    /****************End*****************/

    /********************Alignment*****************/
    if (alignHeight) {
      // The padding rows are written first. BMP rows are stored bottom-up, so these appear as
      // white rows at the bottom of the image.
      byte[] bytes = new byte[(bitmapHeight - bitmap.getHeight()) * pixelByteSize];
      Arrays.fill(bytes, (byte) 0xFF);
      byteBuffer.put(bytes);
    }
    /****************End*****************/

    byte[] srcBytes = byteBuffer.array();
    int bb = byteBuffer.position();

    int i = 0;
    // j mirrors i so the top bitmap row lands last, in bottom-up BMP order. The index also adds bb
    // to skip past the headers and padding.
    int j = bitmap.getHeight() - 1;
    for (; i < bitmap.getHeight(); i++, j--) {
      int x = 0;
      int u = 0;
      while (x < (pixelByteSize << 3)) {
        if (x < bitmapWidth) {
          int pixel = bitmap.getPixel(x, i);
          int ra = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
          // A pixel is set to bit 1 (white) only when its average of red, green and blue is above
          // 180. Bits fill from the most significant end of each byte, and the row padding is
          // zero.
          boolean visible = (ra > 180);
          u = (u << 1) | ((visible) ? 1 : 0);
        } else {
          u = u << 1;
        }
        x++;
        if ((x % 8) == 0) {
          int index = (x >> 3) - 1 + (j * pixelByteSize) + bb;
          srcBytes[index] = (byte) u;
          u = 0;
        }
      }

    }
    return srcBytes;
  }

  private static void writeUInt16(ByteBuffer byteBuffer, int input) {
    byteBuffer.put((byte) (input & 255));
    byteBuffer.put((byte) (input >> 8 & 255));
  }

  private static void writeUInt32(ByteBuffer
    byteBuffer,
  long input
  )
  {
    byteBuffer.put((byte) (input & 255L));
    byteBuffer.put((byte) (input >> 8 & 255L));
    byteBuffer.put((byte) (input >> 16 & 255L));
    byteBuffer.put((byte) (input >> 24 & 255L));
  }

  public class RenderTask {
    public RenderTask(PrintDrawer printDrawer, PrintItem item) {
      this.drawer = printDrawer;
      this.item = item;
    }

    PrintDrawer drawer;
    PrintItem item;
  }

}
