/*
 * Shows sport events from the Realm store as a list whose rows carry 1, X and 2 odd buttons plus a
 * button for more odds, and turns taps on them into betting-slip selections through the
 * GSportEventsManager singleton. displayListEvents builds the whole adapter from two sorted
 * queries, one for live and one for non-live events, and updateListEvents later patches that
 * adapter from the index lists that EventSyncManager fills. Several pieces of state are shared.
 * m_nbEvents records how many store rows were already scanned. The manager holds the selected
 * event, a flag saying whether that event sits moved up at position 0, and selected odds keyed by
 * row position, so every row move is paired with a manager call that realigns those keys. The host
 * activity must implement GSportsActivityInterface (checked in onAttach), and the fragment
 * registers itself as an EventSyncManager status listener between onCreateView and onDestroyView.
 */
package com.galnorio.sportterminal.ui.sport.sportEventsList;

import androidx.core.content.ContextCompat;


import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;
import androidx.work.PreferencesUtils;

import app.data.AppContext;
import app.data.RealmProvider;
import app.eventsync.EventSyncManager;
import app.eventsync.StatusListener;

import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.event.Odd;
import com.galnorio.sportterminal.BetBuilderEventsUtils;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;
import com.galnorio.sportterminal.ui.betBuilder.BetBuilderEventBooked;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.dialog.ExistingBetbuilderDialog;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.google.android.material.snackbar.Snackbar;

/**
 * A list fragment that is also the click listener for row buttons, a GSportEventsManager callback
 * target and an EventSyncManager status listener, so most of its state changes arrive from outside
 * the fragment lifecycle.
 */
public class SportEventsListFragment extends ListFragment implements View.OnClickListener, GSportEventsManager.GSportEventsManagerInterface, StatusListener {
    private static final String TAG = "SportEventsListFragment";
    private View m_fragment;
    private SportEventsArrayAdapter m_sportEventsArrayAdapter;
    /**
     * Count of store rows already turned into list items at the last build or update; both
     * builders start their loops at this value, and it is reset to 0 to force a full rescan.
     */
    private int m_nbEvents;
    private GSportsActivityInterface m_activityListener;

    public SportEventsArrayAdapter getSportEventsArrayAdapter() {
        return m_sportEventsArrayAdapter;
    }

