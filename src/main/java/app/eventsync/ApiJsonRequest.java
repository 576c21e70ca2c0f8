/*
 * Builds a GET JSON request whose headers carry fixed brand and channel values, the device
 * language and the terminal code held in AppContext.
 */
package app.eventsync;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.data.AppContext;
import app.sync.ActionCallback;

public final class ApiJsonRequest extends JsonObjectRequest {

    public ApiJsonRequest(String url, EventsErrorListener eventsErrorListener, ActionCallback actionCallback) {
        // EventsErrorListener sits in Volley's success-listener slot, so its onResponse gets the
        // JSON, and the ActionCallback gets network errors.
        super(0, url, null, eventsErrorListener, actionCallback);
    }

    @Override
    public final Map getHeaders() {
        HashMap hashMap = new HashMap();
        hashMap.put("brandId", "1001");
        hashMap.put("channelKey", "YOUR_CHANNEL_KEY");
        hashMap.put("language", Locale.getDefault().getLanguage());
        hashMap.put("terminal", AppContext.instance.terminalSecurityCode);
        return hashMap;
    }
}
