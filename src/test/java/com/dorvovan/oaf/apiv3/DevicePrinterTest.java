/*
 * Runs print jobs through the Printer of APIProxy's device engine and checks what Ddi records as
 * paper. setUp clears the paper-out flag and the recorded paper before each test, and print()
 * starts a job and blocks on a latch until the callback hands back its result code. One test
 * prints text and a scaled image; the other covers an empty job and a missing roll.
 */
package com.dorvovan.oaf.apiv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import androidx.test.core.app.ApplicationProvider;

import com.dorvovan.oaf.apiv3.device.printer.AlignEnum;
import com.dorvovan.oaf.apiv3.device.printer.Printer;
import com.obmelio.ddiinterface.Ddi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A print job through the device SDK's engine and printer down to the driver's paper. */
@RunWith(RobolectricTestRunner.class)
public class DevicePrinterTest {
    private Printer printer;

    @Before
    public void setUp() {
        Ddi.setPaperOut(false);
        Ddi.clearPaper();
        printer = APIProxy.getDeviceEngine(ApplicationProvider.getApplicationContext()).getPrinter();
    }

    private int print() throws InterruptedException {
        // Starts at 1 so a callback that never writes would not pass as 0; the array lets the
        // lambda store the code.
        int[] result = {1};
        CountDownLatch done = new CountDownLatch(1);
        // startPrint's own return must be 0; the job's result arrives later through the callback.
        assertEquals(0, printer.startPrint(true, ret -> {
            result[0] = ret;
            done.countDown();
        }));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void printsEachLineAndImageThenFeedsForTheCut() throws Exception {
        assertEquals(0, printer.getStatus());
        assertEquals(0, printer.initPrinter());
        assertEquals(0, printer.appendPrnStr("TOTAL\n150.00", 24, AlignEnum.LEFT, true));
        assertEquals(0, printer.appendImage(Bitmap.createBitmap(768, 40, Bitmap.Config.ARGB_8888), AlignEnum.RIGHT));

        assertEquals(0, print());

        List<Ddi.Printed> paper = Ddi.paper();
        // Two text lines from the "\n", then the image, then one final entry.
        assertEquals(4, paper.size());
        // the image is scaled down to the 384-dot paper (20 rows) and followed by 2 rows of spacing
        assertEquals(22, paper.get(2).dots.length);
        // The last entry, 140 rows, is the feed the test name calls the cut.
        assertEquals(140, paper.get(3).dots.length);
    }

    @Test
    public void reportsNoPaperAndRefusesAnEmptyJob() throws Exception {
        assertEquals(0, printer.initPrinter());
        // With nothing appended the job is refused at once with -1001, so the callback is never
        // awaited.
        assertEquals(-1001, printer.startPrint(true, ret -> { }));

        Ddi.setPaperOut(true);
        assertEquals(-1005, printer.getStatus());
        printer.appendPrnStr("TOTAL", 24, AlignEnum.LEFT, false);
        // With no paper the job reports -1005, the same code as getStatus, and nothing is
        // recorded.
        assertEquals(-1005, print());
        assertTrue(Ddi.paper().isEmpty());
    }
}
