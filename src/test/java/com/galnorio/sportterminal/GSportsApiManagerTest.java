/*
 * Sends two requests through GSportsApiManager with a Backend as listener and awaits each answer.
 * The settings request must bring initTake 20; after the security code is set to an unknown value,
 * the keep-alive answer is the app's inactive-terminal string.
 */
package com.galnorio.sportterminal;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.data.AppContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Backend;

/** Answers from the replacement server reach the JSON listener: accepted ones answerReceived, refused ones answerFailed. */
@RunWith(RobolectricTestRunner.class)
public class GSportsApiManagerTest {
    /**
     * Listener passed to each request; await returns the answer it received.
     */
    private final Backend backend = new Backend();

    @Test
    public void settingsArriveAndAnUnknownTerminalIsRefused() throws Exception {
        Context context = AppContext.instance.context;
        Backend.start();

        GSportsApiManager.getInstance().sendGetSettings(backend);
        assertEquals(20, ((JSONObject) backend.await()).getJSONObject("settings").getInt("initTake"));

        // Changes the shared AppContext, so the keep-alive is sent with a code the server refuses.
        AppContext.instance.terminalSecurityCode = "UNKNOWN";
        GSportsApiManager.getInstance().sendKeepAlivePostRequest(backend, false, null, "", null);
        assertEquals(context.getString(R.string.terminal_is_not_active), backend.await());
    }
}
