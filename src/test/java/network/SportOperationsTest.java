/*
 * Runs the sport operations that need the backend's part against a fresh local backend, logging in
 * before each test: placing at a price the operator moved, a stake held until its authorization is
 * granted or refused, loading orders by booking code, and a bet builder placed as one booked
 * selection. Slips are built by hand in the events manager's shared maps. Every answer, the
 * authorization manager's callbacks included, lands in the Backend listener's answer slot, where
 * await picks it up.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galnorio.common.model.event.Event;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.authorizations.AuthorizationManager;
import com.galnorio.sportterminal.ui.betBuilder.BetBuilderEventBooked;
import com.galnorio.sportterminal.ui.betBuilder.Selection;
import com.google.gson.Gson;

import app.data.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;
import testing.Backend;

/** The sport jobs that the operator's backend takes part in: odd changes, authorizations, booking codes, bet builder. */
@RunWith(RobolectricTestRunner.class)
public class SportOperationsTest {
    private final Backend backend = new Backend();
    private GSportsApiManager api;

    /**
     * The game number is the id less 4900, so 5001 gives "101"; each event has a home win at 2.10
     * and an Over 2.5 at 1.85.
     */
    private static Event event(long id) {
        return new Gson().fromJson("{id:" + id + ",gn:'" + (id - 4900) + "',h:'Home',a:'Away',bts:[{id:310310,odds:[{id:'" + id
                + "-1',n:'1',l:'',p:'2.10'}]},{id:310320,odds:[{id:'" + id + "-O',n:'Over',l:'2.5',p:'1.85'}]}]}", Event.class);
    }

    /** Puts an event's home-win odd, at the given price, alone on the slip. */
    private static void slip(long eventId, String price) {
        Event event = new Gson().fromJson("{id:" + eventId + ",gn:'1',bts:[{id:310310,odds:[{id:'" + eventId + "-1',n:'1',l:'',p:'" + price + "'}]}]}", Event.class);
        // The bet builder map is cleared too, so the slip holds only this plain selection.
        GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().clear();
        GSportEventsManager.getInstance().getBettingSlipEvents().clear();
        GSportEventsManager.getInstance().getBettingSlipEvents().put(new String[] {String.valueOf(eventId), "310310", "1", "", price, "1", "0"}, event);
    }

    /**
     * Each test gets a new backend on a free port and a logged-in cashier, so no test depends on
     * another's state.
     */
    @Before
    public void login() throws Exception {
        Backend.start();
        api = GSportsApiManager.getInstance();
        assertEquals("ok", backend.logIn("cashier", "1234"));
    }

    @Test
    public void anOddTheOperatorChangedIsRefusedAtItsOldPriceAndPlacedAtTheNewOne() throws Exception {
        // Moves the operator's price for odd 5002-1 and gives back a line describing the change.
        assertEquals("odd 5002-1: 1.75 -> 1.95", BackendServer.price("5002-1", "1.95"));
        slip(5002, "1.75");
        api.sendPlaceBetRequest("10", backend, null);
        JSONObject refusal = (JSONObject) backend.await();
        // The slip still says 1.75, so the bet is refused with the new price 1.95 in
        // additionalInfo.
        assertEquals(241, refusal.getInt("errorCode"));
        assertEquals("1.95", refusal.getJSONArray("additionalInfo").getJSONObject(0).getString("oddPrice"));

        slip(5002, "1.95");
        api.sendPlaceBetRequest("10", backend, null);
        // At the new price it goes through: 10 x 1.95 = 19.5.
        assertEquals(19.5, ((JSONObject) backend.await()).getDouble("maxPayout"), 0.0);
    }

