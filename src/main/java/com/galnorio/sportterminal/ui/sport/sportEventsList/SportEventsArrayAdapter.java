/*
 * Backs a list view of sport events. It keeps a full cache of events and a separate displayed list
 * that a Filter rebuilds, and it paints each row's selection highlight and its three 1X2 odd
 * buttons. addItem treats the first nbLives cache entries as the live block (status 1) and the
 * rest as pre-match. That count is stored in GSportEventsManager and kept in step by addItem,
 * insertItem, removeItem and clear. getFilter records a filter type in the manager, and addItem
 * and setOddSelected later read it to decide where a new event goes and which highlight applies.
 * clear, addItem, insertItem and removeItem are synchronized on the adapter, the same monitor
 * performFiltering holds while it reads the cache.
 */
package com.galnorio.sportterminal.ui.sport.sportEventsList;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.PreferencesUtils;

import com.galnorio.common.Consts;
import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Odd;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.util.CustomComparator;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class SportEventsArrayAdapter extends ArrayAdapter<SportEventItem> implements Filterable {
    final String TAG = "SportEventsArrayAdapter";
    /**
     * Layout resource id that getView inflates into each newly created row.
     */
    private final int m_resource;
    /**
     * Full cache of events, whatever the filter; performFiltering builds every result list from
     * it.
     */
    private List<SportEventItem> m_sportEventItems;
    /**
     * Event ids of every cache entry, kept in lockstep through the add and remove helpers; addItem
     * uses it to ignore duplicates.
     */
    private HashSet<Long> m_sportEventItemsIds;
    /**
     * List that getItem, getPosition and getCount read. At first it is the very list passed to the
     * constructor; after filtering it is the result list built by performFiltering.
     */
    private List<SportEventItem> m_filteredSportEventItems;
    /**
     * Listener handed to each row's configureCellView in getView.
     */
    private View.OnClickListener m_eventItemClickListener;

    /**
     * Last search text stored by performFiltering's default branch, already lowercased. addItem
     * adds an event to the displayed list during a search only when this is non-empty and the
     * event matches it.
     */
    String temp_search_filter_text = "";

    /**
     * The displayed list is the caller's list itself, while setSportEventItems copies it into a
     * new cache, so later inserts go to each list separately.
     */
    public SportEventsArrayAdapter(Context context, int resource, List<SportEventItem> sportEventItems) {
        super(context, resource, sportEventItems);
        this.m_resource = resource;
        this.m_filteredSportEventItems = sportEventItems;
        setSportEventItems();
    }

    /**
     * Builds a fresh cache and id set from the displayed list; only the constructor calls it.
     */
    private void setSportEventItems() {
        m_sportEventItems = new ArrayList<>();
        m_sportEventItemsIds = new HashSet<>();
        addAllTo_mSportEventItems(m_filteredSportEventItems);
    }

    /**
     * Appends in the given order. Duplicate ids stay in the list but collapse to one entry in the
     * id set.
     */
    private void addAllTo_mSportEventItems(List<SportEventItem> items) {
        m_sportEventItems.addAll(items);
        for (SportEventItem item : items) {
            m_sportEventItemsIds.add(item.getEventId());
        }
    }

    /**
     * Appends to the cache and records the id, keeping the rule that every cached event's id is in
     * the set.
     */
    private void addTo_mSportEventItems(SportEventItem sportEventItem) {
        m_sportEventItems.add(sportEventItem);
        m_sportEventItemsIds.add(sportEventItem.getEventId());
    }

    /**
     * The index must be within 0 to the cache size, or List.add throws IndexOutOfBoundsException;
     * this cache insert has no bounds fallback.
     */
    private void addTo_mSportEventItems(int index, SportEventItem sportEventItem) {
        m_sportEventItems.add(index, sportEventItem);
        m_sportEventItemsIds.add(sportEventItem.getEventId());
    }

    /**
     * Removes the first entry equal to the item, then drops its id from the set whether or not an
     * entry was found.
     */
    private void removeFrom_mSportEventItems(SportEventItem sportEventItem) {
        m_sportEventItems.remove(sportEventItem);
        m_sportEventItemsIds.remove(sportEventItem.getEventId());
    }

    /**
     * Inserts the item at the given index of the filtered list if it is within bounds,
     * otherwise appends it at the end.
     */
    private void safeAddToFilteredList(SportEventItem sportEventItem, int trueIndex) {
        // Only the upper bound is checked: an index equal to the size appends through add(index).
        // The index must not be negative, or add throws IndexOutOfBoundsException.
        if (trueIndex <= m_filteredSportEventItems.size()) {
            m_filteredSportEventItems.add(trueIndex, sportEventItem);
        } else {
            m_filteredSportEventItems.add(sportEventItem);
        }
    }

    /**
     * Scans the manager's selected-odd map and returns the fields of the first entry whose field 1
     * parses to eventId, or null if none matches. Entries that are null, have fewer than two
     * fields, or hold a non-numeric field 1 are skipped.
     */
    private String[] getSelectedOddForEvent(long eventId) {
        SparseArray<String[]> selected_odds;

        selected_odds = GSportEventsManager.getInstance().getSelectedodds();

        // SparseArray keys are sparse ints, so entries are walked by position with keyAt rather
        // than by key.
        for (int i = 0; i < selected_odds.size(); i++) {
            int key = selected_odds.keyAt(i);
            String[] selected_odd_fields = selected_odds.get(key);
            if (selected_odd_fields != null && selected_odd_fields.length > 1) {
                try {
                    long event = Long.parseLong(selected_odd_fields[1]);
                    if (event == eventId) {
                        return selected_odd_fields;
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
        return null;
    }

    /**
     * Positions always refer to the displayed list, not to the cache or to ArrayAdapter's own
     * storage.
     */
    @NonNull
    @Override
    public SportEventItem getItem(int position) {
        return m_filteredSportEventItems.get(position);
    }

    @Override
    public int getPosition(@Nullable SportEventItem item) {
        return m_filteredSportEventItems.indexOf(item);
    }

    /**
     * The list view shows only the displayed list, so this count shrinks under a filter.
     */
    @Override
    public int getCount() {
        return m_filteredSportEventItems.size();
    }

    /**
     * Empties ArrayAdapter's storage, the displayed list, the cache and the id set, and resets the
     * live count to zero.
     */
    @Override
    public synchronized void clear() {
        super.clear();
        // After any filter run this is a different list from the one ArrayAdapter holds, so it has
        // to be cleared on its own.
        m_filteredSportEventItems.clear();
        m_sportEventItems.clear();
        // With the cache empty, the live block is empty too; addItem's index arithmetic depends on
        // this count.
        GSportEventsManager.getInstance().setNbLives(0);
        if (m_sportEventItemsIds != null) {
            m_sportEventItemsIds.clear();
        }
    }

    /**
     * Alternates the row background by position.
     */
    private void setSportEventItemUnselected(LinearLayout row, int i) {
        FrameLayout eventItemFrame = row.findViewById(R.id.event_item);

        // The colour depends on the displayed position, for example 0, 2 and 4 light and 1 and 3
        // dark, so stripes follow the filtered order.
        if (i % 2 == 0) {
            eventItemFrame.setBackgroundColor(ResourcesCompat.getColor(row.getResources(), R.color.event_item_background_light, null));
        } else {
            eventItemFrame.setBackgroundColor(ResourcesCompat.getColor(row.getResources(), R.color.event_item_background_dark, null));
        }

    }

    /**
     * Highlight used in getView for the event the manager holds as selected.
     */
    private void setSportEventItemSelected(LinearLayout row) {
        FrameLayout eventItemFrame = row.findViewById(R.id.event_item);
        eventItemFrame.setBackgroundColor(ResourcesCompat.getColor(eventItemFrame.getResources(), R.color.menu_bar_blue_bg, null));
    }

    /**
     * Repaints all three 1X2 buttons in the unselected style from the best bet, so a recycled row
     * does not keep an earlier highlight. With no valid best bet the buttons are left untouched.
     */
    private void setOddUnselected(LinearLayout row, SportEventItem eventItem) {
        Bt bestBet = eventItem.getBestBet();
        if (bestBet != null && bestBet.isValid()) {
            // Indexes 0, 1 and 2 of the bet types pair with the ft1, ftX and ft2 buttons, the same
            // pairing setOddSelected uses.
            String[] betTypes = Consts.ODD_TYPES_1X2;
            setOddBackgroundUnselected(GSportEventsManager.getInstance().findOddBetType(bestBet, betTypes[0], null), (TextView) row.findViewById(R.id.event_item_odd_ft1_price_button), row, bestBet);
            setOddBackgroundUnselected(GSportEventsManager.getInstance().findOddBetType(bestBet, betTypes[1], null), (TextView) row.findViewById(R.id.event_item_odd_ftX_price_button), row, bestBet);
            setOddBackgroundUnselected(GSportEventsManager.getInstance().findOddBetType(bestBet, betTypes[2], null), (TextView) row.findViewById(R.id.event_item_odd_ft2_price_button), row, bestBet);
        }
    }

    /**
     * Highlights at most one button, and only when field 2 is "1" and the selection fits the
     * current filter. Under live, field 3 must be "1"; under prematch it must be "0"; all and
     * searchTeamLeague accept any value. A non-null array must have at least four fields, since
     * fields 2 and 3 are read without a length check.
     */
    private void setOddSelected(String[] selected_odd_fields, LinearLayout row, SportEventItem eventItem) {
        if (selected_odd_fields != null && selected_odd_fields[2].compareTo("1") == 0) {
            String filterType = GSportEventsManager.getInstance().getFilterType();
            if (((filterType.compareTo("live") == 0) && (selected_odd_fields[3].compareTo("1") == 0))
                    || ((filterType.compareTo("prematch") == 0) && (selected_odd_fields[3].compareTo("0") == 0))
                    || (filterType.compareTo("all") == 0)
                    || (filterType.compareTo("searchTeamLeague") == 0)) {
                Bt bestBet = eventItem.getBestBet();
                if (bestBet != null) {
                    String[] betTypes = Consts.ODD_TYPES_1X2;
                    // Field 0 picks the column: "0" gives ft1, "1" gives ftX, "2" gives ft2. Any
                    // other value leaves the row in the unselected style.
                    switch (selected_odd_fields[0]) {
                        case "0":
                            setOddBackgroundSelected(GSportEventsManager.getInstance().findOddBetType(bestBet, betTypes[0], null), (TextView) row.findViewById(R.id.event_item_odd_ft1_price_button), row, bestBet);
                            break;
                        case "1":
                            setOddBackgroundSelected(GSportEventsManager.getInstance().findOddBetType(bestBet, betTypes[1], null), (TextView) row.findViewById(R.id.event_item_odd_ftX_price_button), row, bestBet);
                            break;
                        case "2":
                            setOddBackgroundSelected(GSportEventsManager.getInstance().findOddBetType(bestBet, betTypes[2], null), (TextView) row.findViewById(R.id.event_item_odd_ft2_price_button), row, bestBet);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * When both bet and odd status are 0 or 1, it shows the price in black on light grey. When
     * either status is 2, it shows "N/A" in white on red. Any other combination, or a null odd,
     * leaves the button as it was.
     */
    private void setOddBackgroundSelected(Odd odd, TextView odd_button, LinearLayout row, Bt bet) {
        if (odd != null) {
            if ((bet.getStatus() == 0 || bet.getStatus() == 1)
                    && (odd.getStatus() == 0 || odd.getStatus() == 1))
            {
                odd_button.setText(odd.getPrice());
                odd_button.setTextColor(Color.BLACK);
                odd_button.setBackground(ResourcesCompat.getDrawable(row.getResources(), R.drawable.light_grey_bg_rectangle, null));

            } else if (bet.getStatus() == 2
                    || odd.getStatus() == 2) {
                odd_button.setText("N/A");
                odd_button.setTextColor(Color.WHITE);
                odd_button.setBackground(ResourcesCompat.getDrawable(row.getResources(), R.drawable.red_background_button, null));
            }
        }
    }

    /**
     * Follows the same status rules as the selected style, but open odds get white text on dark
     * grey. For example, bet status 1 with odd status 2 fails the first test on the odd and passes
     * the second, so the button shows "N/A".
     */
    private void setOddBackgroundUnselected(Odd odd, TextView odd_button, LinearLayout row, Bt bet) {
        if (odd != null) {
            if ((bet.getStatus() == 0 || bet.getStatus() == 1)
                    && (odd.getStatus() == 0 || odd.getStatus() == 1))
            {
                odd_button.setText(odd.getPrice());
                odd_button.setBackground(ResourcesCompat.getDrawable(row.getResources(), R.drawable.dark_grey_background_rectangle, null));
                odd_button.setTextColor(Color.WHITE);
            } else if (bet.getStatus() == 2
                    || odd.getStatus() == 2) {
                odd_button.setText("N/A");
                odd_button.setBackground(ResourcesCompat.getDrawable(row.getResources(), R.drawable.red_background_button, null));
                odd_button.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Rows are LinearLayout wrappers with the resource inflated inside, so the cast below holds
     * for new rows and for rows recycled from this adapter. Painting runs in order: background,
     * cell content, unselected odds, then the selected odd, so each later step overrides the
     * earlier ones.
     */
    @NonNull
    @Override
    public View getView(int i, View view, @NonNull ViewGroup viewGroup) {
        // Inflate a new row when no view is recycled.
        if (view == null) {
            final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = new LinearLayout(getContext());
            if (layoutInflater != null) {
                layoutInflater.inflate(m_resource, (LinearLayout) view, true);
            }
        }

        final LinearLayout eventItemLayout = (LinearLayout) view;

        // Reads the displayed list, so i must be below getCount.
        SportEventItem item = getItem(i);

        // A null entry in the displayed list yields the row without further painting.
        if (item == null) {
            return eventItemLayout;
        }

        // The selected event is matched by id, so another object for the same event still gets the
        // highlight.
        if (GSportEventsManager.getInstance().getSelectedEvent() != null &&
                GSportEventsManager.getInstance().getSelectedEvent().getEventId() == item.getEventId()) {
            setSportEventItemSelected(eventItemLayout);
        } else {
            setSportEventItemUnselected(eventItemLayout, i);
        }

        // The odd styling below runs after this, so its settings win on the three odd buttons
        // whenever they apply.
        item.configureCellView(eventItemLayout, m_eventItemClickListener);

        setOddUnselected(eventItemLayout, item);

        // we load the odds that were selected in getView in the adapter
        GSportEventsManager.getInstance().getSelectedodds();
        // Null when nothing is selected for this event; setOddSelected then does nothing and the
        // unselected styling stays.
        String[] odd_fields = getSelectedOddForEvent(item.getEventId());
        setOddSelected(odd_fields, eventItemLayout, item);

        return eventItemLayout;
    }

    /**
     * Returns a new Filter on each call. The constraint is one of the keywords "prematch", "live"
     * or "all", or else free search text, and it must not be null because toString is called on
     * it.
     */
    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                List<SportEventItem> itemList = new ArrayList<>();

                // Holds the adapter's monitor while scanning, so the synchronized mutators cannot
                // change the cache mid-scan.
                synchronized (SportEventsArrayAdapter.this) {
                switch (constraint.toString()) {
                    // prematch keeps status 0 events and live keeps status 1 events, both in cache
                    // order. Every branch drops events with any other status.
                    case "prematch":
                        // The recorded filter type steers later addItem calls and the odd
                        // highlighting in setOddSelected.
                        GSportEventsManager.getInstance().setFilterType(constraint.toString());
                        for (SportEventItem filtered : m_sportEventItems) {
                            if (filtered.getEventStatus() == 0) {
                                itemList.add(filtered);
                            }
                        }
                        break;
                    case "live":
                        GSportEventsManager.getInstance().setFilterType(constraint.toString());
                        for (SportEventItem filtered : m_sportEventItems) {
                            if (filtered.getEventStatus() == 1) {
                                itemList.add(filtered);
                            }
                        }
                        break;
                    // Live events first, then pre-match, each group in its cache order.
                    case "all":
                        GSportEventsManager.getInstance().setFilterType(constraint.toString());
                        final ArrayList<SportEventItem> newlist = sortEventsByStatusLiveFirst();
                        itemList = newlist;
                        break;
                    // Any other text is a search. For example, "Madrid" stores "madrid" and keeps
                    // events whose teams, league or game number contain it. An empty constraint
                    // also lands here, keeps every live and pre-match event, and leaves the stored
                    // text empty, which turns off search mirroring in addItem.
                    default:
                        GSportEventsManager.getInstance().setFilterType("searchTeamLeague");
                        final String temp_filtertext = constraint.toString().toLowerCase();
                        temp_search_filter_text = temp_filtertext;

                        itemList = filterAndSortEventsByStatusLiveFirst(constraint.toString());
                }
                }

                results.count = itemList.size();
                results.values = itemList;

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                GSportEventsManager.getInstance().setSelectedEvent(null);
                // From here on the displayed list is the filter's own ArrayList, so super.clear no
                // longer reaches it.
                m_filteredSportEventItems = (List<SportEventItem>) results.values;
                SportEventsArrayAdapter.this.notifyDataSetChanged();
            }
        };
    }

    /**
     * The listener is read in getView, so rows already on screen pick it up on their next redraw.
     */
    public void setButtonsListener(View.OnClickListener buttonListener) {
        m_eventItemClickListener = buttonListener;
    }

    /**
     * Places a new event without refiltering. Live events go inside the first nbLives cache
     * entries, others after them, at a position found by binary search with CustomComparator (true
     * for live, false for pre-match). When the current filter shows the event, the same placement
     * is mirrored into the displayed list. A binary search miss returns minus the insertion point
     * minus one, so Math.abs of a miss is the insertion point plus one.
     */
    public synchronized void addItem(SportEventItem sportEventItem) {
        // Ignore events that are already in the adapter.
        if (m_sportEventItemsIds.contains(sportEventItem.getEventId())) {
            return;
        }

        // Passed to every comparator built below, together with the live or pre-match flag.
        final Boolean is_feed = PreferencesUtils.getBoolean(getContext(), "is_feed");
        // The count is read once; all index arithmetic below uses this snapshot, and the count is
        // written back only after a live insert.
        final int nbLives = GSportEventsManager.getInstance().getNbLives();

        if (sportEventItem.getEventStatus() == 1) {
            // Under prematch, a live event is not displayed, so only the cache changes.
            if (GSportEventsManager.getInstance().getFilterType().compareTo("prematch") == 0) {
                if (nbLives > 0) {
                    // The search stops before the last live entry, which is compared directly
                    // below. For example, with nbLives 3 the sublist is indexes 0 to 1, and a miss
                    // past its end returns -3, whose abs equals nbLives.
                    int index = Collections.binarySearch(
                            m_sportEventItems.subList(0, nbLives - 1), sportEventItem,
                            new CustomComparator(true, is_feed)
                    );
                    if (Math.abs(index) == nbLives) {
                        List<SportEventItem> toCompare = Arrays.asList(sportEventItem, m_sportEventItems.get(nbLives - 1));
                        Collections.sort(toCompare, new CustomComparator(true, is_feed));

                        // We take the first event as smallest.
                        if (toCompare.get(0).getEventId() == sportEventItem.getEventId()) {
                            addTo_mSportEventItems(nbLives - 1, sportEventItem);
                        } else {
                            addTo_mSportEventItems(nbLives, sportEventItem);
                        }
                    } else {
                        // A hit is used as is, and a miss becomes its insertion point; for example
                        // -2 becomes 1.
                        addTo_mSportEventItems(index < 0 ? Math.abs(index) - 1 : index, sportEventItem);
                    }
                } else {
                    // With nbLives 0 the live event goes to the head of the cache.
                    addTo_mSportEventItems(nbLives, sportEventItem);
                }
            } else {
                if (GSportEventsManager.getInstance().getFilterType().compareTo("searchTeamLeague") == 0) {
                    // Searches the whole live block. A negative result becomes the insertion point
                    // through Math.abs minus one. The bounds check below falls back to appending when that
                    // exceeds the cache size.
                    int cache_index = Collections.binarySearch(
                            m_sportEventItems.subList(0, nbLives), sportEventItem,
                            new CustomComparator(true, is_feed)
                    );

                    if (cache_index < 0) {
                        cache_index = Math.abs(cache_index) - 1;
                    }

                    if (cache_index <= m_sportEventItems.size()) {
                        addTo_mSportEventItems(cache_index, sportEventItem);
                    } else {
                        addTo_mSportEventItems(sportEventItem);
                    }

                    // Mirrors into the displayed list only while a search text is stored and the
                    // event's team, league or game number contains it; the search covers the whole
                    // displayed list.
                    if (temp_search_filter_text != null && !temp_search_filter_text.isEmpty()
                            && checkIfTeamOrLeagueMatches(sportEventItem, temp_search_filter_text.toLowerCase())) {
                        int index_filter = Collections.binarySearch(
                                m_filteredSportEventItems, sportEventItem,
                                new CustomComparator(true, is_feed)
                        );

                        if (index_filter < 0) {
                            safeAddToFilteredList(sportEventItem, Math.abs(index_filter) - 1);
                        } else {
                            safeAddToFilteredList(sportEventItem, index_filter);
                        }
                    }

                    // This branch returns early and so skips the shared increment after the live
                    // branches, which is why it counts the event here.
                    GSportEventsManager.getInstance().setNbLives(nbLives + 1);
                    return;
                }

                // Reached under live, all, or any other filter type; from here both lists receive
                // the event.
                if (nbLives > 0) {

                    // The pinned selected event sits at cache index 0, so the search starts at
                    // index 1 to leave it out.
                    if (GSportEventsManager.getInstance().getSelectedEvent() != null &&
                            m_sportEventItems.get(0).getEventId() == GSportEventsManager.getInstance().getSelectedEvent().getEventId()) {
                        // skip the selected event we want it always at the first position
                        final int index = Collections.binarySearch(
                                m_sportEventItems.subList(1, nbLives), sportEventItem,
                                new CustomComparator(true, is_feed)
                        );

                        // A selected live event is part of the live block, which the search then
                        // covered to its end; a selected pre-match event leaves the last live event
                        // at nbLives to compare with.
                        if (Math.abs(index) == nbLives && m_sportEventItems.get(0).getEventStatus() != 1) {
                            // Compared with the entry at nbLives, the last live event once the
                            // pinned pre-match event shifts the block down by one.
                            List<SportEventItem> toCompare = Arrays.asList(sportEventItem, m_sportEventItems.get(nbLives));
                            Collections.sort(toCompare, new CustomComparator(true, is_feed));

                            // We take the first event as smallest.
                            if (toCompare.get(0).getEventId() == sportEventItem.getEventId()) {
                                // Sorting first puts the newcomer at nbLives, before that entry;
                                // otherwise it goes at nbLives + 1, after it.
                                safeAddToFilteredList(sportEventItem, nbLives);
                                addTo_mSportEventItems(nbLives, sportEventItem);
                            } else {
                                safeAddToFilteredList(sportEventItem, nbLives + 1);
                                addTo_mSportEventItems(nbLives + 1, sportEventItem);
                            }
                        } else {
                            // The sublist starts at 1, so a miss at sublist point p returns -(p +
                            // 1), whose abs p + 1 is the cache index of that point. For example, p
                            // = 2 gives cache index 3.
                            safeAddToFilteredList(sportEventItem, Math.abs(index));
                            addTo_mSportEventItems(Math.abs(index), sportEventItem);
                        }
                    } else {
                        final int index = Collections.binarySearch(
                                m_sportEventItems.subList(0, nbLives - 1), sportEventItem,
                                new CustomComparator(true, is_feed)
                        );
                        // Same scheme as the prematch case above: a miss past the shortened
                        // sublist is ordered against the last live entry at nbLives - 1.
                        if (Math.abs(index) == nbLives) {
                            List<SportEventItem> toCompare = Arrays.asList(sportEventItem, m_sportEventItems.get(nbLives - 1));
                            Collections.sort(toCompare, new CustomComparator(true, is_feed));

                            // We take the first event as smallest.
                            if (toCompare.get(0).getEventId() == sportEventItem.getEventId()) {
                                safeAddToFilteredList(sportEventItem, nbLives - 1);
                                addTo_mSportEventItems(nbLives - 1, sportEventItem);
                            } else {
                                safeAddToFilteredList(sportEventItem, nbLives);
                                addTo_mSportEventItems(nbLives, sportEventItem);
                            }
                        } else if (Math.abs(index) - 1 < m_filteredSportEventItems.size() && Math.abs(index) - 1 < m_sportEventItems.size()) {
                            safeAddToFilteredList(sportEventItem, Math.abs(index) - 1);
                            addTo_mSportEventItems(Math.abs(index) - 1, sportEventItem);
                        }
                    }
                } else {
                    // With no live events yet, the new one goes right after a selected event moved
                    // to the top, at index 1, and otherwise at index 0.
                    if (GSportEventsManager.getInstance().getIsEventSelectedMovedUp() == true) {    // The selected event was moved to the top of the list
                        safeAddToFilteredList(sportEventItem, nbLives + 1);
                        addTo_mSportEventItems(nbLives + 1, sportEventItem);
                    } else {
                        safeAddToFilteredList(sportEventItem, nbLives);
                        addTo_mSportEventItems(nbLives, sportEventItem);
                    }
                }
            }
            // Counts every live event that reaches here, including those cached but not displayed
            // under prematch.
            GSportEventsManager.getInstance().setNbLives(nbLives + 1);
        } else {
            // Non-live events always go after the live block. Under a filter type other than the
            // four checked below, the event is neither cached nor displayed.
            if (GSportEventsManager.getInstance().getFilterType().compareTo("all") == 0) {
                if (m_sportEventItems.size() > 0) {
                    // The cache holds at most the live block plus one entry, and the selected
                    // event is pinned first.
                    if (m_sportEventItems.size() <= nbLives + 1 && GSportEventsManager.getInstance().getSelectedEvent() != null &&
                            m_sportEventItems.get(0).getEventId() == GSportEventsManager.getInstance().getSelectedEvent().getEventId()) {
                        // Nothing follows the live block yet, so the event goes at the end of both lists.
                        addTo_mSportEventItems(sportEventItem);
                        m_filteredSportEventItems.add(sportEventItem);
                    } else if (GSportEventsManager.getInstance().getSelectedEvent() != null &&
                            m_sportEventItems.get(0).getEventId() == GSportEventsManager.getInstance().getSelectedEvent().getEventId()) {
                        // The search starts past the live block shifted by the pinned event and
                        // stops before the last entry, which is compared directly.
                        final int index = Collections.binarySearch(
                                m_sportEventItems.subList(nbLives + 1, m_sportEventItems.size() - 1), sportEventItem,
                                new CustomComparator(false, is_feed)
                        );
                        // For example, with nbLives 2, a cache of 6 and the selected event first,
                        // the sublist is indexes 3 to 4. A result whose abs is 3 gives 3 + 2 + 1 = 6,
                        // which is the size of the cache.
                        if (Math.abs(index) + nbLives + 1 == m_sportEventItems.size()) {
                            List<SportEventItem> toCompare = Arrays.asList(sportEventItem, m_sportEventItems.get(m_sportEventItems.size() - 1));
                            Collections.sort(toCompare, new CustomComparator(false, is_feed));

                            // We take the first event as smallest.
                            if (toCompare.get(0).getEventId() == sportEventItem.getEventId()) {
                                // In the worked example, sorting first gives index 5, just before
                                // the last entry; otherwise 6 puts it at the end.
                                addTo_mSportEventItems(Math.abs(index) + nbLives, sportEventItem);
                                safeAddToFilteredList(sportEventItem, Math.abs(index) + nbLives);
                            } else {
                                addTo_mSportEventItems(Math.abs(index) + nbLives + 1, sportEventItem);
                                safeAddToFilteredList(sportEventItem, Math.abs(index) + nbLives + 1);

                            }
                        } else {
                            // A miss at sublist point p returns -(p + 1), so abs + nbLives is
                            // nbLives + 1 + p, the cache index of that point.
                            addTo_mSportEventItems(Math.abs(index) + nbLives, sportEventItem);
                            safeAddToFilteredList(sportEventItem, Math.abs(index) + nbLives);
                        }
                    } else {
                        // Only live entries are cached, so the pre-match event is appended to both
                        // lists.
                        if (m_sportEventItems.size() == nbLives) {
                            addTo_mSportEventItems(sportEventItem);
                            m_filteredSportEventItems.add(sportEventItem);

                        } else {
                            // The search stops before the last entry. With nbLives 2 and a cache
                            // of 6, the sublist is indexes 2 to 4, and a miss past its end returns
                            // -4, so 4 + 2 equals the size.
                            final int index = Collections.binarySearch(
                                    m_sportEventItems.subList(nbLives, m_sportEventItems.size() - 1), sportEventItem,
                                    new CustomComparator(false, is_feed)
                            );
                            if (Math.abs(index) + nbLives == m_sportEventItems.size()) {
                                List<SportEventItem> toCompare = Arrays.asList(sportEventItem, m_sportEventItems.get(m_sportEventItems.size() - 1));
                                Collections.sort(toCompare, new CustomComparator(false, is_feed));

                                // We take the first event as smallest.
                                if (toCompare.get(0).getEventId() == sportEventItem.getEventId()) {
                                    // Sorting first gives size - 1, before the last entry;
                                    // otherwise size, the end.
                                    addTo_mSportEventItems(Math.abs(index) + nbLives - 1, sportEventItem);
                                    safeAddToFilteredList(sportEventItem, Math.abs(index) + nbLives - 1);
                                } else {
                                    addTo_mSportEventItems(Math.abs(index) + nbLives, sportEventItem);
                                    safeAddToFilteredList(sportEventItem, Math.abs(index) + nbLives);
                                }
                            } else {
                                // A miss at sublist point p gives abs - 1 + nbLives = p + nbLives,
                                // the cache index of that point.
                                addTo_mSportEventItems(Math.abs(index) + nbLives - 1, sportEventItem);
                                safeAddToFilteredList(sportEventItem, Math.abs(index) + nbLives - 1);
                            }
                        }
                    }
                } else {
                    // An empty cache takes the event at the end of both lists.
                    addTo_mSportEventItems(sportEventItem);
                    m_filteredSportEventItems.add(sportEventItem);
                }
            } else if (GSportEventsManager.getInstance().getFilterType().compareTo("live") == 0) {
                // Under live, a pre-match event is not displayed, so only the cache changes; the
                // placement matches the all case without a pinned event.
                if (m_sportEventItems.size() > nbLives) {
                    final int index = Collections.binarySearch(
                            m_sportEventItems.subList(nbLives, m_sportEventItems.size() - 1), sportEventItem,
                            new CustomComparator(false, is_feed)
                    );

                    if (Math.abs(index) + nbLives == m_sportEventItems.size()) {
                        List<SportEventItem> toCompare = Arrays.asList(sportEventItem, m_sportEventItems.get(m_sportEventItems.size() - 1));
                        Collections.sort(toCompare, new CustomComparator(false, is_feed));

                        // We take the first event as smallest.
                        if (toCompare.get(0).getEventId() == sportEventItem.getEventId()) {
                            addTo_mSportEventItems(Math.abs(index) + nbLives - 1, sportEventItem);
                        } else {
                            addTo_mSportEventItems(Math.abs(index) + nbLives, sportEventItem);
                        }
                    } else {
                        addTo_mSportEventItems(Math.abs(index) + nbLives - 1, sportEventItem);
                    }
                } else {
                    // No pre-match entries yet, so the event is appended to the cache.
                    addTo_mSportEventItems(sportEventItem);
                }
            } else if (GSportEventsManager.getInstance().getFilterType().compareTo("prematch") == 0) {
                // Both lists must be non-empty, or the event is simply appended to each.
                if (m_sportEventItems.size() > 0 && m_filteredSportEventItems.size() > 0) {
                    if (m_sportEventItems.size() <= nbLives + 1 && GSportEventsManager.getInstance().getSelectedEvent() != null &&
                            m_sportEventItems.get(0).getEventId() == GSportEventsManager.getInstance().getSelectedEvent().getEventId()) {
                        // Nothing follows the live block yet, so the event goes at the end of both lists.
                        addTo_mSportEventItems(sportEventItem);
                        m_filteredSportEventItems.add(sportEventItem);
                    } else if (GSportEventsManager.getInstance().getSelectedEvent() != null &&
                            m_sportEventItems.get(0).getEventId() == GSportEventsManager.getInstance().getSelectedEvent().getEventId()) {
                        final int index = Collections.binarySearch(
                                m_sportEventItems.subList(nbLives + 1, m_sportEventItems.size() - 1), sportEventItem,
                                new CustomComparator(false, is_feed)
                        );
                        // Under prematch the displayed list holds only pre-match events, so it is
                        // searched from its start, without the nbLives offset, again leaving out
                        // its last entry.
                        final int filteredIndex = Collections.binarySearch(
                                m_filteredSportEventItems.subList(0, m_filteredSportEventItems.size() - 1), sportEventItem,
                                new CustomComparator(false, is_feed)
                        );
                        if (Math.abs(index) + nbLives + 1 == m_sportEventItems.size()) {
                            List<SportEventItem> toCompare = Arrays.asList(sportEventItem, m_sportEventItems.get(m_sportEventItems.size() - 1));
                            Collections.sort(toCompare, new CustomComparator(false, is_feed));

                            // We take the first event as smallest.
                            if (toCompare.get(0).getEventId() == sportEventItem.getEventId()) {
                                addTo_mSportEventItems(Math.abs(index) + nbLives, sportEventItem);
                                // In the displayed list the same before-or-after choice becomes
                                // abs(filteredIndex) or one more.
                                safeAddToFilteredList(sportEventItem, Math.abs(filteredIndex));
                            } else {
                                addTo_mSportEventItems(Math.abs(index) + nbLives + 1, sportEventItem);
                                safeAddToFilteredList(sportEventItem, Math.abs(filteredIndex) + 1);
                            }
                        } else {
                            addTo_mSportEventItems(Math.abs(index) + nbLives, sportEventItem);
                            safeAddToFilteredList(sportEventItem, Math.abs(filteredIndex));
                        }
                    } else {
                        final int index = Collections.binarySearch(
                                m_sportEventItems.subList(nbLives, m_sportEventItems.size() - 1), sportEventItem,
                                new CustomComparator(false, is_feed)
                        );
                        final int filteredIndex = Collections.binarySearch(
                                m_filteredSportEventItems.subList(0, m_filteredSportEventItems.size() - 1), sportEventItem,
                                new CustomComparator(false, is_feed)
                        );
                        // Same end-of-range test as in the all case.
                        if (Math.abs(index) + nbLives == m_sportEventItems.size()) {
                            List<SportEventItem> toCompare = Arrays.asList(sportEventItem, m_sportEventItems.get(m_sportEventItems.size() - 1));
                            Collections.sort(toCompare, new CustomComparator(false, is_feed));

                            // We take the first event as smallest.
                            if (toCompare.get(0).getEventId() == sportEventItem.getEventId()) {
                                addTo_mSportEventItems(Math.abs(index) + nbLives - 1, sportEventItem);
                                // In the displayed list, sorting first gives abs(filteredIndex) -
                                // 1, and sorting after gives abs(filteredIndex).
                                safeAddToFilteredList(sportEventItem, Math.abs(filteredIndex) - 1);
                            } else {
                                addTo_mSportEventItems(Math.abs(index) + nbLives, sportEventItem);
                                safeAddToFilteredList(sportEventItem, Math.abs(filteredIndex));
                            }
                        } else {
                            addTo_mSportEventItems(Math.abs(index) + nbLives - 1, sportEventItem);
                            safeAddToFilteredList(sportEventItem, Math.abs(filteredIndex) - 1);
                        }
                    }
                } else {
                    addTo_mSportEventItems(sportEventItem);
                    m_filteredSportEventItems.add(sportEventItem);
                }
            } else if (GSportEventsManager.getInstance().getFilterType().compareTo("searchTeamLeague") == 0) {
                int cache_index = 0;
                // Unlike the other branches, this search covers every pre-match entry, so it needs
                // no separate compare with the last one.
                final int index = Collections.binarySearch(
                        m_sportEventItems.subList(nbLives , m_sportEventItems.size()), sportEventItem,
                        new CustomComparator(false, is_feed)
                );

                if (index < 0) {
                    cache_index = Math.abs(index) - 1;
                } else {
                    cache_index = index;
                }

                // The sublist's insertion point is shifted by nbLives into cache indexes. For
                // example, with nbLives 2 and a cache of 5, a miss past the end gives 3 + 2 = 5,
                // which add(index) treats as an append.
                if ((cache_index + nbLives) <= m_sportEventItems.size()) {
                    addTo_mSportEventItems(cache_index + nbLives, sportEventItem);
                } else {
                    addTo_mSportEventItems(sportEventItem);
                }

                // Mirrors into the displayed list only while a stored search text matches the
                // event, placed by binary search over the whole displayed list.
                if (temp_search_filter_text != null && !temp_search_filter_text.isEmpty()) {
                    String str_LowerCaseTeamLeague = temp_search_filter_text.toLowerCase();
                    Boolean check_teamLeague = checkIfTeamOrLeagueMatches(sportEventItem, str_LowerCaseTeamLeague);

                    if (check_teamLeague) {
                        int index_filter = Collections.binarySearch(
                                m_filteredSportEventItems, sportEventItem,
                                new CustomComparator(false, is_feed)
                        );

                        if (index_filter < 0) {
                            safeAddToFilteredList(sportEventItem, Math.abs(index_filter) - 1);
                        } else {
                            safeAddToFilteredList(sportEventItem, index_filter);
                        }
                    }
                }
            }
        }
    }

    /**
     * The caller chooses the index, and it is used for both lists. The displayed list falls back
     * to appending if the index is too large, but the cache insert needs 0 to the cache size. Only
     * live events raise the count.
     */
    public synchronized void insertItem(SportEventItem sportEventItem, int startTimeIndex) {
        int nbLives = GSportEventsManager.getInstance().getNbLives();
        if (sportEventItem.getEventStatus() == 1) {
            nbLives += 1;
        }
        GSportEventsManager.getInstance().setNbLives(nbLives);

        safeAddToFilteredList(sportEventItem, startTimeIndex);
        addTo_mSportEventItems(startTimeIndex, sportEventItem);
    }

    /**
     * The count drops for a live event even if it is in neither list. Both removals go by equals,
     * and the event's selected odd is then deleted.
     */
    public synchronized void removeItem(SportEventItem removedItem) {
        int nbLives = GSportEventsManager.getInstance().getNbLives();
        if (removedItem.getEventStatus() == 1) {
            nbLives -= 1;
        }
        GSportEventsManager.getInstance().setNbLives(nbLives);

        m_filteredSportEventItems.remove(removedItem);
        removeFrom_mSportEventItems(removedItem);

        removeSelectedOdd(removedItem.getEventId());
    }

    /**
     * Deletes only the first entry whose field 1 equals the decimal text of eventId, then returns.
     * Every entry must be non-null with at least two fields. Unlike getSelectedOddForEvent this
     * compares text, so field "07" does not match 7.
     */
    public void removeSelectedOdd(long eventId) {
        SparseArray<String[]> selected_odds = GSportEventsManager.getInstance().getSelectedodds();
        for (int i = 0; i < selected_odds.size(); i++) {
            int key = selected_odds.keyAt(i);
            String[] selected_odd_fields = selected_odds.get(key);
            if ((selected_odd_fields[1].compareTo(String.valueOf(eventId))) == 0) {
                selected_odds.delete(key);
                return;
            }
        }
    }

    /**
     * Returns the cache itself; changes made through it bypass the id set and the live count.
     */
    public List<SportEventItem> getSportEventItems() {
        return m_sportEventItems;
    }

    /**
     * Sorts only the displayed list, in place; the cache order is unchanged, so the next filter
     * run rebuilds from cache order. A null or empty list is left alone without a redraw.
     */
    public void sortFilteredEvents(Comparator<SportEventItem> comparator) {
        if (m_filteredSportEventItems == null || m_filteredSportEventItems.isEmpty()) {
            return;
        }

        Collections.sort(m_filteredSportEventItems, comparator);

        notifyDataSetChanged();
    }

    /**
     * Stable split of the cache into live then pre-match, dropping other statuses. For example,
     * [P1, L1, P2, L2] becomes [L1, L2, P1, P2].
     */
    public ArrayList<SportEventItem> sortEventsByStatusLiveFirst()
    {
        final ArrayList<SportEventItem> live_items = new ArrayList<>();
        final ArrayList<SportEventItem> noLive_items = new ArrayList<>();

        for (SportEventItem item : m_sportEventItems)
        {
            if (item.getEventStatus() == 1)
            {
                live_items.add(item);
            }
            else if (item.getEventStatus() == 0)
            {
                noLive_items.add(item);
            }
        }

        final List<SportEventItem> events = new ArrayList<>(m_sportEventItems.size());

        events.addAll(live_items);
        events.addAll(noLive_items);

        // The cast holds because events was created as an ArrayList.
        final ArrayList<SportEventItem> newlist = (ArrayList<SportEventItem>) events;

        return newlist;
    }

    /**
     * Keeps cache order within each group, like sortEventsByStatusLiveFirst, after a
     * case-insensitive text match. A null or empty findString applies no text test.
     */
    public ArrayList<SportEventItem> filterAndSortEventsByStatusLiveFirst(String findString)
    {
        final String f_team = (findString == null)? "" : findString.toLowerCase();

        final ArrayList<SportEventItem> live_items = new ArrayList<>();
        final ArrayList<SportEventItem> noLive_items = new ArrayList<>();

        for (SportEventItem item : m_sportEventItems) {
            // An exception raised while checking one item drops only that item from the result.
            try {
                if (!f_team.isEmpty() && !checkIfTeamOrLeagueMatches(item, f_team)) {
                    continue;
                }
                if (item.getEventStatus() == 1) {
                    live_items.add(item);
                } else if (item.getEventStatus() == 0) {
                    noLive_items.add(item);
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }

        final int events_cap = live_items.size() + noLive_items.size();
        final List<SportEventItem> events = new ArrayList<>(events_cap);

        events.addAll(live_items);
        events.addAll(noLive_items);

        return (ArrayList<SportEventItem>) events;
    }

    /**
     * Team and league names are lowercased before the substring test, so str must already be
     * lowercase. The game number is tested as is. Null fields never match; for example, "mad"
     * matches a home team of "Real Madrid".
     */
    private Boolean checkIfTeamOrLeagueMatches(SportEventItem sportEventItem, String str) {
        return (sportEventItem.getAwayTeam() != null && sportEventItem.getAwayTeam().toLowerCase().contains(str)) ||
                (sportEventItem.getHomeTeam() != null && sportEventItem.getHomeTeam().toLowerCase().contains(str)) ||
                (sportEventItem.getLeagueName() != null && sportEventItem.getLeagueName().toLowerCase().contains(str)) ||
                (sportEventItem.getGameNumber() != null && sportEventItem.getGameNumber().contains(str));
    }
}
