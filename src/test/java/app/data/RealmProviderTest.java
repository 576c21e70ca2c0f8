/*
 * Checks that the app's own loaders fill its Realm from a BackendServer on the loopback address
 * and that its managers then read the stored rows. Before each test the singletons are cleared and
 * made again for the current Robolectric application, and the server URL preference is pointed at
 * the server. Each test starts a load, waits through waitFor until a flag shows the load has
 * ended, then checks stored records and manager lookups against the server's data.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.PreferencesUtils;

import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.lotto.Draw;
import com.galnorio.common.model.lotto.LottoData;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.sport.sportEventsList.oddOptions.SportEventOddOptionsItem;

import app.eventsync.EventSyncManager;

import database.DatabaseLoader;
import io.realm.Realm;
import network.CrashReportingSetup;
import server.BackendServer;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's Realms filled from the replacement backend by the app's own loaders, then read by its managers. */
@RunWith(RobolectricTestRunner.class)
public class RealmProviderTest {
    private Application app;

    @Before
    public void pointAtTheServer() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // The singletons outlive a Robolectric application: they are made again for this one.
        AppContext.instance = null;
        AppContext.init(app);
        // EventSyncManager is only cleared here; the first test obtains it later through
        // getInstance.
        EventSyncManager.instance = null;
        DatabaseLoader.instance = null;
        DatabaseLoader.init(app);
        // commit writes synchronously, so the URL is stored before any loader reads it; the port
        // is whatever BackendServer.start returns.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(CrashReportingSetup.SERVER_URL, "http://127.0.0.1:" + BackendServer.start(0)).commit();
    }

    /**
     * Polls the condition up to 500 times, sleeping 10 ms and idling the main looper between tries
     * so callbacks posted to the main thread can run, which gives about five seconds of waiting.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a timeout fails the test instead
        // of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void eventInitStoresTheFeedPagesAndTheSlipFindsTheirOdds() throws Exception {
        // Limits the spec to sport id "31" with an empty bet-type list; the event count below
        // depends on this filter.
        PreferencesUtils.putString(app, "eventsSpec", "{\"sportIds\":[\"31\"],\"betTypeIds\":[]}");
        EventSyncManager manager = EventSyncManager.getInstance();
        // A refresh: the store is emptied, then the feed is paged in until a page comes back empty.
        manager.purgeOldEvents();
        // alarmScheduled marks the end of the sync; load_event_success then tells whether it
        // succeeded.
        waitFor(() -> manager.alarmScheduled);
        assertTrue(PreferencesUtils.getBoolean(app, "load_event_success"));

        Realm realm = RealmProvider.getInstance().getRealm();
        // The live soccer event is dropped during the init, and basketball wasn't asked for.
        assertEquals(2, realm.where(Event.class).count());
        Event event = realm.where(Event.class).equalTo("id", 5001L).findFirst();
        assertEquals(10, event.getIsTopEvent());
        // For event 5001 the best 1X2 bet type is 310310; its "x" odd is 3.25, and the second bet
        // type's "under" odd at line "2.5" is 1.95.
        Bt bet = GSportEventsManager.getInstance().find1X2BestBet(event);
        assertEquals(310310, bet.getId());
        assertEquals("3.25", GSportEventsManager.getInstance().findOddBetType(bet, "x", null).getPrice());
        assertEquals("1.95", GSportEventsManager.getInstance().findOddBetType(event.getBts().get(1), "under", "2.5").getPrice());
        // The feed's 1X2 odds have no line: the more-odds row, which pairs each with an empty line, shows a cell for each.
        LinearLayout row = new LinearLayout(app);
        // attachToRoot true puts the inflated layout inside row, so row.findViewById finds its
        // body.
        LayoutInflater.from(app).inflate(R.layout.event_odd_options_item, row, true);
        // Three label/line pairs, each line empty as in the feed, for event id "5001".
        new SportEventOddOptionsItem(bet, List.of(new Pair<>("1", ""), new Pair<>("X", ""), new Pair<>("2", "")), "5001", null, false)
                .configureCellView(false, row, null);
        // One cell per pair: 3 pairs give 3 children.
        assertEquals(3, ((ViewGroup) row.findViewById(R.id.event_odd_options_item_body)).getChildCount());
    }

    @Test
    public void lottoLoadStoresTheProductsAndTheNextDrawIsTheEarliestOpen() throws Exception {
        // refresh(true) starts the lotto load; the wait ends when lottoSyncRunning is false.
        DatabaseLoader.instance.refresh(true);
        waitFor(() -> !AppContext.instance.lottoSyncRunning);

        // Product 22 is expected to come back with 10 draws.
        LottoData lotto = RealmProvider.getInstance().getRealm().where(LottoData.class).equalTo("id", 22L).findFirst();
        assertEquals(10, lotto.getDraws().size());
        Draw next = GSportsLottoTraditionnalManager.getInstance().getNextDrawForLottoData(lotto);
        // The next draw is the first stored one, and its bet close time lies after the current
        // wall-clock time.
        assertEquals(lotto.getDraws().get(0).getId(), next.getId());
        assertTrue(next.getCloseBetTime().getTime() > System.currentTimeMillis());
    }
}
