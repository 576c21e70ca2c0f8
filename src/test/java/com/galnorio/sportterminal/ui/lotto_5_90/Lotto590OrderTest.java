package com.galnorio.sportterminal.ui.lotto_5_90;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.galnorio.sportterminal.GSportsApiManager;

import app.data.AppContext;
import app.data.TerminalSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Backend;

/** Lotto 5/90: the game page the settings name places an order; the app fetches it by its request guid to print it. */
@RunWith(RobolectricTestRunner.class)
public class Lotto590OrderTest {
    private final Backend backend = new Backend();

    @Test
    public void orderPlacedOnTheGamePageIsFetchedByItsRequestGuidAsA590Ticket() throws Exception {
        Context app = AppContext.instance.context;
        Backend.start();
        assertEquals("ok", backend.logIn("cashier", "1234"));
        String token = AppContext.instance.userToken;

        GSportsApiManager.getInstance().sendGetSettings(backend);
        // Only the launch URL's authority (host and port) is kept; the order goes to that server,
        // as the page's own would.
        Uri page = Uri.parse(((JSONObject) backend.await()).getJSONObject("settings").getJSONObject("lotto5_90").getString("launchUrl"));
        // What the page's script does: its order, under a request guid of its own, on the page's server.
        JSONObject line = new JSONObject().put("numbers", new JSONArray("[7,42]")).put("stake", 100);
        // Posted straight to the page's server, with the app's token, so the app never sees the
        // order until it asks by guid.
        JSONObject placed = (JSONObject) backend.post("http://" + page.getAuthority() + "/lotto590/PlaceBet", new JSONObject()
                .put("token", token).put("requestGuid", "5a90-0001").put("lines", new JSONArray().put(line)));
        assertTrue(placed.getBoolean("isSuccessfull"));

        // ... then Android.getOrderForPlaceBet("5a90-0001"), which has the activity fetch it for print type 28.
        GSportsApiManager.getInstance().sendGetOrderByRequestGuidRequest(backend, "5a90-0001", 28);
        JSONObject fetched = (JSONObject) backend.await();
        assertEquals(28, fetched.getInt("printType"));
        JSONObject printedLine = fetched.getJSONObject("order").getJSONObject("numberGameTicket").getJSONArray("lines").getJSONObject(0);
        assertEquals("[7,42]", printedLine.getJSONArray("sli").toString());
        // A line of two numbers comes back named "2 Sure".
        assertEquals("2 Sure", printedLine.getString("bn"));
        // The answer's userInfo gives the session the balance less the stake at once.
        assertEquals(400.0, TerminalSession.getInstance().users.getUsers().get(0).getData().getBalance(), 0.0);
    }
}
