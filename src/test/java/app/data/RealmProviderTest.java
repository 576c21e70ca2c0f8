package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.event.Odd;
import com.galnorio.common.model.instantWin.FastGame;
import com.galnorio.common.model.lotto.Draw;
import com.galnorio.common.model.lotto.LottoData;

import app.eventsync.RealmTransactionBlock;
import app.realm.RealmHolder;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Date;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealmProviderTest {
    private RealmProvider provider;

    @Before
    public void emptyStore() {
        RealmHolder.getManager(ApplicationProvider.getApplicationContext());
        provider = RealmProvider.getInstance();
        provider.getRealm().executeTransaction(new RealmTransactionBlock());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void eventsFromJsonAreFoundByTheSportQueries() throws Exception {
        // As EventTransaction stores a page of the event feed; the second item updates the first by
        // its primary key and names only some fields.
        JSONArray page = new JSONArray("[{id:7, st:0, gn:'12', gt:'/Date(1700000000000)/', h:'Home', lv:{hs:2},"
                + " bts:[{id:1, s:0, odds:[{id:'b', l:'2'}, {id:'a', l:'1'}]}, {id:2, s:2}, {id:3, s:1}]}, {id:7, h:'Home FC'}]");
        Realm sport = provider.getSportRealm();
        sport.executeTransaction(realm -> {
            for (int i = 0; i < page.length(); i++) realm.createOrUpdateObjectFromJson(Event.class, page.optJSONObject(i));
        });
        Realm all = provider.getRealm();
        assertEquals(1, all.where(Event.class).count());
        Event event = all.where(Event.class).equalTo("id", 7L).findFirst();
        assertEquals("Home FC", event.getHome());
        assertEquals(new Date(1700000000000L), event.getTime());
        assertEquals(2, event.getLive().getHomeScore());

        // SportEventOddOptionsListFragment: the open bet types by order, their odds by line
        RealmResults<Bt> bets = event.getBts().where().equalTo("s", 0).or().equalTo("s", 1).findAll().sort("o", Sort.ASCENDING);
        assertEquals(2, bets.size());
        assertEquals(3, bets.get(1).getId());
        RealmResults<Odd> odds = bets.get(0).getOdds().sort("l", Sort.ASCENDING, "order", Sort.ASCENDING);
        assertEquals("a", odds.get(0).getId());
        assertThrows(IllegalArgumentException.class, () -> sport.where(FastGame.class));
    }

    @Test
    public void nextDrawIsTheEarliestStillOpen() throws Exception {
        long now = System.currentTimeMillis();
        long hour = 3600000;
        JSONObject json = new JSONObject("{id:5, draws:[{id:1, closeBetTime:" + (now - hour) + ", drawDate:" + now + "}, {id:2, closeBetTime:"
                + (now + 2 * hour) + ", drawDate:" + (now + 3 * hour) + "}, {id:3, closeBetTime:" + (now + hour) + ", drawDate:" + (now + 2 * hour) + "}]}");
        provider.getLottoRealm().executeTransaction(realm -> realm.createOrUpdateObjectFromJson(LottoData.class, json));
        Realm realm = provider.getRealm();
        LottoData lottoData = realm.where(LottoData.class).equalTo("id", 5L).findFirst();

        // GSportsLottoTraditionnalManager.getNextDrawForLottoData
        RealmQuery<Draw> query = lottoData.getDraws().where().greaterThan("closeBetTime", new Date());
        assertEquals(2, query.count());
        assertEquals(Long.valueOf(3), query.equalTo("drawDate", query.minimumDate("drawDate")).findFirst().getId());

        LottoData copy = realm.copyFromRealm(lottoData);
        assertFalse(copy.isManaged());
        assertNotSame(lottoData.getDraws().get(0), copy.getDraws().get(0));
        assertEquals(3, copy.getDraws().size());
    }

    @Test
    public void asyncDeleteCallsBackOnTheMainLooperAndNotifiesItsModuleOnly() throws Exception {
        Realm instantWin = provider.getInstantWinRealm();
        JSONArray games = new JSONArray("[{id:1}, {id:2}]");
        instantWin.executeTransaction(realm -> realm.createOrUpdateAllFromJson(FastGame.class, games));
        int[] changes = new int[2];
        Realm sport = provider.getSportRealm();
        sport.addChangeListener(realm -> changes[0]++);
        instantWin.addChangeListener(realm -> changes[1]++);
        boolean[] done = {false};

        // As EventSyncManager.purgeOldEvents empties its Realm
        instantWin.executeTransactionAsync(new RealmTransactionBlock(), () -> done[0] = true, error -> fail());
        waitFor(() -> done[0]);
        assertTrue(instantWin.isEmpty());
        assertEquals(0, changes[0]);
        assertEquals(1, changes[1]);
        RealmProvider.close(sport);
        RealmProvider.closeRealm(instantWin);
    }
}
