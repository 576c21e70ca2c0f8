/*
 * Drives one sold sport ticket through its lifecycle against an in-process backend. sellTicket
 * starts the backend, records its URL in the default preferences, logs the cashier in and stakes
 * 10 on odd "1" at 2.10. The other checks then read the ticket back, settle its event, pay it out,
 * cancel it, cash it out or reprint it. Two checks also start MainActivity, on a fresh session,
 * before the sale. The last sold ticket, or a scanned barcode, must then open in the payout
 * dialog. Balances are read from the session's first user, which the backend's answers update.
 */
package com.galnorio.sportterminal.ui.payout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import com.galnorio.common.model.event.Event;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.MainActivity;
import com.galnorio.sportterminal.ui.payout.cashout.model.CashoutOffer;
import com.google.gson.Gson;
import com.google.zxing.client.android.Intents;

import app.data.AppContext;
import app.data.TerminalSession;
import network.CrashReportingSetup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;
import testing.Backend;

/** A sold sport ticket looked up, paid out after its event is settled, cancelled, cashed out and reprinted. */
@RunWith(RobolectricTestRunner.class)
public class TicketPayoutTest {
    private final Backend backend = new Backend();
    /**
     * One API singleton shared by all checks. Callbacks go to the Backend client, except where the
     * activity is passed in.
     */
    private final GSportsApiManager api = GSportsApiManager.getInstance();

    /**
     * The first user's balance in the current session. It assumes the login has filled the user
     * list.
     */
    private static double balance() {
        return TerminalSession.getInstance().users.getUsers().get(0).getData().getBalance();
    }

