package com.galnorio.sportterminal.ui.instantWin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galnorio.common.model.instantWin.FastGame;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.R;

import app.data.AppContext;
import app.data.RealmProvider;
import app.data.TerminalSession;
import app.sync.InstantWinSyncManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Backend;

/** Instant win: the games the app stores from the backend, and tickets bought through GSportsApiManager. */
@RunWith(RobolectricTestRunner.class)
public class InstantWinBetTest {
    /**
     * Receives the answers of the calls below; await() returns the next one, a JSON object or a
     * message.
     */
    private final Backend backend = new Backend();

    @Test
    public void twoTicketsShowTheirWinsAndMoveTheBalanceByStakesAndWins() throws Exception {
        // No session user left by an earlier test: the answer's userInfo goes to none.
        TerminalSession.instance = null;
        Context app = AppContext.instance.context;
        Backend.start();
        backend.token("cashier", "1234");

        // The games as the instant-win screen fetches them into its Realm (the manager of this test's application).
        InstantWinSyncManager.instance = null;
        InstantWinSyncManager.init((android.app.Application) app);
        InstantWinSyncManager.instance.fetchInstantWinGames();
        // Waits until both games are stored, up to 200 rounds of 25 ms; with fewer, findFirst can
        // return null.
        for (int i = 0; i < 200 && RealmProvider.getInstance().getRealm().where(FastGame.class).findAll().size() < 2; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        FastGame game = RealmProvider.getInstance().getRealm().where(FastGame.class).equalTo("typeId", 1).findFirst();
        int price = game.getTicketPrice();

        // The stake is two tickets at the game's price: at a price of 3 the stake is 6 for 2
        // tickets.
        GSportsApiManager.getInstance().sendPlaceInstantWinBetRequest(backend, 2 * price, 2, game.getId());
        JSONObject placed = (JSONObject) backend.await();
        JSONArray tickets = placed.getJSONObject("data").getJSONArray("orders");
        assertEquals(2, tickets.length());
        // A ticket wins the prize under the number that matches its column's star, times the column's multiplier.
        double wins = 0;
        for (int t = 0; t < tickets.length(); t++) {
            JSONArray lines = tickets.getJSONObject(t).getJSONObject("ticket").getJSONArray("lines");
            for (int l = 0; l < lines.length(); l++) {
                JSONArray numbers = lines.getJSONObject(l).getJSONArray("gameNumbers");
                for (int n = 0; n < numbers.length(); n++) {
                    if (numbers.getJSONObject(n).getInt("number") == lines.getJSONObject(l).getInt("winningNumber")) {
                        wins += numbers.getJSONObject(n).getInt("prize") * lines.getJSONObject(l).getInt("multiplier");
                    }
                }
            }
        }
        // Balance 500 minus the stakes plus the wins: at a price of 3 and wins of 10, 500 - 6 + 10
        // = 504, exact since all are integers.
        assertEquals(500 - 2 * price + wins, placed.getJSONObject("userInfo").getDouble("balance"), 0.0);

        // A stake that isn't the tickets' price is refused with the app's message.
        GSportsApiManager.getInstance().sendPlaceInstantWinBetRequest(backend, 2 * price - 1, 2, game.getId());
        assertEquals(app.getString(R.string.invalid_stake_per_ticket), backend.await());
    }
}
