/*
 * Sells a jackpot slip against the test backend and checks what it is stored as. The pool load
 * fills the current game, one odd is picked on every event and a second odd is added on the first,
 * giving two lines. The sale is read back by its barcode. A second pick of an already chosen odd
 * removes it, leaving one event without a pick, and the next sale is refused. Each step relies on
 * state in the singleton managers that the step before left there.
 */
package com.galnorio.sportterminal.ui.jackpot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galnorio.common.model.pool.PoolEvent;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.R;

import app.data.AppContext;
import app.data.TerminalSession;
import config.BettingConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Backend;

/** A jackpot slip as the detail screen fills it: the game the pool load stored, a pick per event, PlacePoolBet. */
@RunWith(RobolectricTestRunner.class)
public class JackpotPlaceBetTest {
    /**
     * The client for the in-process backend. The backend is started and logged into on each run
     * before any request is sent.
     */
    private final Backend backend = new Backend();

    @Test
    public void theCombinationsOfThePicksAreSoldAndAnEventWithoutPickIsRefused() throws Exception {
        Context context = AppContext.instance.context;
        Backend.start();
        GSportsApiManager api = GSportsApiManager.getInstance();
        // Every later request depends on this session, so a failed login fails the test here
        // rather than in a request.
        assertEquals("ok", backend.logIn("cashier", "1234"));

        // The list's row hands on the game's id; the game comes from the pool Realm that the load fills.
        BettingConfig.instance.reset();
        // The flag is cleared, and the config reset, before the update is restarted. The update is
        // what fills the pool Realm.
        AppContext.instance.poolSyncRunning = false;
        BettingConfig.instance.restartUpdate();
        // Polls for up to 400 × 25 ms, about 10 s, for game 9001 to become selectable. Each pass
        // idles the main looper so that posted callbacks run. If the game never appears, the loop
        // ends quietly and the slip steps below fail.
        for (int i = 0; i < 400 && !GSportJackpotManager.getInstance().poolGameSelection(9001L); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        GSportJackpotManager jackpot = GSportJackpotManager.getInstance();
        // Starts from an empty slip, so picks left in the singleton by an earlier test cannot add
        // lines.
        jackpot.clearSelectedJackpotOdds();
        PoolEvent first = null, last = null;
        // The first odd of every event goes on the slip. The first and last events are kept for
        // the steps that follow.
        for (PoolEvent event : BettingConfig.instance.currentGame.getEvents()) {
            jackpot.updateJackpotBettingSlip(event, event.getOdds().get(0));
            if (first == null) first = event;
            last = event;
        }
        // A second odd on the first event means that event has two picks and every other event has
        // one. That gives 2 × 1 × … × 1 = 2 lines.
        jackpot.updateJackpotBettingSlip(first, first.getOdds().get(1));
        assertEquals(2, jackpot.getNumberOfLine(false));

        api.sendPlacePoolBetRequest(backend);
        JSONObject ticket = (JSONObject) backend.await();
        // The balance drops by 2.0, the same amount the order reports. The session is updated from
        // the sale's answer.
        assertEquals(498.0, TerminalSession.getInstance().users.getUsers().get(0).getData().getBalance(), 0.0);
        api.getOrderRequest(backend, ticket.getString("barcode"));
        JSONObject order = (JSONObject) backend.await();
        assertEquals(4, order.getInt("orderProd"));
        // There is one order row per combination, and the order carries the product code 4.
        assertEquals(2, order.getJSONArray("orderRows").length());
        assertEquals(2.0, order.getDouble("amount"), 0.0);

        // A second pick of the same odd takes it off the slip.
        jackpot.updateJackpotBettingSlip(last, last.getOdds().get(0));
        // With the last event's only pick removed, that event has no pick at all. The backend's
        // refusal reaches the callback as the localized validation message rather than a JSON
        // ticket.
        api.sendPlacePoolBetRequest(backend);
        assertEquals(context.getString(R.string.order_validation_error), backend.await());
        // The slip now counts no lines, because one event has no pick left.
        assertTrue(jackpot.getNumberOfLine(false) == 0);
    }
}
