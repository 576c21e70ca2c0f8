/*
 * Runs one shared card search across several reader slots at a time. startSearch creates a monitor
 * for each requested slot type. If no thread is running, it also starts a single background thread
 * that keeps polling every monitor in sorted order. The first monitor to find a card reports
 * through the dispatcher, which stops the search and the other monitors and then passes the result
 * to that monitor's listener. If the timeout elapses first, each registered listener gets code -3
 * instead. The thread, the monitor list and the listener set are shared state guarded by the class
 * lock. The reading flags must be set before startSearch, because each monitor takes their values
 * when it is created.
 */
package com.dorvovan.oaf.apiv3.device.reader;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class CardSearchManager {
    /**
     * Single callback object handed to every monitor, so all results go through the same
     * stop-then-notify path.
     */
    private CardSearchManager.CallbackDispatcher cardTypes = new CardSearchManager.CallbackDispatcher();
    /**
     * Copy-on-write so the polling thread can read the list while startSearch adds monitors from
     * another thread.
     */
    private List<SlotMonitor> monitors = new CopyOnWriteArrayList();
    /**
     * A set, so a listener registered for several slot types is notified at most once on timeout.
     */
    private HashSet<OnCardInfoListener> listeners = new HashSet();
    private MonitorThread monitorThread;
    private CardSearchManager.SlotMonitorComparator reader = new CardSearchManager.SlotMonitorComparator();
    private static CardSearchManager instance = null;
    private boolean magRawData;
    private boolean mscFlag;
    private byte[] felicaSysCode;
    private byte[] felicaReqCode;
    private RfCardTypeEnum readOnlyCardType;

    private CardSearchManager() {
    }

    /**
     * Lazily creates the single instance under the class lock, so concurrent first calls share one
     * object.
     */
    public static CardSearchManager getInstance() {
        synchronized (CardSearchManager.class) {
            if (instance == null) {
                instance = new CardSearchManager();
            }
        }

        return instance;
    }

    /**
     * Flags the thread to quit at its next check without waiting for it. It then stops each
     * monitor except the given one and empties both collections. Passing the reporting monitor
     * keeps it from being stopped while it is still delivering its result.
     */
    private void stopMonitoring(SlotMonitor except) {
        synchronized (CardSearchManager.class) {
            if (this.monitorThread != null) {
                this.monitorThread.cancel();
                this.monitorThread = null;
            }

            this.stopOtherMonitors(except);
            this.listeners.clear();
            this.monitors.clear();
        }
    }

    private void stopOtherMonitors(SlotMonitor except) {
        Iterator i = this.monitors.iterator();

        while (i.hasNext()) {
            SlotMonitor m = (SlotMonitor)i.next();
            if (except != null && m.equals(except)) {
                continue;
            }
            m.stop();
        }
    }

    public void stopSearch() {
        this.stopMonitoring((SlotMonitor)null);
    }

    public void setFelicaReqCode(byte[] bytes) {
        this.felicaReqCode = bytes;
    }

    public void setMscFlag(boolean mscFlag) {
        this.mscFlag = mscFlag;
    }

    public void setReadOnlyCardType(RfCardTypeEnum readOnlyCardType) {
        this.readOnlyCardType = readOnlyCardType;
    }

    public void setFelicaSysCode(byte[] bytes) {
        this.felicaSysCode = bytes;
    }

    public void setMagRawData(boolean magRawData) {
        this.magRawData = magRawData;
    }

    /**
     * If a thread is already running it is reused, so the first call's timeout still applies and
     * the new monitors join its loop. The listener is added only when at least one slot type is
     * given.
     */
    public void startSearch(HashSet<CardSlotTypeEnum> cardSlotTypes, int timeoutSecond, OnCardInfoListener listener) {
        synchronized (CardSearchManager.class) {
            if (this.monitorThread == null) {
                this.monitorThread = this.new MonitorThread(timeoutSecond);
                this.monitorThread.start();
            }

            Iterator iterator = cardSlotTypes.iterator();

            while(iterator.hasNext()) {
                CardSlotTypeEnum type = (CardSlotTypeEnum)iterator.next();
                this.listeners.add(listener);
                // Each monitor takes the current flag values here; setters called later do not
                // reach it.
                this.monitors.add(SlotMonitorFactory.create(this.cardTypes, type, listener, this.magRawData, this.felicaSysCode, this.felicaReqCode, this.readOnlyCardType, this.mscFlag));
            }

            return;
        }
    }

    public class MonitorThread extends Thread {
        /**
         * Volatile because cancel is called from other threads, and also from inside poll through
         * the dispatcher.
         */
        private volatile boolean cancelled = false;
        private final long startTime;
        private int timeoutSeconds;
        private List<SlotMonitor> snapshot;

        public MonitorThread(int timeoutSeconds) {
            this.timeoutSeconds = timeoutSeconds;
            // The timeout is measured from construction, which startSearch follows at once with
            // start.
            this.startTime = System.currentTimeMillis();
            this.snapshot = new ArrayList<SlotMonitor>();
        }

        private void notifyTimeout() {
            // Copied before stopSearch, because stopSearch clears the shared set.
            HashSet<OnCardInfoListener> callbacks = new HashSet(CardSearchManager.this.listeners);
            CardSearchManager.this.stopSearch();
            Iterator i = callbacks.iterator();

            while(i.hasNext()) {
                OnCardInfoListener listener = (OnCardInfoListener)i.next();
                listener.onCardInfo(-3, (CardInfoEntity)null);
            }

        }

        @Override
        public void run() {
            while (!this.cancelled) {
                // Re-sorts only when the count changes, which is how monitors added by a later
                // startSearch get picked up.
                if (this.snapshot.size() != CardSearchManager.this.monitors.size()) {
                    this.snapshot.clear();
                    this.snapshot.addAll(CardSearchManager.this.monitors);
                    Collections.sort(this.snapshot, CardSearchManager.this.reader);
                }

                Iterator iterator = this.snapshot.iterator();

                while (iterator.hasNext()) {
                    SlotMonitor m = (SlotMonitor)iterator.next();
                    m.poll();
                    // A monitor that reported a result has cancelled this thread through
                    // stopMonitoring, so the loop leaves before polling the rest.
                    if (this.cancelled) {
                        this.snapshot.clear();
                        return;
                    }
                }

                SystemClock.sleep(10L);
                // A zero timeout disables this check. Example: timeoutSeconds 5 fires at the end
                // of the first pass that finishes more than 5000 ms after construction.
                if (this.timeoutSeconds > 0 && System.currentTimeMillis() - this.startTime > (long)(this.timeoutSeconds * 1000)) {
                    this.snapshot.clear();
                    this.notifyTimeout();
                    break;
                }
            }
        }

        public void cancel() {
            this.cancelled = true;
        }
    }

    public class CallbackDispatcher implements SlotMonitorCallback {
        private CallbackDispatcher() {
        }

        @Override
        public void onResult(SlotMonitor monitor, CardEvent event) {
            // The lock is held while the listener runs, so a listener that starts a new search
            // re-enters the same lock, which Java allows.
            synchronized(CardSearchManager.class) {
                CardSearchManager.this.stopMonitoring(monitor);
                OnCardInfoListener callback = event.getListener();
                callback.onCardInfo(event.getResultCode(), event.getCardInfo());
            }
        }
    }

    // polling order: RF first, then contact slots, then the magnetic stripe
    public static class SlotMonitorComparator implements Comparator {
        public SlotMonitorComparator() {
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return this.rank((SlotMonitor)lhs, (SlotMonitor)rhs);
        }

        /**
         * The result depends on the left-hand monitor alone: 1 for RF, 2 for ICC, 3 for magnetic
         * stripe and 4 otherwise.
         */
        public int rank(SlotMonitor l, SlotMonitor r) {
            if (l instanceof RfSlotMonitor) {
                return 1;
            } else if (l instanceof IccSlotMonitor) {
                return 2;
            } else {
                return l instanceof MscSlotMonitor ? 3 : 4;
            }
        }
    }
}
