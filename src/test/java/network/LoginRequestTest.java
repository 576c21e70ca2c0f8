package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginRequestTest {
    private static final String LOGIN_URL = "https://q.terminal-api.example/services/epapi/Authentication/LoginUser";

    /** The LoginUser request as GSportsApiManager.sendLoginRequest builds it, sent through the queue. */
    private static JSONObject login(Context context, String userName, String password) throws Exception {
        JSONObject body = new JSONObject();
        body.put("terminalSecurityCode", "TERMINAL-0001");
        body.put("password", password);
        body.put("UserName", userName);
        AtomicReference<Object> answer = new AtomicReference<>();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, LOGIN_URL, body, answer::set, answer::set) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("brandId", "1001");
                headers.put("language", Locale.getDefault().getLanguage());
                headers.put("terminal", "TERMINAL-0001");
                headers.put("ChannelId", "3");
                return headers;
            }
        };
        CrashReportingSetup.getRequestQueue(context).add(request);
        for (int i = 0; i < 200 && answer.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (JSONObject) answer.get();
    }

    @Test
    public void loginThroughServerUrlGivesTokenAndRefusesWrongPassword() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        CrashReportingSetup holder = CrashReportingSetup.getInstance(context);
        assertEquals(LOGIN_URL, holder.rewriteUrl(LOGIN_URL));

        int port = BackendServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(CrashReportingSetup.SERVER_URL, "http://127.0.0.1:" + port).commit();

        JSONObject accepted = login(context, "cashier", "1234");
        assertTrue(accepted.getBoolean("isSuccessfull"));
        assertFalse(accepted.getString("token").isEmpty());

        JSONObject refused = login(context, "cashier", "4321");
        assertFalse(refused.getBoolean("isSuccessfull"));
        assertEquals(103, refused.getJSONObject("result").getInt("errorCode"));
    }
}
