/*
 * Realm transaction that upserts each event from a reply's data array. It then walks the event
 * table from its last row down to the earlier row count held in counter[0], deleting status-1
 * events and normalising the rest. counter carries the row count across pages, so each page
 * revisits only rows past the earlier total. hasData tells the success callback whether the page
 * held anything.
 */
package app.eventsync;

import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.event.Odd;

import io.realm.Realm;
import io.realm.RealmResults;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventTransaction implements Realm.Transaction {

    public EventTransaction(EventSyncManager eventSyncManager, JSONObject json, int mode, boolean[] hasData, int[] counter) {
        this.syncManager = eventSyncManager;
        this.json = json;
        this.mode = mode;
        this.hasData = hasData;
        this.counter = counter;
    }

    @Override
    public final void execute(Realm realm) {
        EventSyncManager eventSyncManager = this.syncManager;
        JSONObject json = this.json;
        JSONArray data = null;
        try {
            JSONArray dataArray = json.getJSONArray("data");
            // Only mode 0, which is offset 0 in EventResponseListener, records the reply's lts and
            // tec on the manager.
            if (this.mode == 0) {
                eventSyncManager.lastCheckTime = json.getLong("lts");
                eventSyncManager.retries = json.getInt("tec");
            }
            data = dataArray;
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply without data, or in mode 0 without lts or tec, stops initialisation and
            // returns with hasData untouched and nothing stored.
            eventSyncManager.stopInit();
            return;
        }
        boolean[] hasData = this.hasData;
        hasData[0] = data != null && data.length() > 0;
        if (hasData[0]) {
            for (int i = 0; i < data.length(); i++) {
                try {
                    // A malformed event is skipped and its exception swallowed, so the rest of the
                    // page still loads.
                    realm.createOrUpdateObjectFromJson(Event.class, data.getJSONObject(i));
                } catch (Exception e) {
                    EventSyncManager manager = EventSyncManager.instance;
                    e.getMessage();
                }
            }
            RealmResults findAll = realm.where(Event.class).findAll();
            int[] counter = this.counter;
            int start = counter[0];
            // counter[0] now holds the new total before deletions and start holds the old one;
            // with start 10 and 15 rows, indexes 14 down to 10 are visited.
            int size = counter[0] = findAll.size();
            int index = size - 1;
            int removedCount = 0;
            // Walk the newly added events from the end; status 1 events are removed, the rest are normalized
            while (true) {
                if (index < start) {
                    break;
                }
                try {
                    Event event = (Event) findAll.get(index);
                    if (event != null) {
                        if (event.getStatus() == 1) {
                            event.deleteFromRealm();
                            removedCount++;
                            // size is reused as a flag: 1 marks a deleted event so normalisation
                            // is skipped, 0 marks an event to keep.
                            size = 1;
                        } else {
                            size = 0;
                        }
                        if (size == 0) {
                            for (Bt bt : event.getBts()) {
                                bt.adjustOrder();
                                for (Odd odd : bt.getOdds()) {
                                    odd.setBetId(bt.getId());
                                    odd.setOrder();
                                }
                            }
                            event.setGnInteger();
                            if (event.getTopevent() != null && event.getTopevent().intValue() > 100) {
                                // An event whose topevent exceeds 100 gets top-event value 10.
                                event.setIsTopEvent(10);
                            }
                        }
                    }
                } catch (Exception e) {
                    EventSyncManager manager = EventSyncManager.instance;
                    e.getMessage();
                }
                index--;
            }
            // Deletions are subtracted so the next page starts from the surviving count; two
            // status-1 events in the example above leave counter[0] at 13.
            this.counter[0] = this.counter[0] - removedCount;
        }
    }

    public final EventSyncManager syncManager;
    public final JSONObject json;
    public final int mode;
    public final boolean[] hasData;
    public final int[] counter;
}
