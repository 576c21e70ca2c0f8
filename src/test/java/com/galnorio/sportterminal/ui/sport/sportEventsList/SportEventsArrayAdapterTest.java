/*
 * Checks two rules of the events list kept by the GSportEventsManager singleton: where
 * SportEventsArrayAdapter puts a new live event, and how the selected odds keyed by row are moved
 * when the prematch filter hides the live rows. The first test stores three events through Realm
 * and fills the adapter by hand; the second works on the manager's selected-odds map alone. Since
 * the manager is shared, resetTheList puts its filter, selections, selected event and live count
 * back after each test.
 */
package com.galnorio.sportterminal.ui.sport.sportEventsList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.SparseArray;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.PreferencesUtils;

import app.data.RealmProvider;
import app.eventsync.RealmTransactionBlock;
import app.realm.RealmHolder;

import com.galnorio.common.model.event.Event;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.R;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The events list's live-first order and the slip selections that follow its rows. */
@RunWith(RobolectricTestRunner.class)
public class SportEventsArrayAdapterTest {
    /**
     * A singleton, so state left by one test is seen by the next unless resetTheList clears it.
     */
    private final GSportEventsManager manager = GSportEventsManager.getInstance();

    /**
     * Puts back the filter, selected odds, selected event and live count that the tests change.
     */
    @After
    public void resetTheList() {
        manager.setFilterType("all");
        manager.getSelectedodds().clear();
        manager.setSelectedEvent(null);
        manager.setNbLives(0);
    }

    @Test
    public void aNewLiveEventJoinsTheLiveBlockBehindASelectedLiveEvent() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // Getting the manager sets up Realm for this context before the provider hands out a
        // realm.
        RealmHolder.getManager(context);
        RealmProvider provider = RealmProvider.getInstance();
        provider.getRealm().executeTransaction(new RealmTransactionBlock());
        // The feed flag is set before any event is created or added to the list.
        PreferencesUtils.putBoolean(context, "is_feed", true);
        SportEventItem[] items = new SportEventItem[3];
        // Events 1 and 3 carry st 1 and event 2 st 0; the test expects the st 1 events to form the
        // live block at the top.
        JSONObject[] events = {new JSONObject("{id:1, st:1, so:1, gn:'1'}"), new JSONObject("{id:2, st:0, so:1, gn:'2'}"),
                new JSONObject("{id:3, st:1, so:2, gn:'3'}")};
        provider.getRealm().executeTransaction(realm -> {
            for (int i = 0; i < events.length; i++) {
                items[i] = new SportEventItem(realm.createOrUpdateObjectFromJson(Event.class, events[i]), null);
            }
        });
        // The count starts at 0 because the items are put in by hand below.
        manager.setNbLives(0);
        SportEventsArrayAdapter adapter = new SportEventsArrayAdapter(context, R.layout.sport_event_cell_item, new ArrayList<>());
        adapter.insertItem(items[0], 0);
        adapter.insertItem(items[1], 1);
        // the live event is selected, and stays first
        manager.setSelectedEvent(items[0]);

        // addItem puts the new live event right behind the selected live one: the list goes from
        // 1, 2 to 1, 3, 2.
        adapter.addItem(items[2]);

        assertEquals(items[2], adapter.getItem(1));
        assertEquals(items[1], adapter.getItem(2));
    }

    @Test
    public void selectionsKeepTheirRowsWhenThePrematchFilterIsSetAndCleared() {
        String[] live = {"1", "5003", "1", "1"};
        String[] first = {"1", "5001", "1", "0"};
        String[] second = {"1", "5002", "1", "0"};
        SparseArray<String[]> odds = manager.getSelectedodds();
        odds.append(0, live);
        odds.append(1, first);
        odds.append(2, second);
        manager.setNbLives(1);

        // Under the prematch filter the live row is hidden and the prematch selections move up one
        // row (5001 from 1 to 0, 5002 from 2 to 1), yet the live selection is kept, so there are
        // still three.
        manager.setFilterType("prematch");
        assertEquals(3, odds.size());
        assertArrayEquals(first, odds.get(0));
        assertArrayEquals(second, odds.get(1));

        // Clearing the filter moves every row back: the live selection at 0, then 5001 and 5002 at
        // 1 and 2.
        manager.setFilterType("all");
        assertEquals(3, odds.size());
        assertArrayEquals(live, odds.get(0));
        assertArrayEquals(first, odds.get(1));
        assertArrayEquals(second, odds.get(2));
    }
}
