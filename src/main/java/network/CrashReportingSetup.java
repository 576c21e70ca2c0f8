package network;

import android.content.Context;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import app.data.AppContext;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the app's one Volley request queue (the callers name it CrashReportingSetup; the ACRA
 * setup is reporting.CrashReportingSetup). The queue's HurlStack sends every request to the
 * server named by the setting "server_url" when it is set: its scheme, host and port replace
 * those of the request URL, and the path and query stay. Unset, URLs are sent unchanged.
 */
public class CrashReportingSetup implements HurlStack.UrlRewriter {
    public static final String SERVER_URL = "server_url";

    private static CrashReportingSetup instance;

    private final Context context;
    private RequestQueue requestQueue;

    private CrashReportingSetup(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CrashReportingSetup getInstance(Context context) {
        // A new application (each Robolectric test starts one) gets a queue of its own.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CrashReportingSetup(context);
        }
        return instance;
    }

    public static RequestQueue getRequestQueue(Context context) {
        return getInstance(context).getRequestQueue();
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Made on first use. The method is synchronized, so two threads can't each make a
            // queue.
            requestQueue = Volley.newRequestQueue(context, new HurlStack(this, new TlsSocketFactory()));
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    /** Queues a JSON POST with the terminal's headers (brand, channel, language, terminal, token). */
    public void postWithTerminalHeaders(String url, JSONObject body, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        addToRequestQueue(new JsonObjectRequest(Request.Method.POST, url, body, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Fixed values, the same on every request.
                headers.put("brandId", "1001");
                headers.put("ChannelId", "3");
                headers.put("language", Locale.getDefault().getLanguage());
                headers.put("terminal", AppContext.instance.terminalSecurityCode);
                // The token header is left out when there is no user token.
                if (AppContext.instance.userToken != null) {
                    headers.put("token", AppContext.instance.userToken);
                }
                return headers;
            }
        });
    }

    @Override
    public String rewriteUrl(String originalUrl) {
        // Read on every request, so a changed setting applies to the next request without a new
        // queue.
        String serverUrl = PreferenceManager.getDefaultSharedPreferences(context).getString(SERVER_URL, null);
        if (serverUrl == null || serverUrl.isEmpty()) {
            return originalUrl;
        }
        int hostStart = originalUrl.indexOf("://") + 3;
        int pathStart = originalUrl.indexOf('/', hostStart);
        return serverUrl + (pathStart < 0 ? "" : originalUrl.substring(pathStart));
    }
}
