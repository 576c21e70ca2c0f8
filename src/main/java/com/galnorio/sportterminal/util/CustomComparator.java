/*
 * Orders pairs of list items of the same UI type, each type by its own key: payouts by event date,
 * transactions, report days and lotto results newest first, lottery and lotto betting items by id,
 * jackpot items by the show order of their pool events in the current game, and sport event items
 * by a multi-level key read from Realm Event records. The two constructor flags affect only the
 * sport event branch. Pairs of differing or unlisted types fall through and compare as equal.
 */
package com.galnorio.sportterminal.util;

import app.data.RealmProvider;

import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.pool.Game;
import com.galnorio.common.model.pool.PoolEvent;
import com.galnorio.sportterminal.ui.jackpot.jackpotDetailList.JackpotDetailItem;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailItem;
import com.galnorio.sportterminal.ui.lotto.lottoBettingDetailFragment.LottoBettingDetailItem;
import com.galnorio.sportterminal.ui.lotto.lottoResults.LottoResultsItem;
import com.galnorio.sportterminal.ui.payout.PayoutItem;
import com.galnorio.sportterminal.ui.reports.ReportsListItem;
import com.galnorio.sportterminal.ui.reports.TransactionsListItem;
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventItem;

import io.realm.Realm;

import java.util.Comparator;

import config.BettingConfig;

/*
Sorts list items of several UI types. Sport event items are ordered by looking up
their stored Event records; a NullPointerException while comparing yields 0.
*/

public class CustomComparator implements Comparator {

    static final String TAG = CustomComparator.class.getCanonicalName();

    /**
     * Both flags stay false when the no-argument constructor is used, so sport event items are
     * then ordered only by getGnInteger.
     */
    private boolean isLiveCompare, isFeed;

    public CustomComparator(boolean isLiveCompare, boolean isFeed) {
        this.isLiveCompare = isLiveCompare;
        this.isFeed = isFeed;
    }

