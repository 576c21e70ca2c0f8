/*
 * GET JSON request for event pages that sends the same four headers as ApiJsonRequest;
 * EventResponseListener handles replies and EventErrorListener schedules retries.
 */
package app.eventsync;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.data.AppContext;

public final class EventRequest extends JsonObjectRequest {

    public EventRequest(String url, EventResponseListener eventResponseListener, EventErrorListener eventErrorListener) {
        // Here the listeners sit in Volley's usual order: response listener first, then error
        // listener.
        super(0, url, null, eventResponseListener, eventErrorListener);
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
