/*
 * Multi-purpose callback whose behaviour depends on kind and on three untyped slots. As a Realm
 * transaction it treats the slots as manager, JSON reply and list and applies event updates. As a
 * Volley listener it forwards to static handlers on the API manager class. Callers must fill the
 * slots with the types the chosen path casts to.
 */
package app.eventsync;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnorio.sportterminal.GSportsApiManager;

import io.realm.Realm;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.AppContext;

public final class SyncTask implements Realm.Transaction, Response.Listener, Response.ErrorListener {

    public SyncTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void execute(Realm realm) {
        EventSyncManager eventSyncManager = (EventSyncManager) this.first;
        JSONObject json = (JSONObject) this.second;
        List list = (List) this.third;
        // For a stopped manager the transaction does nothing.
        if (!eventSyncManager.stopped) {
            try {
                // Updates are applied before lts is read. A reply missing lts keeps its updates,
                // lastCheckTime stays unchanged, and the app is marked offline.
                eventSyncManager.applyEventUpdates(realm, list, json);
                eventSyncManager.lastCheckTime = json.getLong("lts");
            } catch (JSONException e) {
                e.printStackTrace();
                AppContext.instance.online = false;
            }
        }
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        int kind = this.kind;
        Object third = this.third;
        Object first = this.first;
        Object second = this.second;
        switch (kind) {
            case 2:
                // The slots are passed as second, first, third, matching the three-argument
                // constructor that stores the two JSON objects.
                GSportsApiManager.onPlaceBetError((JSONObject) second, (JSONObject) first, (GSportsApiManager.ApiRequestToken) third, volleyError);
                return;
            default:
                // Every kind except 2 is treated as a token request failure.
                GSportsApiManager.onTokenRequestError((GSportsApiManager) first, (Long) second, (GSportsApiManager.ApiRequestToken) third, volleyError);
                return;
        }
    }

    @Override
    public final void onResponse(Object response) {
        int kind = this.kind;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 1:
                GSportsApiManager.onAnswerResponse((GSportsApiManager) first, (GSportsApiManager.GSPortsApi_answerJson) second, (GSportsApiManager.ApiRequestToken) third, (JSONObject) response);
                return;
            default:
                // Every kind except 1 is treated as a token reply.
                GSportsApiManager.onTokenResponse((GSportsApiManager) first, (GSportsApiManager.ApiRequestToken) second, (Integer) third, (JSONObject) response);
                return;
        }
    }

    public SyncTask(JSONObject second, JSONObject first, GSportsApiManager.ApiRequestToken apiRequestToken) {
        // This constructor fixes kind to 2, so its instances take the onPlaceBetError branch on
        // errors.
        this.kind = 2;
        this.second = second;
        this.first = first;
        this.third = apiRequestToken;
    }

    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
}