    /**
     * Rebuilds the adapter from scratch: live events come first, in live query order, followed by
     * non-live events. A new adapter is installed only when at least one item passes the filters.
     */
    public void displayListEvents() {
        GSportEventsManager.getInstance().setNbLives(0);

        // Sort keys for the live query in feed mode, paired index by index with the sorts array
        // below, so both arrays must keep the same length and order; only liveOrder is descending.
        String[] fields = {"so", "isTopEvent", "gt", "liveOrder", "o", "cn", "ln", "h"};
        Sort[] sorts = {Sort.ASCENDING, Sort.ASCENDING, Sort.ASCENDING, Sort.DESCENDING, Sort.ASCENDING, Sort.ASCENDING, Sort.ASCENDING, Sort.ASCENDING};
        // Same keys as the live query minus liveOrder, used for non-live events in feed mode.
        String[] secondRequestFields = {"so", "isTopEvent", "gt", "o", "cn", "ln", "h"};
        Sort[] secondRequestSorts = {Sort.ASCENDING, Sort.ASCENDING, Sort.ASCENDING, Sort.ASCENDING, Sort.ASCENDING,  Sort.ASCENDING,  Sort.ASCENDING};

        RealmResults<Event> eventsResult = null;
        RealmResults<Event> notLiveEventsResult = null;
        int realmObjectIndex;

        ArrayList<SportEventItem> sportEventItemsList = new ArrayList<>();
        int nbEventsInit = 0;

        // The is_feed preference picks between the multi-key sort above and a plain sort by
        // gnInteger.
        Boolean isFeed = PreferencesUtils.getBoolean(getContext(), "is_feed");

        // Try-with-resources closes this Realm instance when the build ends.
        try (Realm R_eventRecoveryTask = RealmProvider.getInstance().getRealm()) {

            if (isFeed) {
                eventsResult = R_eventRecoveryTask.where(Event.class).equalTo("st", 1).findAll().sort(fields, sorts);
                notLiveEventsResult = R_eventRecoveryTask.where(Event.class).notEqualTo("st", 1).findAll().sort(secondRequestFields, secondRequestSorts);
            }
            else {
                eventsResult = R_eventRecoveryTask.where(Event.class).equalTo("st", 1).findAll().sort("gnInteger", Sort.ASCENDING); // Sort of live events
                notLiveEventsResult = R_eventRecoveryTask.where(Event.class).notEqualTo("st", 1).findAll().sort("gnInteger", Sort.ASCENDING);
            }

            // Starting at m_nbEvents skips rows already scanned by an earlier build; after
            // onCreateView or startingEventInit this is 0.
            for (realmObjectIndex = m_nbEvents; realmObjectIndex < eventsResult.size(); realmObjectIndex++) {

                Event event = eventsResult.get(realmObjectIndex);
                if (event != null) {
                    int eventGn = event.getGnInteger();
                    long eventSportId = event.getSportId();
                    // Keeps events with a positive gnInteger whose sport id, written in decimal,
                    // begins with the digit 3; for example, sport id 301 passes and 23 does not.
                    if (eventGn > 0 && Long.toString(eventSportId).startsWith("3")) {
                        // The live counter was reset to 0 at the top of this method and the list
                        // starts empty, so inserting at the counter's value appends in query
                        // order. After two live items the counter is 2, so the third goes to index
                        // 2. The counter also leaves the number of live items in the manager.
                        int cuteIntegerLives = GSportEventsManager.getInstance().getNbLives();

                        Bt bestBet = GSportEventsManager.getInstance().find1X2BestBet(event);
                        sportEventItemsList.add(cuteIntegerLives, new SportEventItem(event, bestBet));
                        nbEventsInit++;

                        cuteIntegerLives++;
                        GSportEventsManager.getInstance().setNbLives(cuteIntegerLives);
                    }
                }
            }

            // for the not lives case :
            for (realmObjectIndex = m_nbEvents; realmObjectIndex < notLiveEventsResult.size(); realmObjectIndex++) {
                Event event = notLiveEventsResult.get(realmObjectIndex);
                if (event != null) {
                    int eventGn = event.getGnInteger();
                    long eventSportId = event.getSportId();
                    // Non-live events must also report status 0, and they are appended after every
                    // live item.
                    if (eventGn > 0 && (event.getStatus() == 0) && Long.toString(eventSportId).startsWith("3")) {
                        Bt bestBet = GSportEventsManager.getInstance().find1X2BestBet(event);
                        SportEventItem eventItem = new SportEventItem(event, bestBet);
                        sportEventItemsList.add(eventItem);
                        nbEventsInit++;
                    }
                }
            }

            // With zero matching items, the existing adapter and the loading layout are left as
            // they were.
            if (nbEventsInit > 0) {
                // requireNonNull throws if the fragment is no longer attached to an activity.
                m_sportEventsArrayAdapter = new SportEventsArrayAdapter(
                        Objects.requireNonNull(this.getActivity()),
                        R.layout.sport_event_cell_item,
                        sportEventItemsList
                );
                // Routes the row buttons' clicks to onClick in this fragment.
                m_sportEventsArrayAdapter.setButtonsListener(this);

                // m_fragment is set in onCreateView, so this method needs the view to be inflated
                // first.
                View v = m_fragment.findViewById(R.id.events_fragment_loading_layout);
                if (v != null) {
                    v.setVisibility(View.GONE);
                }

                this.setListAdapter(m_sportEventsArrayAdapter);
                GSportEventsManager.getInstance().setAreEventsDisplayed(true);
            }
            // Records the combined size of both results; for example, 4 live and 10 non-live rows
            // give 14, so the next call starts both loops at index 14.
            m_nbEvents = eventsResult.size() + notLiveEventsResult.size();
        }
    }



