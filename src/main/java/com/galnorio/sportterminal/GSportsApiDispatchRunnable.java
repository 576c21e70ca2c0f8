/*
 * Runs one of three deferred actions chosen by kind. Kind 0 hands a JSON reply and token to the
 * internet-recovery handler for the last order. Kind 1 forwards a prepared place-bet request with
 * its token. Any other kind sends pending crash reports for an ACRA LegacySenderService. The
 * fields are held as Object and cast in run, so the types passed must match the kind.
 */
package com.galnorio.sportterminal;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.toolbox.JsonObjectRequest;

import org.acra.config.CoreConfiguration;
import org.acra.sender.LegacySenderService;
import org.acra.sender.SendingConductor;
import org.json.JSONObject;

public final class GSportsApiDispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;
    public final Object payload;

    /**
     * Typed shortcut that always builds kind 1, the place-bet forward.
     */
    public GSportsApiDispatchRunnable(GSportsApiManager target, GSportsApiManager.ApiRequestToken argument, JsonObjectRequest payload) {
        kind = 1;
        this.target = target;
        this.argument = argument;
        this.payload = payload;
    }

    /**
     * Payload comes before argument here. run casts argument as the token or Intent, and payload
     * as the JSON, request or CoreConfiguration, so swapping them fails with ClassCastException.
     */
    public GSportsApiDispatchRunnable(Object target, Object payload, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.argument = argument;
    }

    @Override
    public void run() {
        int kindLocal = kind;
        Object argumentLocal = argument;
        Object payloadLocal = payload;
        Object targetLocal = target;
        switch (kindLocal) {
            case 0:
                GSportsApiManager.onInternetRecoveryLastOrder((GSportsApiManager) targetLocal, (JSONObject) payloadLocal, (GSportsApiManager.ApiRequestToken) argumentLocal);
                return;
            case 1:
                GSportsApiManager.forwardPlaceBetRequest((GSportsApiManager) targetLocal, (GSportsApiManager.ApiRequestToken) argumentLocal, (JsonObjectRequest) payloadLocal);
                return;
            // Any kind other than 0 or 1 is treated as a LegacySenderService call, and mismatched
            // arguments fail with ClassCastException.
            // The call is the library's own report-sending thread body, written through its public
            // SendingConductor.
            default: {
                LegacySenderService service = (LegacySenderService) targetLocal;
                Bundle extras = ((Intent) argumentLocal).getExtras();
                // A missing extras Bundle is replaced by an empty one, so sendReports does not
                // receive null here.
                new SendingConductor(service, (CoreConfiguration) payloadLocal).sendReports(false, extras != null ? extras : new Bundle());
                // Stops the service once sendReports returns, on this same thread.
                service.stopSelf();
                return;
            }
        }
    }
}