    public CustomComparator() {
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Stays 0 when no branch assigns it, so mismatched types, or jackpot items whose game or
        // pool events are not found, compare as equal.
        int data = 0;
        try {
            if (o1 instanceof PayoutItem && o2 instanceof PayoutItem) {
                return ((PayoutItem) o1).getEventDate().compareTo(((PayoutItem) o2).getEventDate());
            } else if (o1 instanceof SportEventItem && o2 instanceof SportEventItem) {

                // A Realm is opened for each sport event comparison and closed when the block
                // ends, so every field of the two Events is read inside it; each comparison runs
                // two id queries.
                try (Realm realm = RealmProvider.getInstance().getRealm()) {

                    Event item1 = realm
                            .where(Event.class)
                            .equalTo("id", ((SportEventItem) o1).getEventId())
                            .findFirst();

                    Event item2 = realm
                            .where(Event.class)
                            .equalTo("id", ((SportEventItem) o2).getEventId())
                            .findFirst();

                    // If either event id has no stored Event, the pair is treated as equal.
                    if (item1 != null && item2 != null) {
                        // In feed mode the chain is sport order, then getIsTopEvent, then start
                        // time, then (live only) live order, then getTopevent, country, league and
                        // finally home team name; outside feed mode only getGnInteger is used.
                        if (isFeed) {
                            if (isLiveCompare) { //live sport
                                if (item1.getSportOrder() == (item2.getSportOrder())) {
                                    if (item1.getIsTopEvent() == (item2.getIsTopEvent())) {
                                        // Difference of the two start times in milliseconds; a
                                        // negative value puts item1 first.
                                        long tdiff = (item1.getTime().getTime() - item2.getTime().getTime());
                                        if (tdiff == 0) {
                                            // Only an exactly equal live order continues to the
                                            // top event, country, league and home tie-breakers.
                                            if (item1.getLiveOrder().compareTo(item2.getLiveOrder()) == 0) {
                                                //top event
                                                if (item1.getTopevent().equals(item2.getTopevent())) {
                                                    //country
                                                    data = item1.getCountryName().compareTo(item2.getCountryName());
                                                    if (data == 0) {
                                                        //league
                                                        data = item1.getLeagueName().compareTo(item2.getLeagueName());
                                                        if (data == 0) {
                                                            //Home
                                                            data = String.CASE_INSENSITIVE_ORDER.compare(item1.getHome(), item2.getHome());
                                                        }
                                                    }
                                                } else {
                                                    // Lower getTopevent value sorts first, e.g. 1 before
                                                    // 3 gives -2.
                                                    data = item1.getTopevent() - item2.getTopevent();
                                                }
                                            } else {
                                                // live order is sorted in reverse
                                                data = String.CASE_INSENSITIVE_ORDER.compare(item2.getLiveOrder(), item1.getLiveOrder());
                                            }
                                        } else {
                                            // Milliseconds are truncated to whole seconds, e.g.
                                            // -90,500 ms gives -90; a gap under one second gives
                                            // 0, so such events compare as equal without reaching
                                            // the later tie-breakers.
                                            data = (int) (tdiff / 1000);
                                        }
                                    } else {
                                        // Lower getIsTopEvent value sorts first when the sport
                                        // order is the same.
                                        data = item1.getIsTopEvent() - item2.getIsTopEvent();
                                    }
                                } else {
                                    // Lower sport order sorts first, e.g. orders 2 and 5 give -3.
                                    data = item1.getSportOrder() - item2.getSportOrder();
                                }
                            } else { //pre-match sport
                                // Same chain as the live branch except that live order is not
                                // compared.
                                if (item1.getSportOrder() == (item2.getSportOrder())) {
                                    if (item1.getIsTopEvent() == (item2.getIsTopEvent())) {
                                        long tdiff = (item1.getTime().getTime() - item2.getTime().getTime());
                                        if (tdiff == 0) {
                                            //top event
                                            if (item1.getTopevent().equals(item2.getTopevent())) {
                                                //country
                                                data = item1.getCountryName().compareTo(item2.getCountryName());
                                                if (data == 0) {
                                                    //league
                                                    data = item1.getLeagueName().compareTo(item2.getLeagueName());
                                                    if (data == 0) {
                                                        //Home
                                                        data = String.CASE_INSENSITIVE_ORDER.compare(item1.getHome(), item2.getHome());
                                                    }
                                                }
                                            } else {
                                                data = item1.getTopevent() - item2.getTopevent();
                                            }
                                        } else {
                                            // Truncated to seconds as in the live branch, so start
                                            // times under one second apart compare as equal.
                                            data = (int) (tdiff / 1000);
                                        }
                                    } else {
                                        data = item1.getIsTopEvent() - item2.getIsTopEvent();
                                    }
                                } else {
                                    data = item1.getSportOrder() - item2.getSportOrder();
                                }
                            }
                        } else {
                            // Outside feed mode the flags are ignored and a lower getGnInteger
                            // sorts first.
                            data = item1.getGnInteger() - item2.getGnInteger();
                        }
                        return data;
                    } else {
                        return 0;
                    }
                }

            } else if (o1 instanceof TransactionsListItem && o2 instanceof TransactionsListItem) {
                // Arguments are swapped so the later transaction time comes first.
                return ((TransactionsListItem) o2).getTime().compareTo(((TransactionsListItem) o1).getTime());
            } else if (o1 instanceof ReportsListItem && o2 instanceof ReportsListItem) {
                // Arguments are swapped so the later report day comes first.
                return ((ReportsListItem) o2).getDay().compareTo(((ReportsListItem) o1).getDay());
            } else if (o1 instanceof Event && o2 instanceof Event) {
                Event event1 = (Event) o1;
                Event event2 = (Event) o2;
                // Raw Event objects are compared directly by start time, earliest first, with no
                // Realm lookup.
                return event1.getTime().compareTo(event2.getTime());
            } else if (o1 instanceof JackpotDetailItem && o2 instanceof JackpotDetailItem) {
                // Jackpot items carry only a pool event id, which is resolved against the events
                // of the game held in BettingConfig; without a current game the pair stays equal.
                Game game = BettingConfig.instance.currentGame;
                if (game != null) {
                    PoolEvent item1 = game.getEvents().where().equalTo("id", ((JackpotDetailItem) o1).getPoolEventId()).findFirst();
                    PoolEvent item2 = game.getEvents().where().equalTo("id", ((JackpotDetailItem) o2).getPoolEventId()).findFirst();
                    if (item1 != null && item2 != null) {
                        // Lower show order sorts first, e.g. 4 and 1 give 3, placing item2 before
                        // item1.
                        data = item1.getShowOrder().intValue() - item2.getShowOrder().intValue();
                    }
                }
            } else if (o1 instanceof LotteryTypeDetailItem && o2 instanceof LotteryTypeDetailItem) {
                // Ascending by id, e.g. ids 7 and 9 give -2.
                data = ((LotteryTypeDetailItem) o1).getId().intValue() - ((LotteryTypeDetailItem) o2).getId().intValue();
            } else if (o1 instanceof LottoBettingDetailItem && o2 instanceof LottoBettingDetailItem) {
                // Ascending by id, the same way as lottery type items.
                data = ((LottoBettingDetailItem) o1).getId().intValue() - ((LottoBettingDetailItem) o2).getId().intValue();
            } else if (o1 instanceof LottoResultsItem && o2 instanceof LottoResultsItem) {
                // Arguments are swapped so the most recent draw date comes first.
                data = ((LottoResultsItem) o2).getDrawDate().compareTo(((LottoResultsItem) o1).getDrawDate());
            }


        } catch (NullPointerException nullEx) {
            nullEx.getMessage();
            // Any null met in a branch, such as a missing date, country or league name, makes the
            // pair compare as equal instead of failing the sort.
            return 0;
        }
        return data;
    }
}