    /**
     * The cast makes the host activity's interface a precondition: any other context fails at
     * attach time with a ClassCastException that names the context.
     */
    @Override // Fragment
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            m_activityListener = (GSportsActivityInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + "must implement GSportActivity Interface");
        }
    }

    @Override // Fragment
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Resetting the count here makes the first build after view creation scan every row.
        m_fragment = inflater.inflate(R.layout.sport_event_list_fragment, container, false);
        m_nbEvents = 0;

        // The list is only built here while AppContext.instance.initialized is false. Otherwise it is
        // expected to be filled through the StatusListener callbacks.
        if (!AppContext.instance.initialized) {
            displayListEvents();
        }

        // Registers for sync callbacks only once, even if the view is recreated while the fragment
        // is still listed.
        List<StatusListener> listeners = EventSyncManager.getInstance().listeners;
        if (!listeners.contains(this)) {
            listeners.add(this);
        }
        return m_fragment;
    }

    @Override // Fragment
    public void onDestroyView() {
        // Unregisters before the view goes away, so sync callbacks stop reaching a fragment
        // without a view.
        EventSyncManager.getInstance().listeners.remove(this);
        super.onDestroyView();
    }

    @Override // View.OnClickListener
    public void onClick(View v) {

        // Every button is ignored while a bet placement is in progress.
        if (BettingSlipFragment.s_isInPlaceBetProcess) {
            return;
        }

        if (v.getId() == R.id.event_item_odd_ft1_price_button
                || v.getId() == R.id.event_item_odd_ftX_price_button
                || v.getId() == R.id.event_item_odd_ft2_price_button) {

            // The cast expects the button's tag to be the row's SportEventItem.
            final SportEventItem sportEventItem = (SportEventItem) v.getTag();
            final long eventId = sportEventItem.getEventId();
            final int viewId = v.getId();
            // -1 stands for a row without a best bet; handleOnClickWithCapturedData then skips the
            // bet lookup and ends with the not-supported toast.
            final long betId = sportEventItem.getBestBet() != null ? sportEventItem.getBestBet().getId() : -1;

            // if user has chosen for a single game can't combine with another
            if (GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().containsKey(sportEventItem.getEventId())) {
                // The dialog callbacks check that the activity still exists and is not finishing,
                // then post their work through runOnUiThread, which runs at once if already on the
                // UI thread.
                Runnable onCancel = new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getActivity(), "Cancelled!", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                };
                // On confirm, the event leaves the betbuilder map and the betbuilder widget before
                // the normal selection runs, because the check above would otherwise find it still
                // booked there. Only the captured ids are used, never the view.
                Runnable onConfirm = new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    // Remove event from existing betbuilder
                                    GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().remove(eventId);
                                    GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().toString();
                                    // removing event from betbuilder widget if exist
                                    GSportEventsManager.getInstance().removeEventFromBetbuilderWidget(eventId);
                                    // Run the normal logic click
                                    handleOnClickWithCapturedData(eventId, viewId, betId);
                                }
                            });
                        }
                    }
                };
                // The dialog receives both callbacks and runs exactly one of them, depending on
                // the user's choice.
                new ExistingBetbuilderDialog(getContext(), onCancel, onConfirm).show();
            } else {
                // Normal logic
                handleOnClick(v);
            }
        } else {
            handleOnClick(v);
        }

    }

    /**
     * Handles a button by its id. The three odd buttons share one pattern and differ only in the
     * odd key and outcome index they pass (1 with 0, X with 1, 2 with 2). The more button opens
     * the more-odds view instead.
     */
    private void handleOnClick(View v) {

        switch (v.getId()) {
            case R.id.event_item_odd_ft1_price_button:
                // Skipped when the tag is missing or of another type, or while a bet placement
                // approved after authorization is running.
                if (v.getTag() != null && (v.getTag() instanceof SportEventItem) && !BettingSlipFragment.s_isInPlaceBetAfterAuthorizationApproved) { // ok for pushUp

                    final SportEventItem sportEventItem = (SportEventItem) v.getTag();
                    // Re-reads the event from the store by id, so the slip receives current data
                    // rather than the row's copy.
                    Event event = RealmProvider.getInstance().getRealm().where(Event.class).equalTo("id", sportEventItem.getEventId()).findFirst();
                    Bt bestBet = sportEventItem.getBestBet();
                    Odd odd = GSportEventsManager.getInstance().findOddBetType(bestBet, "1", null);

                    // if event is already selected and is in first position.
                    SportEventItem selectedEventItem = null;
                    // -1 means no moved-up row was restored in this click.
                    Integer selectedEventIndex1 = -1;
                    if (GSportEventsManager.getInstance().getIsEventSelectedMovedUp()) {
                        selectedEventItem = GSportEventsManager.getInstance().getSelectedEvent();
                        if (selectedEventItem != null) {
                            // Unselect the selected event
                            String[] sportEventSelectedOdds = GSportEventsManager.getInstance().getSelectedodds().get(0);
                            // Removing the row and re-adding it through addItem takes it off
                            // position 0; getPosition then reads where it landed.
                            m_sportEventsArrayAdapter.removeItem(selectedEventItem);
                            m_sportEventsArrayAdapter.addItem(selectedEventItem);
                            GSportEventsManager.getInstance().setIsEventSelectedMovedUp(false);
                            selectedEventIndex1 = m_sportEventsArrayAdapter.getPosition(selectedEventItem);
                            // The manager realigns its position-keyed odds for the row leaving the
                            // top, and the saved odds are then stored under the row's new index.
                            GSportEventsManager.getInstance().pullSelectedOddsUpInFunctionOfTheUnselectedItem(selectedEventIndex1);
                            if (sportEventSelectedOdds != null) {
                                GSportEventsManager.getInstance().getSelectedodds().append(selectedEventIndex1, sportEventSelectedOdds);
                            }
                        }
                    }

                    // The restored index is used when it is 1 or when the tapped row is the
                    // restored one; otherwise the tapped row's current position is used. For
                    // example, if the selected row is tapped again after being restored to index
                    // 5, the slip gets index 5.
                    if (selectedEventIndex1 != -1 && (selectedEventIndex1 == 1 || (selectedEventItem != null && sportEventItem.getEventId() == selectedEventItem.getEventId()))) {
                        // Outcome index 0 marks the 1 column.
                        GSportEventsManager.getInstance().updateBettingSlipEvents(event, bestBet, odd, selectedEventIndex1, 0, "1");
                    } else {
                        GSportEventsManager.getInstance().updateBettingSlipEvents(event, bestBet, odd, m_sportEventsArrayAdapter.getPosition(sportEventItem), 0, "1");
                    }

                    // Permits to display the new selected items on the events list
                    m_sportEventsArrayAdapter.notifyDataSetChanged();

                    // Do not forget to unselect the selected event
                    GSportEventsManager.getInstance().setSelectedEvent(null);
                }
                break;
            // Same flow as the 1 button, using odd key X and outcome index 1.
            case R.id.event_item_odd_ftX_price_button:
                if (v.getTag() != null && (v.getTag() instanceof SportEventItem) && !BettingSlipFragment.s_isInPlaceBetAfterAuthorizationApproved) { // ok for pushUp

                    final SportEventItem sportEventItem = (SportEventItem) v.getTag();
                    Event event = RealmProvider.getInstance().getRealm().where(Event.class).equalTo("id", sportEventItem.getEventId()).findFirst();
                    Bt bestBet = sportEventItem.getBestBet();
                    Odd odd = GSportEventsManager.getInstance().findOddBetType(bestBet, "X", null);

                    // if event is already selected and is in first position.
                    SportEventItem selectedEventItem = null;
                    Integer selectedEventIndex1 = -1;
                    if (GSportEventsManager.getInstance().getIsEventSelectedMovedUp()) {
                        selectedEventItem = GSportEventsManager.getInstance().getSelectedEvent();
                        if (selectedEventItem != null) {
                            // Unselect the selected event
                            String[] sportEventSelectedOdds = GSportEventsManager.getInstance().getSelectedodds().get(0);
                            m_sportEventsArrayAdapter.removeItem(selectedEventItem);
                            m_sportEventsArrayAdapter.addItem(selectedEventItem);
                            GSportEventsManager.getInstance().setIsEventSelectedMovedUp(false);
                            selectedEventIndex1 = m_sportEventsArrayAdapter.getPosition(selectedEventItem);
                            GSportEventsManager.getInstance().pullSelectedOddsUpInFunctionOfTheUnselectedItem(selectedEventIndex1);
                            if (sportEventSelectedOdds != null) {
                                GSportEventsManager.getInstance().getSelectedodds().append(selectedEventIndex1, sportEventSelectedOdds);
                            }
                        }
                    }

                    if (selectedEventIndex1 != -1 && (selectedEventIndex1 == 1 || (selectedEventItem != null && sportEventItem.getEventId() == selectedEventItem.getEventId()))) {
                        GSportEventsManager.getInstance().updateBettingSlipEvents(event, bestBet, odd, selectedEventIndex1, 1, "1");
                    } else {
                        GSportEventsManager.getInstance().updateBettingSlipEvents(event, bestBet, odd, m_sportEventsArrayAdapter.getPosition(sportEventItem), 1, "1");
                    }

                    // Permits to display the new selected items on the events list
                    m_sportEventsArrayAdapter.notifyDataSetChanged();

                    // Do not forget to unselect the selected event
                    GSportEventsManager.getInstance().setSelectedEvent(null);
                }
                break;
            // Same flow as the 1 button, using odd key 2 and outcome index 2.
            case R.id.event_item_odd_ft2_price_button:
                if (v.getTag() != null && (v.getTag() instanceof SportEventItem) && !BettingSlipFragment.s_isInPlaceBetAfterAuthorizationApproved) { // ok for pushUp

                    final SportEventItem sportEventItem = (SportEventItem) v.getTag();
                    Event event = RealmProvider.getInstance().getRealm().where(Event.class).equalTo("id", sportEventItem.getEventId()).findFirst();
                    Bt bestBet = sportEventItem.getBestBet();
                    Odd odd = GSportEventsManager.getInstance().findOddBetType(bestBet, "2", null);

                    // if event is already selected and is in first position.
                    SportEventItem selectedEventItem = null;
                    Integer selectedEventIndex1 = -1;
                    if (GSportEventsManager.getInstance().getIsEventSelectedMovedUp()) {
                        selectedEventItem = GSportEventsManager.getInstance().getSelectedEvent();
                        if (selectedEventItem != null) {
                            // Unselect the selected event
                            String[] sportEventSelectedOdds = GSportEventsManager.getInstance().getSelectedodds().get(0);
                            m_sportEventsArrayAdapter.removeItem(selectedEventItem);
                            m_sportEventsArrayAdapter.addItem(selectedEventItem);
                            GSportEventsManager.getInstance().setIsEventSelectedMovedUp(false);
                            selectedEventIndex1 = m_sportEventsArrayAdapter.getPosition(selectedEventItem);
                            GSportEventsManager.getInstance().pullSelectedOddsUpInFunctionOfTheUnselectedItem(selectedEventIndex1);
                            if (sportEventSelectedOdds != null) {
                                GSportEventsManager.getInstance().getSelectedodds().append(selectedEventIndex1, sportEventSelectedOdds);
                            }
                        }
                    }

                    if (selectedEventIndex1 != -1 && (selectedEventIndex1 == 1 || (selectedEventItem != null && sportEventItem.getEventId() == selectedEventItem.getEventId()))) {
                        GSportEventsManager.getInstance().updateBettingSlipEvents(event, bestBet, odd, selectedEventIndex1, 2, "1");
                    } else {
                        GSportEventsManager.getInstance().updateBettingSlipEvents(event, bestBet, odd, m_sportEventsArrayAdapter.getPosition(sportEventItem), 2, "1");
                    }

                    // Permits to display the new selected items on the events list
                    m_sportEventsArrayAdapter.notifyDataSetChanged();

                    // Do not forget to unselect the selected event
                    GSportEventsManager.getInstance().setSelectedEvent(null);
                }
                break;
            // The more button acts only for an event that still exists, has at least one bet type
            // and does not have status 2.
            case R.id.event_item_odd_more_type_button:
                if (v.getTag() != null && (v.getTag() instanceof SportEventItem)) { // ok for pushUp
                    final SportEventItem sportEventItem = (SportEventItem) v.getTag();
                    Event event = RealmProvider.getInstance().getRealm().where(Event.class).equalTo("id", sportEventItem.getEventId()).findFirst();
                    // This guard is what keeps the selection and the more-odds view from opening
                    // for events that fail it.
                    if (event != null && event.getbtCount() > 0 && event.getStatus() != 2) {

                        // if event is already selected and is in first position.
                        if (GSportEventsManager.getInstance().getIsEventSelectedMovedUp()) {
                            SportEventItem selectedEventItem = GSportEventsManager.getInstance().getSelectedEvent();
                            if (selectedEventItem != null) {
                                // Unselect the selected event
                                m_sportEventsArrayAdapter.removeItem(selectedEventItem);
                                m_sportEventsArrayAdapter.addItem(selectedEventItem);
                                GSportEventsManager.getInstance().setIsEventSelectedMovedUp(false);
                                Integer selectedEventIndex = m_sportEventsArrayAdapter.getPosition(selectedEventItem);
                                GSportEventsManager.getInstance().pullSelectedOddsUpInFunctionOfTheUnselectedItem(selectedEventIndex);
                            }
                        }

                        // Need to set the selected event in the list
                        GSportEventsManager.getInstance().setSelectedEvent(sportEventItem);

                        // The activity receives a fresh copy of the event read from the store.
                        if (m_activityListener != null) {
                            m_activityListener.onShowMoreOddsOptions(RealmProvider.getInstance().getRealm().where(Event.class).equalTo("id", sportEventItem.getEventId()).findFirst());
                        }
                    }
                }
                break;
        }
    }

    // We use the captured data instead of access to the item view
    private void handleOnClickWithCapturedData(long eventId, int viewId, long betId) {

        // Early check on progress
        if (BettingSlipFragment.s_isInPlaceBetAfterAuthorizationApproved) {
            return;
        }

        // Re-resolves everything from ids, because the list may have changed while the dialog was
        // open. Each lookup that fails shows the not-supported toast and stops.
        Realm instance = RealmProvider.getInstance().getRealm();
        Event event = instance.where(Event.class).equalTo("id", eventId).findFirst();
        if (event == null) {
            Toast.makeText(getContext(), R.string.no_longer_supported, Toast.LENGTH_SHORT).show();
            return;
        }

        // Find the bet from its id
        Bt bet = null;
        // A negative betId skips the lookup, leaving bet null, so the method ends at the final
        // else with the toast.
        if (betId >= 0) {
            // Searches only the bets belonging to this event.
            bet = event.getBts().where().equalTo("id", betId).findFirst();
            if (bet == null) {
                Toast.makeText(getContext(), R.string.no_longer_supported, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Convert viewId to oddKey and outcome without accessing the view
        String oddKey;
        int outcome;
        // Maps the button id to the same odd key and outcome pairs as handleOnClick; any other id
        // returns without feedback.
        switch (viewId) {
            case R.id.event_item_odd_ft1_price_button:
                oddKey = "1";
                outcome = 0;
                break;
            case R.id.event_item_odd_ftX_price_button:
                oddKey = "X";
                outcome = 1;
                break;
            case R.id.event_item_odd_ft2_price_button:
                oddKey = "2";
                outcome = 2;
                break;
            default:
                return;
        }

        if (bet != null) {
            // We use oddKey as betType
            Odd odd = GSportEventsManager.getInstance().findOddBetType(bet, oddKey, null);
            if (odd == null) {
                Toast.makeText(getContext(), R.string.no_longer_supported, Toast.LENGTH_SHORT).show();
                return;
            }

            // Find the SportEventItem for the event_id
            SportEventItem sportEventItem = null;
            int eventIndex = -1;
            if (m_sportEventsArrayAdapter != null) {
                // Finds the row by event id rather than by any stored position, so a reordered
                // list still resolves to the right row.
                for (int i = 0; i < m_sportEventsArrayAdapter.getCount(); i++) {
                    SportEventItem ei = m_sportEventsArrayAdapter.getItem(i);
                    if (ei != null && ei.getEventId() == eventId) {
                        sportEventItem = ei;
                        eventIndex = i;
                        break;
                    }
                }
            }

            // If the event has no row in the list any more, the selection is dropped with the
            // toast.
            if (sportEventItem != null && eventIndex >= 0) {

                // if event is already selected and is in first position.
                SportEventItem selectedEventItem = null;
                Integer selectedEventIndex1 = -1;
                // Puts the moved-up row back, the same way handleOnClick does, before updating the
                // slip.
                if (GSportEventsManager.getInstance().getIsEventSelectedMovedUp()) {
                    selectedEventItem = GSportEventsManager.getInstance().getSelectedEvent();
                    if (selectedEventItem != null) {
                        // Unselect the selected event
                        String[] sportEventSelectedOdds = GSportEventsManager.getInstance().getSelectedodds().get(0);
                        m_sportEventsArrayAdapter.removeItem(selectedEventItem);
                        m_sportEventsArrayAdapter.addItem(selectedEventItem);
                        GSportEventsManager.getInstance().setIsEventSelectedMovedUp(false);
                        selectedEventIndex1 = m_sportEventsArrayAdapter.getPosition(selectedEventItem);
                        GSportEventsManager.getInstance().pullSelectedOddsUpInFunctionOfTheUnselectedItem(selectedEventIndex1);
                        if (sportEventSelectedOdds != null) {
                            GSportEventsManager.getInstance().getSelectedodds().append(selectedEventIndex1, sportEventSelectedOdds);
                        }
                    }
                }

                // Same index rule as handleOnClick, except that the fallback is eventIndex, the
                // position found by the scan before the restore step moved any rows.
                if (selectedEventIndex1 != -1 && (selectedEventIndex1 == 1 || (selectedEventItem != null && sportEventItem.getEventId() == selectedEventItem.getEventId()))) {
                    GSportEventsManager.getInstance().updateBettingSlipEvents(event, bet, odd, selectedEventIndex1, outcome, "1");
                } else {
                    GSportEventsManager.getInstance().updateBettingSlipEvents(event, bet, odd, eventIndex, outcome, "1");
                }

                // Permits to display the new selected items on the events list
                if (m_sportEventsArrayAdapter != null) {
                    m_sportEventsArrayAdapter.notifyDataSetChanged();
                }
                // Do not forget to unselect the selected event
                GSportEventsManager.getInstance().setSelectedEvent(null);
            } else {
                Toast.makeText(getContext(), R.string.no_longer_supported, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_longer_supported, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves the row at the given position to the top, keeps its selected odds with it, scrolls to
     * the top and raises the moved-up flag that the click handlers later check.
     */
    public void setListItemClick(int position) {
        SportEventItem selectedEventItem = m_sportEventsArrayAdapter.getItem(position);

        // Retrieve the selected odds
        String[] sportEventSelectedOdds = GSportEventsManager.getInstance().getSelectedodds().get(position);

        // Select the new event
        m_sportEventsArrayAdapter.removeItem(selectedEventItem);
        // Inserting at 0 shifts the rows that were above the old position down by one.
        m_sportEventsArrayAdapter.insertItem(selectedEventItem, 0);
        // The manager receives the old position so it can shift its position-keyed odds to match
        // the insert; the saved odds are then stored under key 0.
        GSportEventsManager.getInstance().pushSelectedOddsDownInFunctionOfTheSelectedItem(position);
        // Keep the selected odds of the element now on first position
        if (sportEventSelectedOdds != null) {
            GSportEventsManager.getInstance().getSelectedodds().append(0, sportEventSelectedOdds);
        }

        // Permits to display the new selected items on the events list
        m_sportEventsArrayAdapter.notifyDataSetChanged();

        // The current selected_item is the first element item now
        getListView().requestFocus();
        // Scrolls to the row that was just moved to the top.
        getListView().setSelection(0);
        // announce that an event has been selected and has moved onto first position
        GSportEventsManager.getInstance().setIsEventSelectedMovedUp(true);
    }

    /**
     * Records which event was tapped, after first putting any moved-up row back in its place;
     * moving the tapped row to the top is done by setListItemClick, not here.
     */
    @Override // Fragment
    public void onListItemClick(ListView listView, View view, int i, long l) {
        super.onListItemClick(listView, view, i, l);

        // early checking on progress
        if (BettingSlipFragment.s_isInPlaceBetProcess) {
            // Row taps are ignored while a bet placement is in progress.
            return;
        }

        // If there is previously selected item then put it back in the list before switching to the newly selected item
        SportEventItem selectedEventItem = null;
        Integer selectedEventIndex1 = -1;
        // The assignment inside the condition fetches the selected event only when the moved-up
        // flag is set.
        if (GSportEventsManager.getInstance().getIsEventSelectedMovedUp() && (selectedEventItem = GSportEventsManager.getInstance().getSelectedEvent()) != null) {
            // user has already selected an event
            // unselect the previously selected item
            String[] sportEventSelectedOdds = GSportEventsManager.getInstance().getSelectedodds().get(0);
            m_sportEventsArrayAdapter.removeItem(selectedEventItem);
            m_sportEventsArrayAdapter.addItem(selectedEventItem);
            GSportEventsManager.getInstance().setIsEventSelectedMovedUp(false);
            selectedEventIndex1 = m_sportEventsArrayAdapter.getPosition(selectedEventItem);
            GSportEventsManager.getInstance().pullSelectedOddsUpInFunctionOfTheUnselectedItem(selectedEventIndex1);
            if (sportEventSelectedOdds != null) {
                GSportEventsManager.getInstance().getSelectedodds().append(selectedEventIndex1, sportEventSelectedOdds);
            }
        }

        // Click on the unselected list element or on selected element. In later case we should decrement i (position)
        int actualClickedPosition = selectedEventIndex1 != -1 && i == 0 ? selectedEventIndex1 : i <= selectedEventIndex1 && i > 0 ? i - 1 : i;
        SportEventItem sportEventItem = m_sportEventsArrayAdapter.getItem(actualClickedPosition); // Get the selected element
        // Only records the selected event; the adapter is then redrawn to show it.
        GSportEventsManager.getInstance().setSelectedEvent(sportEventItem);
        m_sportEventsArrayAdapter.notifyDataSetChanged(); // Permit to display the new selected item to the events list
    }

    /**
     * Redraws the rows so the adapter can show the slip's new selection; the adapter may not exist
     * yet, hence the check.
     */
    @Override
    public void addBettingSlipView(long eventId, long betId, String betType, String eventName, String oddPrice, String odd) {
        if (m_sportEventsArrayAdapter != null) {
            m_sportEventsArrayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the removed event's highlighted odd in the adapter before redrawing.
     */
    @Override
    public void removeBettingSlipView(long eventId) {
        if (m_sportEventsArrayAdapter != null) {
            m_sportEventsArrayAdapter.removeSelectedOdd(eventId);
            m_sportEventsArrayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the limit message as a long Snackbar on the focused view, or on the fragment's root
     * view; if neither exists, nothing is shown.
     */
    @Override
    public void showMaxSelectionError() {
        String maxSelectionErrorMessage = getString(R.string.max_selection_error_message);
        Snackbar myMessageBar;

        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            myMessageBar = Snackbar.make(getActivity().getCurrentFocus(), maxSelectionErrorMessage, Snackbar.LENGTH_LONG);
            if (getContext() != null) {
                // The background color is applied only when a context is available.
                int backgroundColor = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                myMessageBar.getView().setBackgroundColor(backgroundColor);
            }
            myMessageBar.show();
        } else if (getView() != null) {
            myMessageBar = Snackbar.make(getView(), maxSelectionErrorMessage, Snackbar.LENGTH_LONG);
            if (getContext() != null) {
                int backgroundColor = ContextCompat.getColor(getContext(), R.color.divider_list_events_title_layout);
                myMessageBar.getView().setBackgroundColor(backgroundColor);
            }
            myMessageBar.show();
        }
    }



    /**
     * Patches the existing adapter instead of rebuilding it. It first appends rows beyond
     * m_nbEvents, then removes rows for EventSyncManager's inactive indexes, then adds rows for
     * its active indexes. Both index lists are positions in the unsorted findAll result below and
     * are cleared once handled.
     */
    public void updateListEvents() {

        try (Realm instance = RealmProvider.getInstance().getRealm()) {

            // Unlike displayListEvents, this query is unsorted, so the positions line up with
            // EventSyncManager's index lists.
            final RealmResults<Event> eventsToSearch = instance.where(Event.class).findAll();

            // New rows use the same sport and gnInteger filters as the first build, but accept
            // status 0 or 1.
            for (int i = m_nbEvents; i < eventsToSearch.size(); i++) {
                Event event = eventsToSearch.get(i);
                if (event != null) {
                    int eventGn = event.getGnInteger();
                    long eventSportId = event.getSportId();
                    if (eventGn > 0 && (event.getStatus() == 0 || event.getStatus() == 1) && Long.toString(eventSportId).startsWith("3")) {
                        Bt bestBet = GSportEventsManager.getInstance().find1X2BestBet(event);

                        SportEventItem sportEventItem = new SportEventItem(event, bestBet);
                        // New rows are added only when an adapter already exists.
                        if (m_sportEventsArrayAdapter != null) {
                            getSportEventsArrayAdapter().addItem(sportEventItem);
                            Integer sportsEventIndex = m_sportEventsArrayAdapter.getPosition(sportEventItem);
                            // Tells the manager a row was inserted at this index, so the
                            // position-keyed odds stay aligned.
                            GSportEventsManager.getInstance().updateSelectedOddWhenEventAdded(sportsEventIndex);
                        }
                    }
                }
            }

            for (Integer eventIndex : EventSyncManager.getInstance().inactiveIndexes) {
                // Looks up the event at this index of the unsorted result.
                Event event = eventsToSearch.get(eventIndex);
                if (event != null) {
                    for (SportEventItem eventItem : getSportEventsArrayAdapter().getSportEventItems()) {
                        // Each row is matched by re-reading its event by id and comparing it with
                        // the inactive event.
                        Event eventItemToRemove = instance.where(Event.class).equalTo("id", eventItem.getEventId()).findFirst();
                        if (eventItemToRemove != null && eventItemToRemove.equals(event)) {
                            // A row that is currently open in the more-odds view is kept and only
                            // flagged for removal through the manager.
                            if (GSportEventsManager.getInstance().getIsOddMoreOptionsFragmentDisplayed()
                                    && GSportEventsManager.getInstance().getSelectedEvent() != null
                                    && GSportEventsManager.getInstance().getSelectedEvent().getEventId() == eventItem.getEventId()
                            ) {
                                GSportEventsManager.getInstance().setIsSelectedEventToRemove(true);
                            } else {
                                // remove event which is no more in events list
                                Integer sportsEventIndex = m_sportEventsArrayAdapter.getPosition(eventItem);
                                GSportEventsManager.getInstance().updateSelectedOddWhenEventRemoved(sportsEventIndex);
                                // do the following when event to remove is the selected one
                                if (GSportEventsManager.getInstance().getSelectedEvent() != null
                                        && eventItem.getEventId() == GSportEventsManager.getInstance().getSelectedEvent().getEventId()) {
                                    // When the removed row was the selected one, both the
                                    // selection and the moved-up flag are cleared, so no later
                                    // click restores a row that no longer exists.
                                    GSportEventsManager.getInstance().setSelectedEvent(null);
                                    GSportEventsManager.getInstance().setIsEventSelectedMovedUp(false);
                                }
                                getSportEventsArrayAdapter().removeItem(eventItem);
                            }
                            // Stops the scan right after the match, so at most one row goes per
                            // inactive index and the loop does not continue over a list that was
                            // just changed.
                            break;
                        }
                    }
                }
            }

            // clear removed events
            EventSyncManager.getInstance().inactiveIndexes.clear();

            for (Integer eventIndex : EventSyncManager.getInstance().activeIndexes) {
                // add new event to list
                Event event = eventsToSearch.get(eventIndex);
                if (event != null) {
                    long eventSportId = event.getSportId();
                    // Integer.parseInt throws NumberFormatException if the event's gn text is not
                    // a plain integer.
                    int eventGn = Integer.parseInt(event.getGn());
                    if (eventGn > 0 && (event.getStatus() == 0 || event.getStatus() == 1) && Long.toString(eventSportId).startsWith("3")) {
                        Bt bestBet = GSportEventsManager.getInstance().find1X2BestBet(event);

                        SportEventItem sportEventItem = new SportEventItem(event, bestBet);
                        getSportEventsArrayAdapter().addItem(sportEventItem);
                        // The manager's odds are shifted for the insert, the same way as in the
                        // first pass.
                        Integer sportsEventIndex = m_sportEventsArrayAdapter.getPosition(sportEventItem);
                        GSportEventsManager.getInstance().updateSelectedOddWhenEventAdded(sportsEventIndex);
                    }
                }
            }

            // clear new events
            EventSyncManager.getInstance().activeIndexes.clear();
            // Records the store size so the next incremental pass starts after these rows.
            m_nbEvents = eventsToSearch.size();
        }
    }

    /**
     * Progress reports are ignored.
     */
    @Override
    public void eventInitInProgress(int at, int to) {
    }

    @Override
    public void startingEventInit() {
        // Shows the loading layout again while the sync reinitializes the events.
        View v = m_fragment.findViewById(R.id.events_fragment_loading_layout);
        v.setVisibility(View.VISIBLE);
        // clear to force re-init of the whole list
        m_nbEvents = 0;
    }

    /**
     * Nothing runs when the initialization finishes.
     */
    @Override
    public void finishingEventInit() {
    }

    @Override
    public final void addBetbuilderEventToBettingSlip(BetBuilderEventBooked event) {
        // Hands this fragment and the booked event to BetBuilderEventsUtils, which does the
        // notification.
        BetBuilderEventsUtils.notifyEventBooked(this, event);
    }

    @Override
    public final void addBetbuilderEventsToBettingSlip(List events) {
        // Hands the raw list of booked events to BetBuilderEventsUtils along with this fragment.
        BetBuilderEventsUtils.notifyEventsList(this, events);
    }
}
