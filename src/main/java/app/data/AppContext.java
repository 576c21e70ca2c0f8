package app.data;

import android.app.Application;
import android.content.Context;

import java.util.Date;

/**
 * The app-wide state: the terminal's security code and the user token sent with every request,
 * and the flags of the running data synchronisations.
 */
public final class AppContext {
    /**
     * Null until init runs, so any use before Application start-up throws NullPointerException.
     */
    public static AppContext instance;

    public Application application;
    public Context context;

    // Sent as the "terminal" header and the terminalSecurityCode body field.
    public String terminalSecurityCode;
    // The logged-in user's token, sent as the "token" header and the userToken body field.
    public String userToken;

    public boolean online = true;
    public boolean loadingEvents;
    public boolean eventSyncRunning;
    public boolean poolSyncRunning;
    public boolean lottoSyncRunning;
    public boolean isNewDatabase;
    public boolean initialized;
    public boolean isSendLogBlocked;
    public boolean isApproveCashoutFromServer;

    /**
     * saveSyncTime compares against this, so it must follow the product on screen.
     */
    public EventKind currentKind = EventKind.SPORT;
    public EventInitListener eventInitListener;

    public static void init(Application application) {
        // Only the first call counts; later calls keep the first Application and context.
        if (instance == null) {
            instance = new AppContext();
            instance.application = application;
            instance.context = application.getApplicationContext();
        }
    }

    public void setCurrentKind(EventKind kind) {
        currentKind = kind;
    }

    public void saveSyncTime(Date time, EventKind kind) {
        // Only a sync of the product on screen reaches the listener; others, and any call without
        // a listener, are dropped.
        if (eventInitListener != null && kind == currentKind) {
            eventInitListener.lastUpdateTime(time);
        }
    }
}
