package com.galnorio.sportterminal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.galnorio.sportterminal.GSportsApiManager.ApiRequestToken;
import com.galnorio.sportterminal.services.NetworkStateService;

import app.data.AppContext;
import network.CrashReportingSetup;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** Answers from the replacement server reach the JSON listener: accepted ones answerReceived, refused ones answerFailed. */
@RunWith(RobolectricTestRunner.class)
public class GSportsApiManagerTest {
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

    @Test
    public void settingsArriveAndAnUnknownTerminalIsRefused() throws Exception {
        Context context = AppContext.instance.context;
        NetworkStateService.initInstance(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(CrashReportingSetup.SERVER_URL, "http://127.0.0.1:" + BackendServer.start(0)).commit();

        GSportsApiManager.getInstance().sendGetSettings(listener);
        assertEquals(20, ((JSONObject) await()).getJSONObject("settings").getInt("initTake"));

        AppContext.instance.terminalSecurityCode = "UNKNOWN";
        GSportsApiManager.getInstance().sendKeepAlivePostRequest(listener, false, null, "", null);
        assertEquals(context.getString(R.string.terminal_is_not_active), await());
    }
}
