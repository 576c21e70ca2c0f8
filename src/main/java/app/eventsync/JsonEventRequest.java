/*
 * Volley GET request for event JSON that adds brand, channel, language and terminal headers to
 * each call. Responses go to the given sync task and failures go to the error listener.
 */
package app.eventsync;

import app.data.AppContext;
import app.sync.DataSyncTask;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class JsonEventRequest extends JsonObjectRequest {
    @Override
    public final Map getHeaders() {
        Map map = new HashMap();
        map.put("brandId", "1001");
        map.put("channelKey", "YOUR_CHANNEL_KEY");
        map.put("language", Locale.getDefault().getLanguage());
        // Read from the shared app context each time headers are built.
        map.put("terminal", AppContext.instance.terminalSecurityCode);
        return map;
    }

    public JsonEventRequest(String url, DataSyncTask listener, EventsErrorListener errorListener) {
        super(0, url, null, listener, errorListener);
    }
}
