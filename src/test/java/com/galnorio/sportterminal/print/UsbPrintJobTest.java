package com.galnorio.sportterminal.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.d0_2;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.testing.TestWorkerBuilder;

import com.galnorio.common.user.Users;
import com.galnorio.sportterminal.initialization.GSportApplication;
import com.galnorio.sportterminal.print.worker.printer.UsbThermalPrintWorker;
import com.google.gson.Gson;
import com.telpo.tps550.api.printer.ThermalPrinter;

import app.data.TerminalSession;

import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A payout receipt through the USB printer's worker, its template and data mapper, onto the Telpo paper. */
@RunWith(RobolectricTestRunner.class)
public class UsbPrintJobTest {

    @Test
    public void payoutReceiptIsPrintedFromTheStoredAnswerWithTheBundledTemplate() throws Exception {
        GSportApplication app = ApplicationProvider.getApplicationContext();
        app.getUsbThermalPrinter();
        TerminalSession session = TerminalSession.getInstance();
        session.users = new Gson().fromJson("{\"users\":[{\"data\":{\"userName\":\"cashier\",\"currency\":{\"name\":\"EUR\"}}}]}", Users.class);
        session.pendingUserName = "cashier";
        session.setBranchWithData(new JSONObject("{\"name\":\"Central\"}"));
        session.setTerminalWithData(new JSONObject("{\"name\":\"TERMINAL-0001\"}"));
        d0_2.n(app, "api_response_obj", "{\"orderId\":\"ORD-77\",\"payout\":\"150.00\",\"amount\":\"100\"}");

        WorkManager.getInstance(app);
        ListenableWorker worker = TestWorkerBuilder.from(app, UsbThermalPrintWorker.class, Executors.newSingleThreadExecutor())
                .setWorkerFactory(WorkManagerImpl.getInstance(app).getConfiguration().getWorkerFactory())
                .setInputData(new Data.Builder().putInt("product_type", 23).build())
                .build();
        String before = ThermalPrinter.paper();
        ListenableWorker.Result result = ((UsbThermalPrintWorker) worker).doWork();

        assertEquals(ListenableWorker.Result.success(new Data.Builder().putInt("print_type_output", 23).build()), result);
        String printed = ThermalPrinter.paper().substring(before.length());
        assertTrue(printed, printed.contains("PAYOUT RECEIPT"));
        assertTrue(printed, printed.contains("Central"));
        assertTrue(printed, printed.contains("ORD-77"));
        assertTrue(printed, printed.contains("EUR 150.00"));
        assertTrue(printed, printed.contains("EUR 100"));
    }
}
