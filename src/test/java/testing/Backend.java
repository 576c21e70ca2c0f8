package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.GSportsApiManager.ApiRequestToken;
import com.galnorio.sportterminal.services.NetworkStateService;

import app.data.AppContext;
import network.CrashReportingSetup;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import server.BackendServer;

/** The backend stand-in behind server_url, and a listener that waits on the main looper for what it answers. */
public class Backend implements GSportsApiManager.GSPortsApi_answerJson {
    /** What reached the listener: the answer's JSON ("received" if it had none), or the failure. */
    public final AtomicReference<Object> answer = new AtomicReference<>();

    /**
     * A null answer is stored as "received", because null in answer means nothing has arrived yet.
     */
    public void answerReceived(ApiRequestToken token, JSONObject json) { answer.set(json == null ? "received" : json); }
    /**
     * A failure is stored as it is, so await can give a String or an error object rather than
     * JSON.
     */
    public void answerFailed(ApiRequestToken token, Object failure) { answer.set(failure); }

    /** Idles the main looper until an answer is there (10 s at most) and takes it. */
    public Object await() throws InterruptedException {
        // Volley delivers its answers on the main looper, which Robolectric runs only when it is
        // idled. 400 rounds of 25 ms wait 10 s at most.
        for (int i = 0; i < 400 && answer.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The answer is cleared as it is taken, so the next await doesn't return it again. A
        // timeout gives null.
        return answer.getAndSet(null);
    }

    /** Starts a fresh stand-in and points the app at it; gives its url. */
    public static String start() throws Exception {
        return serve(BackendServer.start(0));
    }

    /** Points the app's server_url (and its network state) at the stand-in on that port; gives the url. */
    public static String serve(int port) {
        NetworkStateService.initInstance(AppContext.instance.context);
        String url = "http://127.0.0.1:" + port;
        // commit writes at once, so a request built right after this reads the new url.
        PreferenceManager.getDefaultSharedPreferences(AppContext.instance.context).edit().putString(CrashReportingSetup.SERVER_URL, url).commit();
        return url;
    }

    /** The terminal's login through sendLoginRequest: "ok", or the refusal text. */
    public Object logIn(String userName, String password) throws InterruptedException {
        AppContext.instance.terminalSecurityCode = "TERMINAL-0001";
        // A refusal that asks for a new password gives its text the same way as any other refusal.
        GSportsApiManager.getInstance().sendLoginRequest(userName, password, new GSportsApiManager.GSPortsApi_loginInterface() {
            public void loginSuccessful(ApiRequestToken token) { answer.set("ok"); }
            public void loginFailed(ApiRequestToken token, String error) { answer.set(error); }
            public void loginFailedChangePassword(ApiRequestToken token, String error) { answer.set(error); }
        });
        return await();
    }

    /** Posts the body to the url through the app's request queue and waits for the answer or the error. */
    public Object post(String url, JSONObject body) throws InterruptedException {
        // Both the response listener and the error listener write answer, so the caller gets
        // either a JSONObject or a Volley error.
        CrashReportingSetup.getRequestQueue(AppContext.instance.context).add(new JsonObjectRequest(Request.Method.POST, url, body, answer::set, answer::set));
        return await();
    }

    /** LoginUser posted as is, its token kept as the session's, with the terminal's code; gives the token. */
    public String token(String userName, String password) throws Exception {
        JSONObject login = new JSONObject().put("terminalSecurityCode", "TERMINAL-0001").put("UserName", userName).put("password", password);
        String token = ((JSONObject) post("https://q.terminal-api.example/services/epapi/Authentication/LoginUser", login)).getString("token");
        AppContext.instance.terminalSecurityCode = "TERMINAL-0001";
        AppContext.instance.userToken = token;
        return token;
    }
}
