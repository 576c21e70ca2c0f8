/*
 * Logs in through the app's own login request against a freshly started local backend. A right
 * password gives a token and the pending user name, and a wrong one gives the app's
 * wrong-credentials text.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.galnorio.sportterminal.R;

import app.data.AppContext;
import app.data.TerminalSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Backend;

/** The app's own login (LoginUser, then GetUsers) reaches the replacement server through server_url. */
@RunWith(RobolectricTestRunner.class)
public class LoginRequestTest {

    private final Backend backend = new Backend();

    @Test
    public void loginGivesTheTokenAndRefusesAWrongPassword() throws Exception {
        Context context = AppContext.instance.context;
        Backend.start();

        assertEquals("ok", backend.logIn("cashier", "1234"));
        assertNotNull(AppContext.instance.userToken);
        assertEquals("cashier", TerminalSession.getInstance().pendingUserName);

        // The refusal arrives through loginFailed, so logIn hands back the message itself, which
        // is compared with the localized string resource.
        assertEquals(context.getString(R.string.wrong_credentials), backend.logIn("cashier", "4321"));
    }
}
