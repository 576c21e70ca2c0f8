package network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.galnorio.common.model.event.Event;
import com.galnorio.common.user.User;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.GSportsApiManager.ApiRequestToken;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.google.gson.Gson;

import app.data.AppContext;
import app.data.TerminalSession;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** The slip's bet through placebets and executeOrder: a ticket for the stake, or the refusal of a changed odd. */
@RunWith(RobolectricTestRunner.class)
public class PlaceBetRequestTest {
    private final AtomicReference<Object> answer = new AtomicReference<>();
    private final GSportsApiManager.GSPortsApi_answerJson listener = new GSportsApiManager.GSPortsApi_answerJson() {
        public void answerReceived(ApiRequestToken token, JSONObject json) { answer.set(json); }
        public void answerFailed(ApiRequestToken token, Object obj) { answer.set(obj); }
    };

    private Object await() throws Exception {
        for (int i = 0; i < 400 && answer.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.getAndSet(null);
    }

    /** Puts the seeded event's home-win odd, at the given price, alone on the slip. */
    private static void slip(String price) {
        Event event = new Gson().fromJson("{id:5001,gn:'101',bts:[{id:310310,odds:[{id:'5001-1',n:'1',l:'',p:'" + price + "'}]}]}", Event.class);
        GSportEventsManager.getInstance().getBettingSlipEvents().clear();
        GSportEventsManager.getInstance().getBettingSlipEvents().put(new String[] {"5001", "310310", "1", "", price, "101", "0"}, event);
    }

    @Test
    public void aBetDebitsTheStakeAndAChangedOddIsRefused() throws Exception {
        Context context = AppContext.instance.context;
        NetworkStateService.initInstance(context);
        AppContext.instance.terminalSecurityCode = "TERMINAL-0001";
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(CrashReportingSetup.SERVER_URL, "http://127.0.0.1:" + BackendServer.start(0)).commit();
        GSportsApiManager api = GSportsApiManager.getInstance();
        api.sendLoginRequest("cashier", "1234", new GSportsApiManager.GSPortsApi_loginInterface() {
            public void loginSuccessful(ApiRequestToken token) { answer.set("ok"); }
            public void loginFailed(ApiRequestToken token, String error) { answer.set(error); }
            public void loginFailedChangePassword(ApiRequestToken token, String error) { answer.set(error); }
        });
        assertEquals("ok", await());

        slip("2.10");
        api.sendPlaceBetRequest("10", listener, null);
        JSONObject ticket = (JSONObject) await();
        assertEquals(21.0, ticket.getDouble("maxPayout"), 0.0);
        assertEquals(490.0, ((User) TerminalSession.getInstance().users.getUsers().get(0)).getData().getBalance(), 0.0);
        api.getOrderRequest(listener, ticket.getString("barcode"));
        assertEquals(ticket.getString("requestGuid"), ((JSONObject) await()).getString("requestGuid"));

        slip("2.00");
        api.sendPlaceBetRequest("10", listener, null);
        JSONObject refusal = (JSONObject) await();
        assertEquals(241, refusal.getInt("errorCode"));
        assertEquals("2.10", refusal.getJSONArray("additionalInfo").getJSONObject(0).getString("oddPrice"));
    }
}