    /** The cashier, logged in on a fresh backend, sells 10 EUR on the first event's home win at 2.10. */
    private JSONObject sellTicket() throws Exception {
        // start returns the server's URL. The URL is written with commit(), synchronously, before
        // login, so code that reads this preference finds the started server.
        String server = Backend.start();
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).edit().putString(CrashReportingSetup.SERVER_URL, server).commit();
        assertEquals("ok", backend.logIn("cashier", "1234"));
        // A 10 stake at 2.10 pays 10 × 2.10 = 21, the payout later shown and asserted.
        return bet("1", "2.10");
    }

    /** 10 EUR on the first event's odd at its price. */
    private JSONObject bet(String odd, String price) throws Exception {
        // A minimal event, id 5001 with one bet type (310310), whose single odd has id "5001-"
        // plus the odd name and the given price.
        Event event = new Gson().fromJson("{id:5001,gn:'101',bts:[{id:310310,odds:[{id:'5001-" + odd + "',n:'" + odd + "',l:'',p:'" + price + "'}]}]}", Event.class);
        // The slip is a singleton map, so it is emptied first. Otherwise a second bet would also
        // carry the earlier selection.
        GSportEventsManager.getInstance().getBettingSlipEvents().clear();
        GSportEventsManager.getInstance().getBettingSlipEvents().put(new String[] {"5001", "310310", odd, "", price, "101", "0"}, event);
        // The stake is passed as the string "10". The sale's JSON answer, with id and barcode, is
        // what backend.await() returns.
        api.sendPlaceBetRequest("10", backend, null);
        return (JSONObject) backend.await();
    }

    /** The app started on a fresh session, as the launcher starts it. */
    private static MainActivity startApp() throws Exception {
        // Dropping the session instance makes the activity start on a new session, not one left by
        // another check.
        TerminalSession.instance = null;
        Application context = ApplicationProvider.getApplicationContext();
        // A fixed device id, and every permission the manifest requests granted, so the activity
        // starts without prompting.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1f3c9e7b2d4068");
        shadowOf(context).grantPermissions(context.getPackageManager()
                .getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The payout dialog's window once the app has shown it. */
    private static android.app.Dialog payoutDialog(MainActivity activity) throws Exception {
        DialogFragment payout = null;
        // Polls for up to 200 × 25 ms, about 5 s, for the fragment tagged "payout". If it never
        // appears, payout stays null and getDialog() throws.
        for (int i = 0; i < 200 && payout == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            payout = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("payout");
        }
        return payout.getDialog();
    }

    @Test
    public void lastTicketOpensPendingInThePayoutDialog() throws Exception {
        // The app starts before the sale, so the last-order request below finds the ticket sold
        // after launch.
        MainActivity activity = startApp();
        sellTicket();
        api.sendGetLastOrderRequest(activity);
        android.app.Dialog dialog = payoutDialog(activity);
        assertEquals("Sold - Pending", ((TextView) dialog.findViewById(R.id.payout_dialog_fragment_win_status_text)).getText().toString());
        // The possible payout of 10 × 2.10 = 21, shown with its currency code.
        assertEquals("EUR 21", ((TextView) dialog.findViewById(R.id.payout_dialog_fragment_payout_amount)).getText().toString());
        // Open within its cancel time: cancel instead of payout; sold, so it can be reprinted.
        assertTrue(dialog.findViewById(R.id.payout_cancel_button).isShown());
        assertFalse(dialog.findViewById(R.id.payout_validate_button).isShown());
        // The cancel button shows and validate does not while the ticket is open. Reprint is
        // offered because the ticket is sold.
        assertTrue(dialog.findViewById(R.id.payout_dialog_reprint_button).isShown());
    }

    /** The scan icon's barcode scanner: the barcode it reads opens that ticket in the payout dialog. */
    @Test
    public void scannedBarcodeOpensTheTicket() throws Exception {
        MainActivity activity = startApp();
        JSONObject ticket = sellTicket();
        // Starting a scan launches the scanner activity. The test answers it with the ticket's
        // barcode in a CODE_128 result, as the scanner would.
        activity.startScanningBarcode();
        Intent scanner = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intents.Scan.ACTION, scanner.getAction());
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent(Intents.Scan.ACTION)
                .putExtra(Intents.Scan.RESULT, ticket.getString("barcode")).putExtra(Intents.Scan.RESULT_FORMAT, "CODE_128"));
        // The dialog opened for the scanned barcode is labelled with the sold ticket's order
        // number.
        assertEquals("Bet slip: " + ticket.getString("orderNumber"),
                ((TextView) payoutDialog(activity).findViewById(R.id.payout_dialog_fragment_order_id)).getText().toString());
    }

    @Test
    public void settledWinnerIsPaidOnce() throws Exception {
        JSONObject ticket = sellTicket();
        api.getOrderRequest(backend, ticket.getString("barcode"));
        JSONObject pending = (JSONObject) backend.await();
        assertEquals(0, pending.getInt("winStatus"));
        // Before settlement the ticket is pending (winStatus 0) and cannot be paid out.
        assertFalse(pending.getBoolean("isPayoutPossibile"));

        // A second ticket on "X" at 3.25 on the same event. Settling 5001 at 2-1, a home win,
        // makes the first ticket win and this one lose.
        JSONObject draw = bet("X", "3.25");
        assertEquals("settled event 5001 2-1: 1 ticket(s) won, 1 lost", BackendServer.settle("5001", "2-1"));
        api.getOrderRequest(backend, draw.getString("barcode"));
        JSONObject lost = (JSONObject) backend.await();
        // The losing ticket reads winStatus 1 and the winning one reads 2, with a payout of 21.
        assertEquals(1, lost.getInt("winStatus"));
        assertFalse(lost.getBoolean("isPayoutPossibile"));
        api.getOrderRequest(backend, ticket.getString("barcode"));
        JSONObject won = (JSONObject) backend.await();
        assertEquals(2, won.getInt("winStatus"));
        assertEquals(21.0, won.getDouble("payout"), 0.0);
        assertTrue(won.getBoolean("isPayoutPossibile"));

        api.sendDoPayoutRequest(backend, ticket.getString("barcode"));
        assertTrue(backend.await() instanceof JSONObject);
        // 500 − 10 − 10 + 21 = 501. Two stakes went out for the two tickets and one payout came
        // back.
        assertEquals(501.0, balance(), 0.0);
        api.sendDoPayoutRequest(backend, ticket.getString("barcode"));
        // Paying the same barcode a second time is refused, and the refusal arrives as the
        // localized message.
        assertEquals(AppContext.instance.context.getString(R.string.order_can_not_payout), backend.await());
    }

    @Test
    public void openTicketIsCancelledWithItsStakeBack() throws Exception {
        JSONObject ticket = sellTicket();
        // The balance is 500 before the sale, so 10 less here.
        assertEquals(490.0, balance(), 0.0);
        api.sendCancelOrderRequest(backend, "Customer request", "1", ticket.getInt("id"));
        assertTrue(backend.await() instanceof JSONObject);
        // Cancelling returns the stake, back to 500, and the order's status then reads 6.
        assertEquals(500.0, balance(), 0.0);
        api.getOrderRequest(backend, ticket.getString("barcode"));
        assertEquals(6, ((JSONObject) backend.await()).getInt("status"));
        api.sendCancelOrderRequest(backend, "Customer request", "1", ticket.getInt("id"));
        // A second cancel of the same order is answered with an error string instead of a JSON
        // object.
        assertTrue(backend.await() instanceof String);
    }

    @Test
    public void cashoutOfferIsTakenOnce() throws Exception {
        JSONObject ticket = sellTicket();
        api.sendGetTurboCashout(backend, ticket.getLong("id"));
        JSONObject offer = ((JSONObject) backend.await()).getJSONArray("cashoutOffers").getJSONObject(0);
        // Unchanged odds: the stake less the rule's 5% fee.
        assertEquals(9.5, offer.getDouble("netPayout"), 0.0);
        // The offer is rebuilt from the fields of the backend's answer, so the request below sends
        // back the amounts the backend offered.
        CashoutOffer taken = new CashoutOffer(offer.getDouble("netPayout"), offer.getDouble("nakedPayout"), offer.getDouble("tax"), offer.getString("taxPercent"), 0, false);
        api.sendCashoutRequest(backend, taken, ticket.getLong("id"), 10);
        assertEquals(9.5, ((JSONObject) backend.await()).getDouble("cashout"), 0.0);
        // 490 after the sale plus 9.5 cashed out.
        assertEquals(499.5, balance(), 0.0);
        api.sendCashoutRequest(backend, taken, ticket.getLong("id"), 10);
        // A second cashout of the same ticket is answered with error code 1504, not a second
        // payment.
        assertEquals(1504, ((JSONObject) backend.await()).getInt("errorCode"));
    }

    @Test
    public void reprintGivesTheTicketANewBarcode() throws Exception {
        JSONObject ticket = sellTicket();
        api.sendReprintOrderRequest(backend, ticket.getLong("id"));
        // The reprint's answer spells the key "barCode", unlike "barcode" in the sale's answer.
        String barcode = ((JSONObject) backend.await()).getString("barCode");
        assertNotEquals(ticket.getString("barcode"), barcode);
        api.getOrderRequest(backend, barcode);
        // The new barcode leads to the same order id.
        assertEquals(ticket.getLong("id"), ((JSONObject) backend.await()).getLong("id"));
        api.getOrderRequest(backend, ticket.getString("barcode"));
        // The old barcode no longer finds the ticket and gets error code 203.
        assertEquals(203, ((JSONObject) backend.await()).getInt("errorCode"));
    }
}
