/*
 * Sends a POST with the given JSON body to the retail fast games endpoint, with
 * FastGameSyncListener handling replies and ActionCallback handling Volley errors.
 */
package app.sync;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import app.data.AppContext;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON volley request for retail fast games
 */

public final class RetailFastGamesRequest extends JsonObjectRequest {

    public RetailFastGamesRequest(JSONObject requestJson, FastGameSyncListener listener, ActionCallback errListener) {
        super(Request.Method.POST, "https://api.example/services/epapi/api/FastGames/GetRetailFastGames", requestJson, (Response.Listener)listener, errListener);
    }

    /**
     * The headers are built anew on each call, so the token and terminal code are read from
     * AppContext when Volley asks for them. Language is the default locale's language code, such
     * as "en".
     */
    @Override
    public final Map getHeaders() {
        //setup custom headers
        Map<String, String> headers = new HashMap<>();
        headers.put("brandId", "1001");
        headers.put("token", AppContext.instance.userToken);
        headers.put("terminal", AppContext.instance.terminalSecurityCode);
        headers.put("language", Locale.getDefault().getLanguage());
        return headers;
    }
}