    @Test
    public void aStakeOverTheThresholdIsPlacedOnceTheOperatorGrantsIt() throws Exception {
        AtomicReference<String> key = new AtomicReference<>();
        // The stake needs approval, so instead of a ticket the API hands an authorization key to
        // this listener.
        api.setGSportApiPlaceBetAuthorizationListener((authorizationKey, timeout) -> key.set(authorizationKey));
        AuthorizationManager authorizations = AuthorizationManager.getInstance();
        authorizations.setAuthorizationManagerListener(new AuthorizationManager.AuthorizationManagerInterface() {
            public void onAuthorizationApproved(String authorizationKey, Integer validUntil, boolean rowChangesIsEmpty) { backend.answer.set("approved"); }
            public void onAuthorizationDeclined() { backend.answer.set("declined"); }
            public void onGetAuthorizationByKeyError() { backend.answer.set("error"); }
            public void onPlaceBetAutomatically(String authorizationKey) { backend.answer.set("place " + authorizationKey); }
            public void onAuthorizationExpired() { backend.answer.set("expired"); }
        });
        slip(5001, "2.10");
        // Up to 400 idles of 25 ms wait for the key, since it only arrives once the main looper
        // runs the answer.
        api.sendPlaceBetRequest("250", backend, null);
        for (int i = 0; i < 400 && key.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        authorizations.startAuthorizationService(key.get(), 60000);
        authorizations.getAuthorizationByKey();
        // About half a second of idling gives a first poll time to answer; while the request is
        // undecided no callback sets the answer, so null reads as pending.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("pending", backend.answer.get() == null ? "pending" : backend.answer.get());
        // Once granted, the next poll calls onPlaceBetAutomatically, recorded as "place " and the
        // key.
        BackendServer.authorize("grant");
        authorizations.getAuthorizationByKey();
        assertEquals("place " + key.get(), backend.await());
        // Placing again with the key gets the ticket: 250 x 2.10 = 525.0.
        api.sendPlaceBetRequest("250", backend, key.get());
        assertEquals(525.0, ((JSONObject) backend.await()).getDouble("maxPayout"), 0.0);

        // Reset so the loop below waits for the key of the new request, not the old one.
        key.set(null);
        api.sendPlaceBetRequest("210", backend, null);
        for (int i = 0; i < 400 && key.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        authorizations.startAuthorizationService(key.get(), 60000);
        // With the request refused, the poll ends in onAuthorizationDeclined.
        BackendServer.authorize("refuse");
        authorizations.getAuthorizationByKey();
        assertEquals("declined", backend.await());
    }

    @Test
    public void bookingCodesLoadTheirSlipsAndAnUnknownOneIsNotFound() throws Exception {
        api.sendGetOrderByBookingCodeRequest(backend, "B1001");
        JSONObject sport = ((JSONObject) backend.await()).getJSONObject("order");
        // B1001 loads a sport order whose first row holds two bets.
        assertEquals(2, sport.getJSONArray("orderRows").getJSONObject(0).getJSONArray("bets").length());
        api.sendGetOrderByBookingCodeRequest(backend, "B1003");
        assertEquals(9001, ((JSONObject) backend.await()).getJSONObject("order").getLong("poolGameId"));
        // Lotto codes go through their own request and give a lottery type, not an order.
        api.sendGetBookBetLottoRequest(backend, "L1004");
        assertEquals(21, ((JSONObject) backend.await()).getLong("lotteryTypeId"));
        api.sendGetOrderByBookingCodeRequest(backend, "B9999");
        // The Backend listener turns a received answer into JSON or "received", so this text
        // reaches it as a failure.
        assertEquals(AppContext.instance.context.getString(R.string.order_not_found), backend.await());
    }

    @Test
    public void aBetBuilderSelectionIsPlacedAtItsCalculatedOdds() throws Exception {
        GSportEventsManager.getInstance().getBettingSlipEvents().clear();
        GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().clear();
        // The plain slip is cleared, and event 5001 is booked with the home win and Over 2.5 at a
        // combined 3.5.
        GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().put(5001L, new BetBuilderEventBooked(85001, 3.5, event(5001),
                new ArrayList<>(Arrays.asList(new Selection(310310L, "1X2", 1, "5001-1", "", 2.10), new Selection(310320L, "Over/Under", 2, "5001-O", "2.5", 1.85)))));
        api.sendPlaceBetRequest("10", backend, null);
        JSONObject ticket = (JSONObject) backend.await();
        assertNotNull(ticket.getString("barcode"));
        // The booked odds count, not the product of the selections: 10 x 3.5 = 35.0, where 2.10 x
        // 1.85 would give 38.85.
        assertEquals(35.0, ticket.getDouble("maxPayout"), 0.0);
        // Cleared so the shared bet builder map does not carry this booking into later tests.
        GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().clear();
    }
}
