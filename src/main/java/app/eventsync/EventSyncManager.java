/*
 * Keeps a local Realm store of sports events in step with a remote event service, as one shared
 * manager reached through getInstance. startInit(true) reads a sport list from saved preferences
 * or a bundled asset, builds the first paged request and hands it to requestEvents, which queues a
 * Volley request whose listeners carry the paging on. startInit(false), also reached from
 * stopInit, tells listeners the load is over and arms a repeating alarm for a background update
 * service. applyEventUpdates merges an update payload field by field into stored events and
 * collects the ids it cannot find, which scheduleRequests then fetches one at a time after random
 * delays. The loading flag in AppContext, the active and inactive index sets and the pending id
 * set are the state these steps share.
 */
package app.eventsync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import androidx.work.PreferencesUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.galnorio.sportterminal.util.CommonUtils;
import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.event.Live;
import com.galnorio.common.model.event.Odd;
import com.galnorio.common.sportService.AlarmUpdaterSportService;
import com.galnorio.common.sportService.EventDataObject;

import app.data.AppContext;
import app.data.RealmProvider;
import network.CrashReportingSetup;

import io.realm.Realm;
import io.realm.RealmList;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventSyncManager {

    /**
     * Replaced by requestEvents on each call: the old executor is shut down with shutdownNow
     * before a new single-thread one is made, so at most one stays live through this field.
     */
    public ScheduledExecutorService updateExecutor;
    /**
     * applyEventUpdates shuts this down, if it is still running, before it handles a new payload.
     */
    public ScheduledExecutorService rescheduleExecutor;

    public final Handler uiHandler;
    /**
     * Posts the staggered per-event fetches of scheduleRequests. Like uiHandler, it is bound to
     * the Looper of the thread that ran the constructor.
     */
    public final Handler delayHandler;

    /**
     * Positions, within an unsorted query of all stored events, of events that an update moved
     * into the active state (status 0 or 1, or a game number rising above zero). inactiveIndexes
     * holds moves the other way. This class only adds to both sets.
     */
    public HashSet<Integer> activeIndexes;
    public HashSet<Integer> inactiveIndexes;

    /**
     * Ids from the latest update payload that had no stored event. The set is cleared at the start
     * of each non-empty payload and turned into one URL per id.
     */
    public HashSet<String> pendingEventIds;

    /**
     * Optional. Every use is null-checked, so log lines are skipped when it is unset.
     */
    public PinEntryListener logger;

    public Context context;

    public boolean initialized = false;
    public long lastCheckTime = -1;
    public long initStartTime = -1;

    /**
     * Reset to 0 when a fresh load starts in startInit(true).
     */
    public int eventsLoaded = 0;
    public int retries;
    /**
     * The take value of the last request let through while pendingRetry was set. A later request
     * with the same take clears the flag and is dropped.
     */
    public int lastTake;

    public int take;

    /**
     * Guards startInit(false), so the repeating alarm is armed at most once per manager instance.
     * Nothing here resets it.
     */
    public boolean alarmScheduled;
    public Intent alarmIntent;

    /**
     * While true, scheduleRequests posts no further fetches. stopInit sets it back to false.
     */
    public boolean stopped = false;

    /**
     * Source of jitter for the per-request timeouts (10 to 20 s) and for the fetch delays (0 to 3
     * s).
     */
    public Random random;

    /**
     * Told startingEventInit when a fresh load begins and finishingEventInit when a load ends or
     * is stopped, in list order.
     */
    public final ArrayList<StatusListener> listeners = new ArrayList<>();

    /**
     * Volley policy set on every events request: a 15000 ms initial timeout, zero retries and a
     * backoff multiplier of 1.0. A slow request therefore fails once instead of being resent by
     * Volley.
     */
    public DefaultRetryPolicy retryPolicy;
    /**
     * Same shape as retryPolicy, with a 10000 ms timeout and no retries.
     */
    public DefaultRetryPolicy fallbackRetryPolicy;

    /**
     * Singleton slot filled by getInstance. requestEvents and applyEventUpdates read and write
     * state through it rather than through this.
     */
    public static EventSyncManager instance;

    /**
     * When set, the next requestEvents call is checked against lastTake before any request is
     * queued.
     */
    public boolean pendingRetry = false;
    public boolean requestInProgress;

    public int refreshInterval = 2*60;

    /**
     * Builds only the handlers and the flags. The context, sets, retry policies and random source
     * stay null until getInstance fills them, so use getInstance instead of calling this directly.
     * The no-argument Handler binds to the current thread's Looper.
     */
    public EventSyncManager() {
        uiHandler = new Handler();
        delayHandler = new Handler();
        alarmScheduled = false;

        lastTake = 0;
    }

    /**
     * Creates the manager lazily on the first call and completes its setup: the application
     * context from AppContext, empty index and id sets, both retry policies and the random source.
     * Later calls return the same object unchanged. The first call must run on a thread with a
     * Looper, because the constructor creates Handlers.
     */
    public static EventSyncManager getInstance() {
        if(instance == null) {
            instance = new EventSyncManager();
            instance.context = AppContext.instance.application;
            instance.activeIndexes = new HashSet<>();
            instance.inactiveIndexes = new HashSet<>();
            instance.pendingEventIds = new HashSet<>();
            instance.retryPolicy = new DefaultRetryPolicy(15000, 0, 1.0f);
            instance.fallbackRetryPolicy = new DefaultRetryPolicy(10000, 0, 1.0f);
            instance.random = new Random();
        }

        return instance;
    }

    /**
     * Runs a Realm write asynchronously on Realm's background thread, with the success and error
     * callbacks delivered back to the calling thread. It does nothing when the provider has no
     * Realm or the Realm is closed.
     */
    public final void purgeOldEvents() {

        Realm realm = RealmProvider.getInstance().getRealm();

        if(realm != null && !realm.isClosed()) {
            realm.executeTransactionAsync(new RealmTransactionBlock(), new RealmTransactionSuccess(this), new RealmTransactionError());
        }
    }

    /**
     * With init true, begins a full paged download of events. With init false, closes out loading
     * and arms the background update alarm. Either way, the flag is first stored as
     * AppContext.isNewDatabase.
     */
    public final void startInit(boolean init) {

        AppContext.instance.isNewDatabase = init;

        if( logger != null ) {
            logger.writeToLogFile("START - INIT DB: isNew" + init);
        }

        ArrayList<StatusListener> hostStatusListeners = listeners;

        if( init ) {
            // Start time for two things: the 30-minute paging limit checked in requestEvents and
            // the load time that stopInit stores.
            initStartTime = System.currentTimeMillis();

            for(int a=0; a < hostStatusListeners.size(); a++){
                hostStatusListeners.get(a).startingEventInit();
            }

            // Stays true until a later step clears it. In this class that is scheduleRequests,
            // applyEventUpdates or stopInit.
            AppContext.instance.loadingEvents = true;

            // Page size for every page of this load. This local shadows the take field, which is
            // left unchanged.
            int take = PreferencesUtils.getInt(context.getApplicationContext(), "default_Take");
            eventsLoaded = 0;
            // The timestamp preference is reset to -1 before any page arrives, so it carries no
            // value from an earlier load while this one runs.
            PreferencesUtils.putLong(context.getApplicationContext(), "last_Timestamp", -1L);

            String path = "event_data.json";
            // A spec saved in preferences wins. The bundled event_data.json asset is read only
            // when that spec is null or empty.
            String eventData = PreferencesUtils.getString(context.getApplicationContext(), "eventsSpec");
            if( eventData == null || eventData.isEmpty() ) {
                String str = CommonUtils.loadJSONFromAsset(context.getApplicationContext(), path);
                eventData = str;
            }

            // The spec JSON is parsed only to get the sport ids that go into every events URL of
            // this load.
            EventDataObject data = new Gson().fromJson(eventData, EventDataObject.class);

            List<String> sportIds = data.getSportIds();
            // First page: skip 0 and the stored take. For example, take 50 with sports 1 and 2
            // gives the query skip=0&take=50&sportTypeIds=1&sportTypeIds=2&channelId=3.
            String url = buildEventsUrl(0, take, sportIds);

            if(logger != null) logger.writeToLogFile("START - INIT EVENTS: " + url + " or RealmDB empty, or over 30 minutes passed without update");

            // The one-element array is a mutable retry counter that the response and error
            // listeners share and can raise across pages. Skip starts at 0.
            requestEvents(url, take, 0, new int[]{0}, sportIds);
        } else {
            // Finishing branch, taken either directly or through stopInit.
            for(int a=0; a < hostStatusListeners.size(); a++){
                hostStatusListeners.get(a).finishingEventInit();
            }

            // Only the first finishing call arms the alarm. Later calls just notify listeners.
            if( !alarmScheduled ) {
                alarmIntent = new Intent(context, AlarmUpdaterSportService.class);

                PendingIntent pending = null;
                // On Android 12 and above a PendingIntent must state its mutability, so
                // FLAG_MUTABLE is passed there, while older releases get flag 0. Request code 0
                // with an equal intent returns the same PendingIntent each time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pending = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_MUTABLE);
                } else {
                    pending = PendingIntent.getService(context, 0, alarmIntent, 0);
                }


                AlarmManager alarmForSportService = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                Calendar c = Calendar.getInstance();

                // The preference holds seconds. For example, 60 becomes a repeat interval of 60000
                // ms.
                int repeatTime = PreferencesUtils.getInt(context, "service_sleep_prematch")*1000;

                if (alarmForSportService != null) {
                    // RTC counts from the current wall-clock time and does not wake a sleeping
                    // device. The first run is due at once, and from API 19 onward repeating
                    // alarms are inexact.
                    alarmForSportService.setRepeating(AlarmManager.RTC, c.getTimeInMillis(), repeatTime, pending);
                }

                alarmScheduled = true;
            }
        }
    }

    /**
     * Builds a paged events query: skip and take first, then one sportTypeIds parameter per sport
     * id in list order, then a fixed channelId=3. An empty sport list adds no sportTypeIds at all.
     * Ids are appended as given, without URL encoding.
     */
    public static String buildEventsUrl(final int skip, final int take, final List<String> sportIds) {

        StringBuilder uri = new StringBuilder();
        uri.append("https://q.sportsdata.example/services/evapi/event/GetEvents?skip=");
        uri.append(skip);
        uri.append("&take=");
        uri.append(take);
        for( String sportId : sportIds ) {
            uri.append("&sportTypeIds=");
            uri.append(sportId);
        }
        uri.append("&channelId=3");

        return uri.toString();
    }

    /**
     * Makes one single-event URL per id. Each carries the same sport and channel parameters as
     * buildEventsUrl but no paging. The list follows the set's iteration order, not the order the
     * ids were added, and an empty set gives an empty list.
     */
    public static ArrayList<String> buildEventUrls(final HashSet<String> eventIds, final List<String> sportIds) {
        ArrayList<String> urls = new ArrayList<>();

        Iterator<String> iterator = eventIds.iterator();
        while ( iterator.hasNext() ) {
            StringBuilder uri = new StringBuilder(String.format("https://q.sportsdata.example/services/evapi/event/GetEvents?eventIds=%s", iterator.next()));
            for( String sportId : sportIds ) {
                uri.append("&sportTypeIds=");
                uri.append(sportId);
            }
            uri.append("&channelId=3");

            urls.add(uri.toString());
        }

        return urls;
    }

    /**
     * Posts one delayed ScheduledFetchTask per URL on delayHandler; each task gets the whole list
     * and its own index. The stopped flag is checked before each post, so setting it halts later
     * posts but not tasks already queued.
     */
    public final void scheduleRequests(ArrayList<String> urls) {
        for (int a = 0; a < urls.size() && !stopped; a++) {
            // Spread the requests over a random delay of up to three seconds
            final int speed = 3000;
            // Uniform over 0 to 3000 ms inclusive. Each delay is drawn independently, so the
            // fetches need not run in list order.
            final int delay = 0 + random.nextInt(( speed + 1 ) - 0);
            final int index = a;

            delayHandler.postDelayed( new ScheduledFetchTask(this, urls, index), delay );
        }

        // Cleared as soon as the fetches are queued, before any of them has run.
        AppContext.instance.loadingEvents = false;
    }

    /**
     * Queues one page request for the events list. Both listeners receive the url, take, retry
     * counter, sport ids, timeout and skip: the response listener uses them to go on to the next
     * page, the error listener to retry. Fields are reached through the static instance, so this
     * assumes the singleton.
     */
    public final void requestEvents(String url, int take, int skip, int[] retry, List<String> sportIds) {

        // Any earlier executor is stopped with shutdownNow, which cancels its scheduled tasks,
        // before a new one is created below.
        if( EventSyncManager.instance.updateExecutor != null && !EventSyncManager.instance.updateExecutor.isShutdown()) {
            EventSyncManager.instance.updateExecutor.shutdownNow();
        }

        // With pendingRetry set, a call that repeats the last take is dropped and the flag is
        // cleared. For example, lastTake 50 with take 50 returns here, while take 100 is recorded
        // as the new lastTake and goes on.
        if(EventSyncManager.instance.pendingRetry) {
            if(EventSyncManager.instance.lastTake == take) {
                EventSyncManager.instance.pendingRetry = false;
                return;
            }

            EventSyncManager.instance.lastTake = take;
        }

        EventSyncManager.instance.updateExecutor = Executors.newSingleThreadScheduledExecutor();

        final int min = 10000;
        // Random per-request timeout of 10000 to 20000 ms inclusive, handed to both listeners. The
        // Volley timeout itself comes from retryPolicy.
        int reqTimeout = min + random.nextInt(10001);

        // Only later pages are checked, so the first page always goes out.
        if( skip > 0 ) {
            long difference = new Date().getTime() - initStartTime;
            long seconds = TimeUnit.MILLISECONDS.toSeconds(difference);

            // Give up after 30 minutes of paging
            if (seconds > 1800) {
                // Elapsed time is measured from initStartTime. Past 1800 s (for example, 1801 s
                // after the start) the load is ended through stopInit, which records failure and
                // falls into startInit(false).
                stopInit();
                return;
            }
        }

        Request<JSONObject> request = new EventRequest(url, new EventResponseListener(this, url, take, retry, sportIds, reqTimeout, skip), new EventErrorListener(take, reqTimeout, this, url, sportIds, retry));
        request.setRetryPolicy(retryPolicy);

        // Queued on the shared Volley queue held by CrashReportingSetup. This method returns
        // before the response arrives.
        CrashReportingSetup.getInstance(context.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Merges an update payload into stored events. Every write goes through managed Realm objects
     * or createObject, so the caller must have a write transaction open on realm on the current
     * thread. Each known key is compared with the stored value and written only when it differs.
     * Unknown keys are ignored, and stored bets or odds that are absent from the payload are left
     * in place.
     */
    public final void applyEventUpdates(Realm realm, List<String> sportIds, JSONObject json) throws JSONException {

        // A still-running reschedule executor is cancelled before the new payload is processed.
        if( instance.rescheduleExecutor != null && !instance.rescheduleExecutor.isShutdown()) {
            instance.rescheduleExecutor.shutdownNow();
        }

        // A missing, null or empty data array ends loading at once through the else branch.
        if(!json.isNull("data") && json.getJSONArray("data").length() > 0) {
            JSONArray events = json.getJSONArray("data");

            // Cleared for each payload, so only ids from this payload remain to be fetched.
            pendingEventIds.clear();

            for (int b = 0; b < events.length(); b++) {
                JSONObject ev = events.getJSONObject(b);

                long id = ev.getLong("id");
                // Lookup by id. A hit is updated in place; a miss is queued for a single-event
                // fetch at the end.
                Event event = realm.where(Event.class).equalTo("id", id).findFirst();

                if(event != null) {

                    // Keys are handled in the order the JSONObject yields them. Each case reads
                    // its own value, so the order matters only where one case reads a field
                    // another case sets, as sid reads the rank that o sets.
                    Iterator<?> keys = ev.keys();
                    while(keys.hasNext()) {

                        String key = (String) keys.next();

                        switch(key) {
                            case "bk": {
                                boolean val = ev.getBoolean(key);
                                if(val != event.getBook()) {
                                    event.setBook(val);
                                }
                                break;
                            }
                            case "gt": {

                                String time = ev.getString(key);
                                // Game time arrives as yyyy-MM-ddTHH:mm:ss with no zone and is
                                // read as UTC. A new formatter is built for each value.
                                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                                Date date;

                                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                                try {
                                    date = format.parse(time);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    date = null;
                                }

                                Date equals = event.getTime();
                                if(equals == null || date.compareTo(equals) != 0) {
                                    event.setTime(date);
                                }
                                break;
                            }
                            case "pl": {
                                int val = ev.getInt(key);
                                if(event.getPl() != val) {
                                    event.setPl(val);
                                }
                                break;
                            }
                            case "bts": {
                                JSONArray bets;

                                // A null bts leaves the bet list untouched. Otherwise the list is
                                // created if missing, and each incoming bet is matched by id.
                                if (!ev.isNull(key)) {

                                    if (event.getBts() == null) {
                                        event.setBts(new RealmList<Bt>());
                                    }

                                    bets = ev.getJSONArray(key);

                                    for (int bi = 0; bi < bets.length(); bi++) {
                                        JSONObject bet = bets.getJSONObject(bi);
                                        long bid = bet.getLong("id");
                                        // The query is scoped to this event's list, so the same
                                        // bet id under another event is not matched.
                                        Bt existing = event.getBts().where().equalTo("id", bid).findFirst();
                                        if (existing != null) {
                                            Iterator<?> betkeys = bet.keys();
                                            while (betkeys.hasNext()) {
                                                String betkey = (String) betkeys.next();
                                                String stringVal;
                                                int intVal;
                                                long longVal;

                                                switch (betkey) {
                                                    case "id": {
                                                        longVal = bet.getLong(betkey);
                                                        if(longVal != existing.getId())
                                                            existing.setId(longVal);
                                                        break;
                                                    }
                                                    case "s": {
                                                        intVal = bet.getInt(betkey);

                                                        if (intVal != existing.getStatus()) {
                                                            existing.setStatus(intVal);
                                                        }
                                                        break;
                                                    }
                                                    case "n": {
                                                        stringVal = bet.getString(betkey);
                                                        String name = existing.getName();

                                                        if (name == null || stringVal.compareTo(name) != 0) {
                                                            existing.setName(stringVal);
                                                        }
                                                        break;
                                                    }
                                                    case "o": {
                                                        if (!bet.isNull(betkey)) {
                                                            Integer newOrder = bet.getInt(betkey);
                                                            Integer order = existing.getOrder();

                                                            // A changed order is stored and then adjustOrder
                                                            // runs on the bet. An unchanged or null o does
                                                            // nothing.
                                                            if (!newOrder.equals(order)) {
                                                                existing.setOrder(newOrder);
                                                                existing.adjustOrder();
                                                            }
                                                        }
                                                        break;
                                                    }
                                                    case "odds": {
                                                        JSONArray odds;

                                                        if (!bet.isNull(betkey)) {
                                                            if (existing.getOdds() == null) {
                                                                existing.setOdds(new RealmList<>());
                                                            }

                                                            odds = bet.getJSONArray(betkey);
                                                            for (int o = 0; o < odds.length(); o++) {
                                                                JSONObject odd = odds.getJSONObject(o);
                                                                String n = odd.getString("n");
                                                                String line = "";

                                                                try {
                                                                    line = odd.getString("l");
                                                                } catch (JSONException e) {
                                                                }


                                                                Odd existingOdd;
                                                                if (!line.isEmpty()) {
                                                                    existingOdd = existing.getOdds().where().equalTo("n", n).and().equalTo("l", line).findFirst();
                                                                } else {
                                                                    existingOdd = existing.getOdds().where().equalTo("n", n).findFirst();
                                                                }

                                                                // An unmatched odd becomes a new Odd appended to
                                                                // this bet. Existing odds that are not in the
                                                                // payload stay.
                                                                if (existingOdd == null) {

                                                                    existingOdd = realm.createObject(Odd.class);
                                                                    existing.getOdds().add(existingOdd);
                                                                }

                                                                // The bet's stored id is passed so that each updated
                                                                // odd points back to this bet.
                                                                applyOddChanges(odd, existingOdd, existing.getId());
                                                            }
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        } else {
                                            // Unknown bet: a new Bt is built from all of its keys,
                                            // then ordered and appended to the event.
                                            Bt createBet = realm.createObject(Bt.class);
                                            Iterator<?> betkeys = bet.keys();

                                            while (betkeys.hasNext()) {
                                                String betkey = (String) betkeys.next();
                                                String stringVal;
                                                int intVal;
                                                long longVal;

                                                switch (betkey) {
                                                    case "s": {
                                                        intVal = bet.getInt(betkey);
                                                        if(intVal != createBet.getStatus()) {
                                                            createBet.setStatus(intVal);
                                                        }
                                                        break;
                                                    }
                                                    case "n": {
                                                        stringVal = bet.getString(betkey);
                                                        String name = createBet.getName();

                                                        if ( name == null || stringVal.compareTo(name) != 0 ) {
                                                            createBet.setName(stringVal);
                                                        }
                                                        break;
                                                    }
                                                    case "o": {
                                                        if(!bet.isNull(betkey)) {
                                                            Integer newOrder = bet.getInt(betkey);
                                                            Integer ord = createBet.getOrder();

                                                            if (!newOrder.equals(ord)) {
                                                                createBet.setOrder(newOrder);
                                                            }
                                                        }
                                                        break;
                                                    }
                                                    case "odds": {
                                                        JSONArray odds;

                                                        // A new bet always gets a fresh odds list. A null
                                                        // odds value leaves that list empty.
                                                        createBet.setOdds(new RealmList<>());

                                                        odds = bet.isNull(betkey) ? new JSONArray() : bet.getJSONArray(betkey);

                                                        for (int o = 0; o < odds.length(); o++) {
                                                            JSONObject odd = odds.getJSONObject(o);
                                                            Odd createOdd = realm.createObject(Odd.class);

                                                            createBet.getOdds().add(createOdd);

                                                            // The payload's bet id is used here because
                                                            // createBet's own id is still unset if id comes
                                                            // later in key order.
                                                            applyOddChanges(odd, createOdd, bid);
                                                        }
                                                        break;
                                                    }
                                                    case "id": {
                                                        longVal = bet.getLong(betkey);
                                                        if(longVal != createBet.getId())
                                                            createBet.setId(longVal);
                                                        break;
                                                    }
                                                }
                                            }

                                            // adjustOrder runs once after all keys, so it sees the
                                            // final order wherever o fell in the key order.
                                            createBet.adjustOrder();
                                            event.getBts().add(createBet);
                                        }
                                    }
                                }
                                break;
                            }
                            case "lv": {

                                // A non-null live block creates the Live object on first use and
                                // then updates only the keys the block contains.
                                if (!ev.isNull(key)) {
                                    if (event.getLive() == null) {
                                        event.setLive(realm.createObject(Live.class));
                                    }

                                    JSONObject live = ev.getJSONObject(key);
                                    Live toLive = event.getLive();
                                    Iterator<?> liveKeys = live.keys();
                                    while (liveKeys.hasNext()) {
                                        String liveKey = (String) liveKeys.next();
                                        Integer intVal;
                                        String stringVal;

                                        switch (liveKey) {
                                            case "p": {
                                                stringVal = live.getString(liveKey);
                                                if (!stringVal.equals(toLive.getPeriodDisplayName())) {
                                                    toLive.setPeriodDisplayName(stringVal);
                                                }
                                                break;
                                            }
                                            case "t": {
                                                stringVal = live.getString(liveKey);
                                                if (!stringVal.equals(toLive.getTime())) {
                                                    toLive.setTime(stringVal);
                                                }
                                                break;
                                            }
                                            case "sm": {
                                                intVal = live.getInt(liveKey);
                                                // The comparison is done on boxed Integers, so a
                                                // null stored value counts as a change and is
                                                // overwritten.
                                                if (!intVal.equals(toLive.getLiveState())) {
                                                    toLive.setLiveState(intVal);
                                                }
                                                break;
                                            }
                                            case "hs": {
                                                intVal = live.getInt(liveKey);
                                                if (!intVal.equals(toLive.getHomeScore())) {
                                                    toLive.setHomeScore(intVal);
                                                }
                                                break;
                                            }
                                            case "as": {
                                                intVal = live.getInt(liveKey);
                                                if (!intVal.equals(toLive.getAwayScore())) {
                                                    toLive.setAwayScore(intVal);
                                                }
                                                break;
                                            }
                                            case "hrc": {
                                                intVal = live.getInt(liveKey);
                                                if (!intVal.equals(toLive.getHomeRedCards())) {
                                                    toLive.setHomeRedCards(intVal);
                                                }
                                                break;
                                            }
                                            case "arc": {
                                                intVal = live.getInt(liveKey);
                                                if (!intVal.equals(toLive.getAwayRedCards())) {
                                                    toLive.setAwayRedCards(intVal);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    // liveOrder is the period name, or 1.5 when none is stored,
                                    // followed by the clock text. Period 2 with time 45 gives 245;
                                    // no period with time 10 gives 1.510.
                                    String p = event.getLive().getPeriodDisplayName();
                                    String order =  (p != null ? p : "1.5") + event.getLive().getTime();

                                    event.setLiveOrder(order);
                                }
                                break;
                            }
                            case "ln": {
                                String val = ev.getString(key);
                                if ( event.getLeagueName() == null || val.compareTo(event.getLeagueName()) != 0) {
                                    event.setLeagueName(val);
                                }
                                break;
                            }
                            case "lid": {
                                long val = ev.getLong(key);
                                if(val != event.getLeagueId()) {
                                    event.setLeagueId(val);
                                }
                                break;
                            }
                            case "st": {
                                // Statuses 0 and 1 count as active
                                int eventStatus = event.getStatus();
                                int val = ev.getInt(key);
                                if (eventStatus != val) {
                                    // Moves are recorded as positions in an unsorted query of all
                                    // events. Active to inactive (for example, 1 to 3) adds to
                                    // inactiveIndexes; inactive to active (3 to 0) adds to
                                    // activeIndexes. A switch between 0 and 1 adds to both, and a
                                    // change between two inactive values adds nothing.
                                    if ((eventStatus == 0 || eventStatus == 1)
                                            && (val != 0 && val != 1)) {
                                        instance.inactiveIndexes.add(realm.where(Event.class).findAll().indexOf(event));
                                    } else if ((val == 0 || val == 1)
                                            && (eventStatus != 0 && event.getStatus() != 1)) {
                                        instance.activeIndexes.add(realm.where(Event.class).findAll().indexOf(event));
                                    } else if (eventStatus == 0 || eventStatus == 1) {
                                        instance.inactiveIndexes.add(realm.where(Event.class).findAll().indexOf(event));
                                        instance.activeIndexes.add(realm.where(Event.class).findAll().indexOf(event));
                                    }

                                    // Status is written only after the index checks, which need
                                    // the old value.
                                    event.setStatus(val);
                                }
                                break;
                            }
                            case "o": {
                                int val = ev.getInt(key);
                                // The top-event rank is changed only when one is already stored. A
                                // rank above 100 sets the flag to 10 and any other rank sets it to
                                // 1, so 150 gives 10 and 40 gives 1.
                                if(event.getTopevent() != null && event.getTopevent() != val ) {
                                    event.setTopevent(val);

                                    if(val > 100) {
                                        event.setIsTopEvent(10);

                                    } else {
                                        event.setIsTopEvent(1);
                                    }
                                }
                                break;
                            }
                            case "a": {
                                String val = ev.getString(key);
                                String name = event.getAway();

                                if ( name == null || val.compareTo(name) != 0 ) {
                                    event.setAway(val);
                                }
                                break;
                            }
                            case "h": {
                                String val = ev.getString(key);
                                String name = event.getHome();

                                if ( name == null || val.compareTo(name) != 0 ) {
                                    event.setHome(val);
                                }
                                break;
                            }
                            case "et": {
                                int val = ev.getInt(key);
                                if(event.getEventType() != val) {
                                    event.setEventType(val);
                                }
                                break;
                            }
                            case "ng": {
                                boolean val = ev.getBoolean(key);
                                if(val != event.isNeutralGround()) {
                                    event.setNeutralGround(val);
                                }
                                break;
                            }
                            case "so": {
                                int val = ev.getInt(key);
                                if(event.getSportOrder() != val) {
                                    event.setSportOrder(val);
                                }
                                break;
                            }
                            case "sn": {
                                String val = ev.getString(key);
                                String name = event.getSportName();
                                if ( name == null || val.compareTo(name) != 0 ) {
                                    event.setSportName(val);
                                }
                                break;
                            }
                            case "sci": {
                                int val = ev.getInt(key);
                                if(event.getSci() != val) {
                                    event.setSci(val);
                                }
                                break;
                            }
                            case "btc": {
                                int val = ev.getInt(key);
                                if(event.getbtCount() != val) {
                                    event.setBtCount(val);
                                }
                                break;
                            }
                            case "id": {
                                long val = ev.getLong(key);
                                if(val != event.getId()) {
                                    event.setId(val);
                                }
                                break;
                            }
                            case "sid": {
                                long val = ev.getLong(key);
                                if(event.getSportId() != val) {
                                    event.setSportId(val);

                                    // A sport change recomputes the top flag from the stored rank,
                                    // with the same threshold of 100. It sees the new rank only if
                                    // o came earlier in key order.
                                    if(event.getTopevent() != null && event.getTopevent() > 100) {
                                        event.setIsTopEvent(10);
                                    } else {
                                        event.setIsTopEvent(1);
                                    }
                                }
                                break;
                            }
                            case "cid": {
                                long val = ev.getLong(key);
                                if(val != event.getCountryId()) {
                                    event.setCountryId(val);
                                }
                                break;
                            }
                            case "cn": {
                                String val = ev.getString(key);
                                String name = event.getCountryName();
                                if ( name == null || val.compareTo(name) != 0 ) {
                                    event.setCountryName(val);
                                }
                                break;
                            }
                            case "gn": {
                                int gnInt = event.getGnInteger();
                                // gn is kept as text. A missing value reads as 0, and non-numeric
                                // text becomes 0 through the empty catch. Crossing zero is tracked
                                // like status: 3 to 0 adds to inactiveIndexes, 0 to 2 adds to
                                // activeIndexes, and 2 to 5 adds nothing.
                                String gn = ev.optString(key, "0");
                                int currGnInt = 0;

                                try {
                                    currGnInt = Integer.parseInt(gn);
                                } catch (NumberFormatException e) {
                                }

                                if (gnInt > 0 && currGnInt <= 0) {
                                    instance.inactiveIndexes.add(realm.where(Event.class).findAll().indexOf(event));
                                } else if (gnInt <= 0 && currGnInt > 0) {
                                    instance.activeIndexes.add(realm.where(Event.class).findAll().indexOf(event));
                                }

                                // The text is stored even when unchanged, and setGnInteger then
                                // recomputes the numeric copy read at the top of this case.
                                event.setGn(gn);
                                event.setGnInteger();
                                break;
                            }
                        }
                    }
                } else {
                    pendingEventIds.add(String.valueOf(id));
                }
            }

            // With no missing ids, loading ends here. Otherwise scheduleRequests clears the flag
            // after queuing one fetch per missing id.
            if( pendingEventIds.isEmpty() ) {
                AppContext.instance.loadingEvents = false;

            } else {
                scheduleRequests(buildEventUrls(pendingEventIds, sportIds));

            }
        } else {
            AppContext.instance.loadingEvents = false;
        }
    }

    /**
     * Copies each key of an odd object onto the Odd when the value differs, skipping unknown keys.
     * It must run inside the caller's Realm write transaction.
     */
    public static void applyOddChanges(JSONObject odd, Odd existing, long betId) throws JSONException {

        Iterator<?> oddkeys = odd.keys();
        while ( oddkeys.hasNext()) {
            String oddkey = (String) oddkeys.next();
            String stringVal;
            int intVal;
            Integer intValue;

            switch (oddkey) {
                case "id": {
                    stringVal = odd.getString(oddkey);
                    if (!stringVal.equals(existing.getId())) {
                        existing.setId(stringVal);
                    }
                    break;
                }
                case "n": {
                    stringVal = odd.getString(oddkey);
                    String name = existing.getName();

                    if ( name == null || stringVal.compareTo(name) != 0 ) {
                        existing.setName(stringVal);
                    }
                    break;
                }
                case "l": {
                    stringVal = odd.getString(oddkey);
                    String name = existing.getLine();

                    if ( name == null || stringVal.compareTo(name) != 0 ) {
                        existing.setLine(stringVal);
                    }
                    break;
                }
                case "sc": {
                    stringVal = odd.getString(oddkey);
                    String name = existing.getShortcut();

                    if ( name == null || stringVal.compareTo(name) != 0 ) {
                        existing.setShortcut(stringVal);
                    }
                    break;
                }
                case "p": {
                    stringVal = odd.getString(oddkey);
                    String name = existing.getPrice();

                    if ( name == null || stringVal.compareTo(name) != 0 ) {
                        // On a change, the previous price moves to oldPrice: 1.80 to 1.95 leaves
                        // oldPrice at 1.80. On the first price, oldPrice becomes null.
                        existing.setPrice(stringVal);
                        existing.setOldPrice(name);
                    }
                    break;
                }
                case "s": {
                    intVal = odd.getInt(oddkey);
                    if (intVal != existing.getStatus()) {
                        existing.setStatus(intVal);
                    }
                    break;
                }
                case "oc": {
                    // Null oc or or values are ignored, keeping the stored position.
                    if(!odd.isNull(oddkey)) {
                        intValue = odd.getInt(oddkey);
                        if (!intValue.equals(existing.getOrderCol())) {
                            existing.setOrderCol(intValue);
                        }
                    }
                    break;
                }
                case "or": {
                    if(!odd.isNull(oddkey)) {
                        intValue = odd.getInt(oddkey);
                        if (!intValue.equals(existing.getOrderRow())) {
                            existing.setOrderRow(intValue);
                        }
                    }
                    break;
                }
            }

            // setOrder and the bet link run after every key rather than once per odd, so an odd
            // with no keys gets neither.
            existing.setOrder();
            existing.setBetId(betId);
        }
    }

    /**
     * Ends a running download, as requestEvents does once paging passes 30 minutes. It clears the
     * loading and stopped flags and, if the load was timed, stores the elapsed time with a false
     * success flag. It then runs the finishing path of startInit.
     */
    public final void stopInit() {

        AppContext.instance.loadingEvents = false;

        stopped = false;

        // Only a load started by startInit(true) has a positive start time. Resetting it to -1
        // afterwards keeps a second stop from storing a time again.
        if( initStartTime > 0 ) {
            long current = System.currentTimeMillis();
            long ms = current - initStartTime;
            PreferencesUtils.putLong(context.getApplicationContext(), "load_event_time", ms);
            PreferencesUtils.putBoolean(context.getApplicationContext(), "load_event_success", false);

            if(logger != null) logger.writeToLogFile("Init time (stopped/failed): " + ms + "ms");

            initStartTime = -1;
        }

        // Notifies listeners that loading has finished and arms the alarm if it is not yet armed.
        startInit(false);
    }

}
