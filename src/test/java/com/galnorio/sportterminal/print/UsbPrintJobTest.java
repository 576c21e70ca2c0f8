/*
 * Runs UsbThermalPrintWorker, as the application's WorkManager factory builds it, for three
 * product types and checks the text added to ThermalPrinter's paper. print() fills the session
 * with a user, pending user name, branch and terminal, stores the answer the worker prints from
 * under api_response_obj, and calls doWork on the test thread. It asserts a success carrying the
 * product type and returns only this job's text, which each test searches for the expected lines:
 * 23 a payout receipt, 20 a sport ticket, 28 a lotto ticket.
 */
package com.galnorio.sportterminal.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.PreferencesUtils;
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

/** Print jobs through the USB printer's worker, the bundled templates and the data mappers, onto the Telpo paper. */
@RunWith(RobolectricTestRunner.class)
public class UsbPrintJobTest {

    /** Runs the worker that the application's WorkManager factory builds, as the app enqueues it. */
    private static String print(int productType, String storedAnswer) throws Exception {
        GSportApplication app = ApplicationProvider.getApplicationContext();
        // Called, result unused, before the worker is built.
        app.getUsbThermalPrinter();
        TerminalSession session = TerminalSession.getInstance();
        session.users = new Gson().fromJson("{\"users\":[{\"data\":{\"userName\":\"cashier\",\"name\":\"Cashier One\",\"currency\":{\"name\":\"EUR\"}}}]}", Users.class);
        // Matches the userName of the single user above.
        session.pendingUserName = "cashier";
        session.setBranchWithData(new JSONObject("{\"name\":\"Central\"}"));
        session.setTerminalWithData(new JSONObject("{\"name\":\"TERMINAL-0001\"}"));
        PreferencesUtils.putString(app, "api_response_obj", storedAnswer);

        // Called first so WorkManagerImpl.getInstance below has an instance whose configuration
        // holds the factory.
        WorkManager.getInstance(app);
        ListenableWorker worker = TestWorkerBuilder.from(app, UsbThermalPrintWorker.class, Executors.newSingleThreadExecutor())
                .setWorkerFactory(WorkManagerImpl.getInstance(app).getConfiguration().getWorkerFactory())
                .setInputData(new Data.Builder().putInt("product_type", productType).build())
                .build();
        // The paper only grows, so the text before the job is cut off to keep this job's output.
        String before = ThermalPrinter.paper();
        // doWork runs synchronously here; the executor given to the builder is not used for this
        // call.
        ListenableWorker.Result result = ((UsbThermalPrintWorker) worker).doWork();
        assertEquals(ListenableWorker.Result.success(new Data.Builder().putInt("print_type_output", productType).build()), result);
        return ThermalPrinter.paper().substring(before.length());
    }

    @Test
    public void payoutReceiptIsPrintedFromTheStoredAnswerWithTheBundledTemplate() throws Exception {
        // The stored answer gives order ORD-77, payout 150.00 and amount 100, each printed after
        // the user's currency as "EUR 150.00" and "EUR 100".
        String printed = print(23, "{\"orderId\":\"ORD-77\",\"payout\":\"150.00\",\"amount\":\"100\"}");

        assertTrue(printed, printed.contains("PAYOUT RECEIPT"));
        assertTrue(printed, printed.contains("Central"));
        assertTrue(printed, printed.contains("ORD-77"));
        assertTrue(printed, printed.contains("EUR 150.00"));
        assertTrue(printed, printed.contains("EUR 100"));
    }

    @Test
    public void sportTicketPrintsTheEventLineWithItsTeamsAndDateApart() throws Exception {
        com.galnorio.sportterminal.GSportEventsManager.LastBet bet = com.galnorio.sportterminal.GSportEventsManager.getInstance().getLastBet();
        // Gson's fromJson reads this lenient form, with unquoted names and single quotes.
        com.galnorio.common.model.event.Event event = new Gson().fromJson("{id:5001,gn:'101',h:'Riverside FC',a:'Harbour United',sn:'Soccer',"
                + "bts:[{id:310310,n:'1X2',odds:[{id:'5001-1',n:'1',l:'',p:'2.10'}]}]}", com.galnorio.common.model.event.Event.class);
        event.setTime(new java.util.Date(1797170400000L));
        // The last bet is cleared and given this one event, stake 10, so the ticket has exactly
        // one event line.
        bet.m_lastBetOrderRows.clear();
        bet.m_lastBetOrderRows.add(event);
        bet.m_time = new java.util.Date();
        bet.m_stake = "10";
        bet.m_total_stake = "10";
        String printed = print(20, "{\"barcode\":\"4006381333931\",\"orderNumber\":\"100001\",\"creationTime\":\"2026-12-13T12:00:00\","
                + "\"expiryDate\":\"2027-01-12T12:00:00\",\"maxPayout\":21,\"orderProd\":1}");

        // Game number and home team, then "VS", away team and the formatted start time, each break
        // a newline.
        assertTrue(printed, printed.contains("101 Riverside FC VS\nHarbour United\n" + app.data.DateFormatter.format(event.getTime())));
        // (?s) lets . cross newlines, so the whole ticket matches if some line is "1X2: 1", one or
        // more spaces, then "2.10".
        assertTrue(printed, printed.matches("(?s).*\n1X2: 1 +2\\.10\n.*"));
    }

    @Test
    public void lotto590TicketPrintsEachLineWithItsBetNumbersOddsAndWinnings() throws Exception {
        // One line, "2 Sure" on 7 and 42 at odd 240; maxPayout 48000 is expected as "EUR 48,000"
        // with a grouping comma.
        String printed = print(28, "{\"id\":\"981\",\"barcode\":\"5901234\",\"amount\":200,\"maxPayout\":48000,"
                + "\"numberGameTicket\":{\"game\":{\"name\":\"Lotto 5/90\"},\"drawId\":12,\"lineNumber\":1,"
                + "\"lines\":[{\"cdt\":1765600000000,\"bn\":\"2 Sure\",\"sli\":[7,42],\"odd\":240,\"sa\":200,\"pl\":2}]}}");

        assertTrue(printed, printed.contains("#1 - 2 Sure: 7, 42"));
        assertTrue(printed, printed.contains("x240"));
        assertTrue(printed, printed.contains("EUR 48,000"));
        assertTrue(printed, printed.contains("981"));
    }
}
