/*
 * Earns a next-bet bonus with a first ticket, loads it into the events manager, then places
 * further slips against it on a freshly started local backend. The rule on the earned ticket's
 * first order row is copied field by field into a NextBetBonus, so the client holds the server's
 * minimum selections, stake, total odd, product and odd per bet.
 */
package network;

import static org.junit.Assert.assertEquals;

import com.galnorio.common.model.event.Event;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.bet.NextBetBonus;
import com.galnorio.sportterminal.bet.NextBonusOrder;
import com.google.gson.Gson;

import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Backend;

/** A ticket's next-bet bonus claimed on the next slip: refused off its conditions, counted in the payout, used once. */
@RunWith(RobolectricTestRunner.class)
public class NextBetBonusTest {
    private final Backend backend = new Backend();
    private final GSportsApiManager api = GSportsApiManager.getInstance();

    /** The seeded events' home wins (event id, bet type, price, game number) on the slip, and the stake placed. */
    private Object bet(String stake, String... selections) throws Exception {
        // Cleared first, so each call places exactly the given selections and nothing left from an
        // earlier slip.
        GSportEventsManager.getInstance().getBettingSlipEvents().clear();
        for (String selection : selections) {
            // Each selection reads "event bettype price game", so "5001 310310 2.10 101" is event
            // 5001, bet type 310310, price 2.10 and game number 101.
            String[] s = selection.split(" ");
            Event event = new Gson().fromJson("{id:" + s[0] + ",gn:'" + s[3] + "',bts:[{id:" + s[1] + ",odds:[{id:'" + s[0] + "-1',n:'1',l:'',p:'" + s[2] + "'}]}]}", Event.class);
            GSportEventsManager.getInstance().getBettingSlipEvents().put(new String[] {s[0], s[1], "1", "", s[2], s[3], "0"}, event);
        }
        // A null authorization key is passed, and the answer comes back through the Backend
        // listener, where await idles the main looper until it arrives.
        api.sendPlaceBetRequest(stake, backend, null);
        return backend.await();
    }

    @Test
    public void bonusIsClaimedOnceOnASlipThatMeetsItsConditions() throws Exception {
        Backend.start();
        assertEquals("ok", backend.logIn("cashier", "1234"));
        // A 10 stake at 2.10 earns the bonus, found on the first order row of the ticket.
        JSONObject earned = ((JSONObject) bet("10", "5001 310310 2.10 101")).getJSONArray("orderRows").getJSONObject(0).getJSONObject("nextBetBonusOrder");
        assertEquals(1, earned.getInt("status"));
        JSONObject rule = earned.getJSONObject("nextBetBonus");
        // The expiry is set a minute ahead, so the order is still valid for the bets below.
        GSportEventsManager.getInstance().setNextBonusOrder(new NextBonusOrder(earned.getInt("bonus"), new Date(System.currentTimeMillis() + 60000),
                earned.getLong("id"), new NextBetBonus(rule.getInt("minSelection"), rule.getDouble("minStake"), rule.getDouble("minTotalOdd"),
                rule.getInt("product"), rule.getDouble("minOddPerBet")), 1));
        // The events manager is a shared singleton, so the bonus order is cleared in finally, even
        // when an assertion fails, to keep it out of later tests.
        try {
            // The bonus is for prematch bets: a live selection is refused.
            assertEquals(602, ((JSONObject) bet("5", "5001 310310 2.10 101", "5003 32311 1.55 103")).getInt("errorCode"));
            // (5 + 5 bonus) x 2.10 x 1.75
            assertEquals(36.75, ((JSONObject) bet("5", "5001 310310 2.10 101", "5002 310310 1.75 102")).getDouble("maxPayout"), 0.0);
            // The same qualifying slip a second time is refused with the same code, since the
            // bonus was spent on the bet above.
            assertEquals(602, ((JSONObject) bet("5", "5001 310310 2.10 101", "5002 310310 1.75 102")).getInt("errorCode"));
        } finally {
            GSportEventsManager.getInstance().setNextBonusOrder(null);
        }
    }
}
