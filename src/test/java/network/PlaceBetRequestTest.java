/*
 * Places a one-selection slip against a freshly started local backend after logging in, then
 * checks the ticket, the debited balance and a lookup of that ticket by barcode. A second slip at
 * a price the server no longer holds must be refused, and the refusal carries the server's current
 * price.
 */
package network;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.galnorio.common.model.event.Event;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.google.gson.Gson;

import app.data.AppContext;
import app.data.TerminalSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Backend;

/** The slip's bet through placebets and executeOrder: a ticket for the stake, or the refusal of a changed odd. */
@RunWith(RobolectricTestRunner.class)
public class PlaceBetRequestTest {
    private final Backend backend = new Backend();

    /** Puts the seeded event's home-win odd, at the given price, alone on the slip. */
    private static void slip(String price) {
        // Gson's lenient reading accepts the unquoted names and single quotes; the price goes into
        // both the event's odd and the slip key, so the two agree.
        Event event = new Gson().fromJson("{id:5001,gn:'101',bts:[{id:310310,odds:[{id:'5001-1',n:'1',l:'',p:'" + price + "'}]}]}", Event.class);
        GSportEventsManager.getInstance().getBettingSlipEvents().clear();
        GSportEventsManager.getInstance().getBettingSlipEvents().put(new String[] {"5001", "310310", "1", "", price, "101", "0"}, event);
    }

    @Test
    public void aBetDebitsTheStakeAndAChangedOddIsRefused() throws Exception {
        Context context = AppContext.instance.context;
        Backend.start();
        GSportsApiManager api = GSportsApiManager.getInstance();
        assertEquals("ok", backend.logIn("cashier", "1234"));

        slip("2.10");
        api.sendPlaceBetRequest("10", backend, null);
        JSONObject ticket = (JSONObject) backend.await();
        // 10 stake x 2.10 = 21.0.
        assertEquals(21.0, ticket.getDouble("maxPayout"), 0.0);
        // The first user's balance, read from the session, is 490 after the 10 stake went through.
        assertEquals(490.0, TerminalSession.getInstance().users.getUsers().get(0).getData().getBalance(), 0.0);
        api.getOrderRequest(backend, ticket.getString("barcode"));
        // Fetching by barcode must give back the same order, matched on its requestGuid.
        assertEquals(ticket.getString("requestGuid"), ((JSONObject) backend.await()).getString("requestGuid"));

        slip("2.00");
        api.sendPlaceBetRequest("10", backend, null);
        JSONObject refusal = (JSONObject) backend.await();
        // 241 is the refusal of the changed odd; its additionalInfo carries the server's price
        // 2.10, not the slip's 2.00.
        assertEquals(241, refusal.getInt("errorCode"));
        assertEquals("2.10", refusal.getJSONArray("additionalInfo").getJSONObject(0).getString("oddPrice"));
    }
}
