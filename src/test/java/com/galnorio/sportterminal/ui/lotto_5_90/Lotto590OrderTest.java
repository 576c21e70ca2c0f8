package com.galnorio.sportterminal.ui.lotto_5_90;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.services.NetworkStateService;

import app.data.AppContext;
import network.CrashReportingSetup;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** Lotto 5/90: the game page the settings name places an order; the app fetches it by its request guid to print it. */
@RunWith(RobolectricTestRunner.class)
public class Lotto590OrderTest {
    private final AtomicReference<Object> answer = new AtomicReference<>();
    private final GSportsApiManager.GSPortsApi_answerJson listener = new GSportsApiManager.GSPortsApi_answerJson() {
        public void answerReceived(GSportsApiManager.ApiRequestToken token, JSONObject json) { answer.set(json); }
        public void answerFailed(GSportsApiManager.ApiRequestToken token, Object failure) { answer.set(failure); }
    };

    private Object await() throws Exception {
        for (int i = 0; i < 200 && answer.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.getAndSet(null);
    }

    private Object post(String url, JSONObject body) throws Exception {
        CrashReportingSetup.getRequestQueue(AppContext.instance.context).add(new JsonObjectRequest(Request.Method.POST, url, body, answer::set, answer::set));
        return await();
    }

    @Test
    public void orderPlacedOnTheGamePageIsFetchedByItsRequestGuidAsA590Ticket() throws Exception {
        Context app = AppContext.instance.context;
        NetworkStateService.initInstance(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(CrashReportingSetup.SERVER_URL, "http://127.0.0.1:" + BackendServer.start(0)).commit();
        String token = ((JSONObject) post("https://q.terminal-api.example/services/epapi/Authentication/LoginUser", new JSONObject()
                .put("terminalSecurityCode", "TERMINAL-0001").put("UserName", "cashier").put("password", "1234"))).getString("token");
        AppContext.instance.terminalSecurityCode = "TERMINAL-0001";
        AppContext.instance.userToken = token;

        GSportsApiManager.getInstance().sendGetSettings(listener);
        Uri page = Uri.parse(((JSONObject) await()).getJSONObject("settings").getJSONObject("lotto5_90").getString("launchUrl"));
        // What the page's script does: its order, under a request guid of its own, on the page's server.
        JSONObject line = new JSONObject().put("numbers", new JSONArray("[7,42]")).put("stake", 100);
        JSONObject placed = (JSONObject) post("http://" + page.getAuthority() + "/lotto590/PlaceBet", new JSONObject()
                .put("token", token).put("requestGuid", "5a90-0001").put("lines", new JSONArray().put(line)));
        assertTrue(placed.getBoolean("isSuccessfull"));

        // ... then Android.getOrderForPlaceBet("5a90-0001"), which has the activity fetch it for print type 28.
        GSportsApiManager.getInstance().sendGetOrderByRequestGuidRequest(listener, "5a90-0001", 28);
        JSONObject fetched = (JSONObject) await();
        assertEquals(28, fetched.getInt("printType"));
        JSONObject printedLine = fetched.getJSONObject("order").getJSONObject("numberGameTicket").getJSONArray("lines").getJSONObject(0);
        assertEquals("[7,42]", printedLine.getJSONArray("sli").toString());
        assertEquals("2 Sure", printedLine.getString("bn"));
    }
}
