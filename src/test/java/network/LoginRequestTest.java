package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.GSportsApiManager.ApiRequestToken;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.services.NetworkStateService;

import app.data.AppContext;
import app.data.TerminalSession;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** The app's own login (LoginUser, then GetUsers) reaches the replacement server through server_url. */
@RunWith(RobolectricTestRunner.class)
public class LoginRequestTest {

    /** Sends the login through GSportsApiManager and waits for its listener: "ok" or the refusal text. */
    private static String login(String userName, String password) throws Exception {
        AtomicReference<String> outcome = new AtomicReference<>();
        GSportsApiManager.getInstance().sendLoginRequest(userName, password, new GSportsApiManager.GSPortsApi_loginInterface() {
            public void loginSuccessful(ApiRequestToken token) { outcome.set("ok"); }
            public void loginFailed(ApiRequestToken token, String error) { outcome.set(error); }
            public void loginFailedChangePassword(ApiRequestToken token, String error) { outcome.set(error); }
        });
        for (int i = 0; i < 400 && outcome.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome.get();
    }

    @Test
    public void loginGivesTheTokenAndRefusesAWrongPassword() throws Exception {
        Context context = AppContext.instance.context;
        NetworkStateService.initInstance(context);
        AppContext.instance.terminalSecurityCode = "TERMINAL-0001";
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(CrashReportingSetup.SERVER_URL, "http://127.0.0.1:" + BackendServer.start(0)).commit();

        assertEquals("ok", login("cashier", "1234"));
        assertNotNull(AppContext.instance.userToken);
        assertEquals("cashier", TerminalSession.getInstance().pendingUserName);

        assertEquals(context.getString(R.string.wrong_credentials), login("cashier", "4321"));
    }
}
