/*
 * Prints instant-win slips through DorvovanPrintListenableWorker, built by the application's
 * WorkManager factory, and checks the paper Ddi records. The session, branch and a stored answer
 * of two slips are set up first. With paper out the job ends at slip 0 and reports that index, the
 * total and the product type; with paper back, a run from index 1 prints one slip and a run from 0
 * prints both.
 */
package com.galnorio.sportterminal.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.PreferencesUtils;
import androidx.work.testing.TestListenableWorkerBuilder;

import com.galnorio.common.user.Users;
import com.galnorio.sportterminal.initialization.GSportApplication;
import com.galnorio.sportterminal.print.worker.printer.DorvovanPrintListenableWorker;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.obmelio.ddiinterface.Ddi;

import app.data.TerminalSession;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Instant-win slips through the device SDK's worker, as the application's WorkManager factory builds it, onto the driver's paper. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInstantWinPrintTest {
    /**
     * Slip template: the two %d fill the id and the end of the barcode, so (1, 1) and (2, 2) give
     * two slips that differ only there.
     */
    private static final String SLIP = "{\"id\":\"%d\",\"barCode\":\"590000%d\",\"gameName\":\"Lucky Stars\",\"expiryDate\":\"2027-01-12T10:00:00\","
            + "\"maxAmountToWin\":500,\"ticketPrice\":2,\"ticket\":{\"gameType\":1,\"lines\":[{\"winningNumber\":8,\"multiplier\":1,"
            + "\"gameNumbers\":[{\"number\":8,\"prize\":5},{\"number\":30,\"prize\":2}]}]}}";

    /**
     * Starts the worker with product type 27 and the given start index, polls up to 400 times at
     * 10 ms while idling the main looper, then waits at most five more seconds for the result,
     * throwing a timeout otherwise.
     */
    private static ListenableWorker.Result print(GSportApplication app, int startIndex) throws Exception {
        ListenableWorker worker = TestListenableWorkerBuilder.from(app, DorvovanPrintListenableWorker.class)
                .setWorkerFactory(app.getWorkManagerConfiguration().getWorkerFactory())
                .setInputData(new Data.Builder().putInt("product_type", 27).putInt("instant_win_start_index", startIndex).build())
                .build();
        ListenableFuture<ListenableWorker.Result> job = worker.startWork();
        for (int i = 0; i < 400 && !job.isDone(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return job.get(5, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void slipWithoutPaperEndsTheJobWithItsIndexAndTheRestartPrintsFromIt() throws Exception {
        GSportApplication app = ApplicationProvider.getApplicationContext();
        // The engine the application makes at its creation on a device-SDK model.
        Method engine = GSportApplication.class.getDeclaredMethod("getDorvovanPrinter");
        engine.setAccessible(true);
        engine.invoke(app);
        TerminalSession session = TerminalSession.getInstance();
        // One user, "cashier", whose currency is EUR, and a branch named "Central".
        session.users = new Gson().fromJson("{\"users\":[{\"data\":{\"userName\":\"cashier\",\"name\":\"Cashier One\",\"currency\":{\"name\":\"EUR\"}}}]}", Users.class);
        session.setBranchWithData(new JSONObject("{\"name\":\"Central\"}"));
        // The worker reads the slips from the data.orders array stored under api_response_obj.
        PreferencesUtils.putString(app, "api_response_obj", "{\"data\":{\"orders\":[" + String.format(SLIP, 1, 1) + "," + String.format(SLIP, 2, 2) + "]}}");
        Ddi.clearPaper();

        Ddi.setPaperOut(true);
        Data failed = print(app, 0).getOutputData();
        // The failed run names slip 0 as failed out of 2, with product type 27.
        assertEquals(0, failed.getInt("instant_win_failed_index", -1));
        assertEquals(2, failed.getInt("instant_win_total_tickets", -1));
        assertEquals(27, failed.getInt("print_type_output", -1));
        assertTrue(Ddi.paper().isEmpty());

        Ddi.setPaperOut(false);
        assertEquals(ListenableWorker.Result.success(new Data.Builder().putInt("print_type_output", 27).build()), print(app, 1));
        // Entries printed for the single slip from index 1, used as the size of one slip.
        int oneSlip = Ddi.paper().size();
        Ddi.clearPaper();
        print(app, 0);
        // Both slips share one layout, so a full run prints exactly twice one slip's entries.
        assertEquals(2 * oneSlip, Ddi.paper().size());
    }
}
