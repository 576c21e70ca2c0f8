package com.galnorio.sportterminal.ui.payout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import com.galnorio.common.model.event.Event;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.MainActivity;
import com.google.gson.Gson;
import com.google.zxing.client.android.Intents;

import app.data.TerminalSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Backend;

/** The scan icon's barcode scanner: the barcode it reads opens that ticket in the payout dialog. */
@RunWith(RobolectricTestRunner.class)
public class TicketScanTest {
    @Test
    public void scannedBarcodeOpensTheTicket() throws Exception {
        TerminalSession.instance = null;
        Application context = ApplicationProvider.getApplicationContext();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1f3c9e7b2d4068");
        shadowOf(context).grantPermissions(context.getPackageManager()
                .getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend backend = new Backend();
        Backend.start();
        assertEquals("ok", backend.logIn("cashier", "1234"));
        Event event = new Gson().fromJson("{id:5001,gn:'101',bts:[{id:310310,odds:[{id:'5001-1',n:'1',l:'',p:'2.10'}]}]}", Event.class);
        GSportEventsManager.getInstance().getBettingSlipEvents().clear();
        GSportEventsManager.getInstance().getBettingSlipEvents().put(new String[] {"5001", "310310", "1", "", "2.10", "101", "0"}, event);
        GSportsApiManager.getInstance().sendPlaceBetRequest("10", backend, null);
        JSONObject ticket = (JSONObject) backend.await();

        activity.startScanningBarcode();
        Intent scanner = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intents.Scan.ACTION, scanner.getAction());
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent(Intents.Scan.ACTION)
                .putExtra(Intents.Scan.RESULT, ticket.getString("barcode")).putExtra(Intents.Scan.RESULT_FORMAT, "CODE_128"));
        DialogFragment payout = null;
        for (int i = 0; i < 200 && payout == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            payout = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("payout");
        }
        assertEquals("Bet slip: " + ticket.getString("orderNumber"),
                ((TextView) payout.getDialog().findViewById(R.id.payout_dialog_fragment_order_id)).getText().toString());
    }
}
