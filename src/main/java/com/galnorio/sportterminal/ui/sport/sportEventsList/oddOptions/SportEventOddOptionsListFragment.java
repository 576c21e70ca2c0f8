/*
 * Shows every open odd of the event currently selected in GSportEventsManager, read from Realm as
 * a header row per bet followed by rows of up to three odd buttons, plus a banner with the event's
 * details and live state. onResume first refreshes the banner with
 * updateSportEventOddOptionsListFragment, then rebuilds all rows with setOddOptionsItems, which
 * replaces the adapter. A button click goes through onClick. If the event already has a bet
 * builder entry in the slip, a confirm dialog removes it and handleOnCLickWithCapturedData looks
 * everything up again by id. Otherwise handleOnCLick acts on the clicked row directly. Slip
 * callbacks from the manager only redraw or unmark rows in the adapter.
 */
package com.galnorio.sportterminal.ui.sport.sportEventsList.oddOptions;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;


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
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventItem;
import com.galnorio.sportterminal.util.CommonUtils;


import app.data.DateFormatter;
import app.data.RealmProvider;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for the adapter's odd buttons and the back button, and as the
 * manager's slip callback target.
 */
public class SportEventOddOptionsListFragment extends ListFragment implements
        View.OnClickListener,
        GSportEventsManager.GSportEventsManagerInterface {

    /**
     * Stays null until setOddOptionsItems first runs in onResume, and is replaced by a fresh
     * adapter on every resume, so callers must null-check it.
     */
    private SportEventOddOptionsArrayAdapter m_sportEventOddOptionsArrayAdapter = null;
    /**
     * Set in onAttach from the host context, which must implement the interface.
     */
    private GSportsActivityInterface m_activityListener;
    /**
     * Root view inflated in onCreateView; setEventType and updateSportEventOddOptionsListFragment
     * dereference it, so they can only run after onCreateView.
     */
    private View m_fragment;

    /**
     * Handles a click on an odd button using the live row object; the button's parent layout tag
     * carries the button's index within the row.
     */
    private void handleOnCLick(View view, SportEventOddOptionsItem item) {
        String tag = (String) ((LinearLayout) view.getParent()).getTag();
        // Parses the characters after the first 13 of the parent tag as the index into the row's
        // name/line pairs.
        int ckIndex = Integer.parseInt(tag.substring(13));
        Pair<String, String> selectedPair = item.getOddNameLinePairs().get(ckIndex);
        String selectedOddName = selectedPair.first;
        String selectedOddLine = selectedPair.second;

        // Find Event By Id
        Realm realm = RealmProvider.getInstance().getRealm();
        // Resolves the Realm event from the selected event's id; the realm obtained here is not
        // closed in this method.
        Event selectedEvent = realm.where(Event.class).equalTo("id", GSportEventsManager.getInstance().getSelectedEvent().getEventId()).findFirst();
        // The adapter position of the clicked row decides the route: position 1 goes to the
        // activity, any other position goes straight to the betting slip.
        int position = m_sportEventOddOptionsArrayAdapter.getPosition(item);

        if (position == 1) {
            if (m_activityListener != null) {
                m_activityListener.onClickOnMainlyOddInOddOptionList(selectedEvent, item.getBet(), GSportEventsManager.getInstance().findOddBetType(item.getBet(), selectedOddName, selectedOddLine), ckIndex);
            }
        } else {
            // Passes the row position and button index to the manager along with the odd matched
            // by name and line within the bet.
            GSportEventsManager.getInstance().updateBettingSlipEvents(selectedEvent, item.getBet(), GSportEventsManager.getInstance().findOddBetType(item.getBet(), selectedOddName, selectedOddLine), position, ckIndex, "0");
        }

        // Redraws so the clicked button's selection state is shown.
        m_sportEventOddOptionsArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Same routing as handleOnCLick but driven by plain ids and strings captured before the bet
     * builder dialog, so the data is looked up again after the user confirms.
     */
    private void handleOnCLickWithCapturedData(long eventId, long betId, String oddName, String oddLine, int ckIndex) {
        Realm realm = RealmProvider.getInstance().getRealm();
        Event selectedEvent = realm.where(Event.class).equalTo("id", eventId).findFirst();
        // Each lookup below can fail if the event, bet or odd disappeared while the dialog was
        // open; every failure shows the same toast and stops.
        if (selectedEvent == null) {
            Toast.makeText(getContext(), R.string.no_longer_supported, Toast.LENGTH_SHORT).show();
            return;
        }

        Bt selectedBet = selectedEvent.getBts().where().equalTo("id", betId).findFirst();
        if (selectedBet == null) {
            Toast.makeText(getContext(), R.string.no_longer_supported, Toast.LENGTH_SHORT).show();
            return;
        }

        Odd selectedOdd = GSportEventsManager.getInstance().findOddBetType(selectedBet, oddName, oddLine);
        if (selectedOdd == null) {
            Toast.makeText(getContext(), R.string.no_longer_supported, Toast.LENGTH_SHORT).show();
            return;
        }

        // Scans the current adapter for the first row whose event id and bet id match; header rows
        // have a null event id and are skipped. The result is the first odds row of that bet,
        // which is not necessarily the row the user clicked.
        int position = -1;
        if (m_sportEventOddOptionsArrayAdapter != null) {
            for (int i = 0; i < m_sportEventOddOptionsArrayAdapter.getCount(); i++) {
                SportEventOddOptionsItem item = m_sportEventOddOptionsArrayAdapter.getItem(i);
                if (item == null || item.getEventId() == null) {
                    continue;
                }

                // Row event ids are stored as strings built from the event id, so they are parsed
                // back to long for the comparison.
                if (Long.parseLong(item.getEventId()) == eventId && item.getBet() != null && item.getBet().getId() == betId) {
                    position = i;
                    break;
                }
            }
        }

        // No matching row means the adapter was rebuilt without this bet.
        if (position < 0) {
            Toast.makeText(getContext(), R.string.no_longer_supported, Toast.LENGTH_SHORT).show();
            return;
        }

        if (position == 1) {
            if (m_activityListener != null) {
                m_activityListener.onClickOnMainlyOddInOddOptionList(selectedEvent, selectedBet, selectedOdd, ckIndex);
            }
        } else {
            GSportEventsManager.getInstance().updateBettingSlipEvents(selectedEvent, selectedBet, selectedOdd, position, ckIndex, "0");
        }

        if (m_sportEventOddOptionsArrayAdapter != null) {
            m_sportEventOddOptionsArrayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks the sport icon by exact sport name; an unmatched name leaves the icon view unchanged.
     */
    private void setEventType(Event event) {
        ImageView sportIconIV = m_fragment.findViewById(R.id.event_odd_options_list_event_type);
        switch (event.getSportName()) {
            case "Soccer":
                sportIconIV.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.soccer, null));
                break;
            case "Football":
                sportIconIV.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.football, null));
                break;
            case "Basketball":
                sportIconIV.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.basket_ball, null));
                break;
            case "Badminton":
                sportIconIV.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.badminton, null));
                break;
            case "Baseball":
                sportIconIV.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.baseball, null));
                break;
            case "Bowls":
                sportIconIV.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.bowls, null));
                break;
            case "Boxing":
                sportIconIV.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.boxing, null));
                break;
            case "Golf":
                sportIconIV.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.golf, null));
                break;
            case "IceHokey":
                sportIconIV.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.ice_hockey, null));
                break;
            case "Motor sport":
                sportIconIV.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.motor_sport, null));
                break;
            case "Rugby":
                sportIconIV.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.rugby, null));
                break;
            case "Snooker":
                sportIconIV.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.snooker, null));
                break;
            case "Tennis":
                sportIconIV.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.tennis, null));
                break;
            case "Volleyball":
                sportIconIV.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.volleyball, null));
                break;
            case "F1":
                sportIconIV.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.f_one, null));
                break;
        }
    }

    /**
     * Builds the rows for one event: for each bet with status 0 or 1, ordered by "o", it adds a
     * header row (only the bet, flagged true) and then rows of up to three name/line pairs, and
     * finally installs a new adapter.
     */
    private void setOddOptionsItems(Event selectedEvent) {
        ArrayList<SportEventOddOptionsItem> arrayList = new ArrayList<>();
        ArrayList<Pair<String, String>> oddNameLine = new ArrayList<>();
        // Status 1 marks the event as in play, which changes which bets are listed.
        boolean inPlay = selectedEvent.getStatus() == 1;
        RealmResults<Bt> bets = selectedEvent.getBts().where()
                .equalTo("s", 0)
                .or()
                .equalTo("s", 1)
                .findAll().sort("o", Sort.ASCENDING);
        // A bet is listed only if it has at least one odd whose status is not 2.
        for (Bt bet : bets) {
            //noinspection ConstantConditions
            Odd visibleOdd = bet.getOdds()
                    .where()
                    .notEqualTo("s", 2)
                    .findFirst();
            if ((bet.getStatus() == 0 || bet.getStatus() == 1) && bet.getOdds().size() > 0 && visibleOdd != null) {
                // In play, only bets whose id ends in the digit 1 are listed, for example id 4021
                // but not 4020. A bet that fails this while in play matches neither branch and is
                // skipped entirely.
                if (inPlay && String.valueOf(bet.getId()).charAt(String.valueOf(bet.getId()).length() - 1) == '1') {
                    RealmResults<Odd> odds = bet.getOdds().sort("l", Sort.ASCENDING, "order", Sort.ASCENDING);
                    arrayList.add(new SportEventOddOptionsItem(bet, null, null, null, true));
                    // Groups odds by their line string; odds with a null line are left out of the
                    // groups. Groups come out in HashMap order, while odds inside a group keep the
                    // "l" then "order" sort.
                    HashMap<String, List<Odd>> oddsSortedOnLine = new HashMap<>();
                    for (Odd odd : odds) {
                        if (odd.getLine() != null) {
                            String lineString = odd.getLine();
                            if (!oddsSortedOnLine.containsKey(lineString))
                                oddsSortedOnLine.put(lineString, new ArrayList<>());
                            oddsSortedOnLine.get(lineString).add(odd);
                        }
                    }

                    // When any odd has a line, only the grouped odds are shown, so null-line odds
                    // of the same bet are dropped.
                    if (oddsSortedOnLine.size() > 0) {
                        for (List<Odd> odd : oddsSortedOnLine.values()) {
                            // Counts only accepted odds, so every row is full except the last one
                            // of a group; for example, 5 accepted odds in one group give rows of 3
                            // and 2.
                            int itemsAdded = 0;
                            for (Odd validOdd : odd) {
                                if (validOdd.getStatus() != 0 && validOdd.getStatus() != 1) {
                                    continue;
                                }

                                oddNameLine.add(new Pair<>(validOdd.getName(), validOdd.getLine() != null ? validOdd.getLine() : ""));
                                itemsAdded++;
                                if (itemsAdded % 3 == 0) {
                                    // A copy of the pairs goes into the row because oddNameLine is
                                    // reused and cleared for the next row.
                                    arrayList.add(new SportEventOddOptionsItem(bet, new ArrayList<>(oddNameLine), String.valueOf(selectedEvent.getId()), validOdd.getLine(), false));
                                    oddNameLine.clear();
                                }
                            }
                            // Flushes the partial last row of each group, so no pairs carry over
                            // into the next group or the next bet.
                            if (!oddNameLine.isEmpty()) {
                                arrayList.add(new SportEventOddOptionsItem(bet, new ArrayList<>(oddNameLine), String.valueOf(selectedEvent.getId()), oddNameLine.get(0).second, false));
                                oddNameLine.clear();
                            }
                        }
                    } else {
                        // No odd has a line, so all accepted odds are chunked in threes and rows
                        // carry a null line.
                        int itemsAdded = 0;
                        for (Odd odd : odds) {
                            if (odd.getStatus() == 0 || odd.getStatus() == 1) {
                                oddNameLine.add(new Pair<>(odd.getName(), odd.getLine() != null ? odd.getLine() : ""));
                                itemsAdded++;
                                if (itemsAdded % 3 == 0) {
                                    arrayList.add(new SportEventOddOptionsItem(bet, new ArrayList<>(oddNameLine), String.valueOf(selectedEvent.getId()), null, false));
                                    oddNameLine.clear();
                                }
                            }
                        }

                        if (!oddNameLine.isEmpty()) {
                            arrayList.add(new SportEventOddOptionsItem(bet, new ArrayList<>(oddNameLine), String.valueOf(selectedEvent.getId()), null, false));
                            oddNameLine.clear();
                        }

                        // If the last item is still this bet's header, meaning none of its odds
                        // had status 0 or 1, the header is removed so no empty section shows.
                        if (arrayList.get(arrayList.size() - 1).getEventId() == null) {
                            arrayList.remove(arrayList.size() - 1);
                        }
                    }
                } else if (!inPlay) {
                    // Pre-match bets are all listed; this branch mirrors the in-play one but has
                    // no empty-header removal.
                    RealmResults<Odd> odds = bet.getOdds().sort("l", Sort.ASCENDING, "order", Sort.ASCENDING);
                    arrayList.add(new SportEventOddOptionsItem(bet, null, null, null, true));
                    HashMap<String, List<Odd>> oddsSortedOnLine = new HashMap<>();
                    for (Odd odd : odds) {
                        if (odd.getLine() != null) {
                            String lineString = odd.getLine();
                            if (!oddsSortedOnLine.containsKey(lineString))
                                oddsSortedOnLine.put(lineString, new ArrayList<>());
                            oddsSortedOnLine.get(lineString).add(odd);
                        }
                    }

                    if (oddsSortedOnLine.size() > 0) {
                        for (List<Odd> odd : oddsSortedOnLine.values()) {
                            // Unlike the in-play branch, the row break uses the raw index,
                            // rejected odds included. For example, if odd 0 is rejected and odds 1
                            // and 2 are accepted, then at i = 2 a row of only two pairs is
                            // flushed.
                            for (int i = 0; i < odd.size(); i++) {
                                if (odd.get(i).getStatus() == 0 || odd.get(i).getStatus() == 1) {
                                    oddNameLine.add(new Pair<>(odd.get(i).getName(), odd.get(i).getLine() != null ? odd.get(i).getLine() : ""));
                                    if ((i + 1) % 3 == 0) {
                                        arrayList.add(new SportEventOddOptionsItem(bet, new ArrayList<>(oddNameLine), String.valueOf(selectedEvent.getId()), odd.get(i).getLine(), false));
                                        oddNameLine.clear();
                                    }
                                }
                            }
                            if (!oddNameLine.isEmpty()) {
                                arrayList.add(new SportEventOddOptionsItem(bet, new ArrayList<>(oddNameLine), String.valueOf(selectedEvent.getId()), oddNameLine.get(0).second, false));
                                oddNameLine.clear();
                            }
                        }
                    } else {
                        // Same raw-index chunking over all odds when none has a line.
                        for (int i = 0; i < odds.size(); i++) {
                            if (odds.get(i).getStatus() == 0 || odds.get(i).getStatus() == 1) {
                                oddNameLine.add(new Pair<>(odds.get(i).getName(), odds.get(i).getLine() != null ? odds.get(i).getLine() : ""));
                                if ((i + 1) % 3 == 0) {
                                    arrayList.add(new SportEventOddOptionsItem(bet, new ArrayList<>(oddNameLine), String.valueOf(selectedEvent.getId()), null, false));
                                    oddNameLine.clear();
                                }
                            }
                        }

                        if (!oddNameLine.isEmpty()) {
                            arrayList.add(new SportEventOddOptionsItem(bet, new ArrayList<>(oddNameLine), String.valueOf(selectedEvent.getId()), null, false));
                            oddNameLine.clear();
                        }
                    }
                }
            }
        }

        // Tells the adapter whether a physical keyboard is present; without a context the flag is
        // false.
        final boolean detectCoordinates = getContext() != null && CommonUtils.isPhysicalKeyboardAvailable(getContext());
        m_sportEventOddOptionsArrayAdapter = new SportEventOddOptionsArrayAdapter(getActivity(), R.layout.event_odd_options_item, arrayList, detectCoordinates);
        // Registers this fragment so odd button clicks arrive in onClick.
        m_sportEventOddOptionsArrayAdapter.setButtonsListener(this);
        setListAdapter(m_sportEventOddOptionsArrayAdapter);
    }

    @Override
    public void addBettingSlipView(long eventId, long eventBetId, String oddName, String oddLine, String oddPrice, String oddType) {
        final BaseAdapter m_sportEventOddOptionsArrayAdapter = getSportEventOddOptionsArrayAdapter();
        if (m_sportEventOddOptionsArrayAdapter != null) {
            m_sportEventOddOptionsArrayAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            m_activityListener = (GSportsActivityInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + "must implement GSportActivity Interface");
        }
    }

    @Override
    public void onClick(View view) {
        if (BettingSlipFragment.s_isInPlaceBetProcess) {
            return;
        }

        if (view.getId() == R.id.event_odd_options_list_less) {
            // back button show more odds was clicked
            if (m_activityListener != null) {
                m_activityListener.onHideMoreOddsOptions();
            }
        } else if (GSportEventsManager.getInstance().getSelectedEvent() != null && RealmProvider.getInstance().getRealm() != null) {
            // Only views tagged with a row object are odd buttons, and they are also ignored once
            // placement after authorization has been approved.
            if (view.getTag() != null && view.getTag() instanceof SportEventOddOptionsItem && !BettingSlipFragment.s_isInPlaceBetAfterAuthorizationApproved) {
                final SportEventOddOptionsItem item = (SportEventOddOptionsItem) view.getTag();

                // Copies the clicked odd's ids and name/line into finals before any dialog, so the
                // confirm callback does not depend on the row or view still being current.
                final String tag = (String) ((LinearLayout) view.getParent()).getTag();
                final int capturedCkIndex = Integer.parseInt(tag.substring(13));
                final Pair<String, String> selectedPair = item.getOddNameLinePairs().get(capturedCkIndex);
                final String capturedOddName = selectedPair.first;
                final String capturedOddLine = selectedPair.second;
                final long capturedEventId = Long.parseLong(item.getEventId());
                final long capturedBetId = item.getBet().getId();

                // If the selected event already has a bet builder entry in the slip, a plain odd
                // cannot be added without first removing that entry, so the user is asked.
                if (GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().containsKey(GSportEventsManager.getInstance().getSelectedEvent().getEventId())) {
                    Runnable cancelFunction = () -> {
                        if (getActivity() != null && !getActivity().isFinishing())
                            getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), "Cancelled!", Toast.LENGTH_SHORT).show());
                    };
                    // On confirm, removes the event from the bet builder map and widget first,
                    // then routes the captured click; both callbacks do nothing if the activity is
                    // gone or finishing.
                    Runnable confirmFunction = () -> {
                        if (getActivity() != null && !getActivity().isFinishing())
                            getActivity().runOnUiThread(() -> {
                                GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().remove(capturedEventId);
                                GSportEventsManager.getInstance().removeEventFromBetbuilderWidget(capturedEventId);
                                handleOnCLickWithCapturedData(capturedEventId, capturedBetId, capturedOddName, capturedOddLine, capturedCkIndex);
                            });
                    };

                    (new ExistingBetbuilderDialog(getContext(),
                            cancelFunction, confirmFunction)).show();
                } else {
                    // No bet builder conflict, so the click is handled at once using the live row.
                    handleOnCLick(view, item);
                }
            }
        }
    }

    /**
     * Inflates the layout and wires the back button; the root is kept in m_fragment for later
     * lookups.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        m_fragment = inflater.inflate(R.layout.sport_odd_options_list_fragment, container, false);
        // Marks the banner text selected; a TextView only runs a marquee while it is selected.
        m_fragment.findViewById(R.id.event_info_banner_text).setSelected(true);
        m_fragment.findViewById(R.id.event_odd_options_list_less).setOnClickListener(this);
        return m_fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSportEventOddOptionsListFragment();
        SportEventItem selectedSportEvent = GSportEventsManager.getInstance().getSelectedEvent();
        if (selectedSportEvent != null) {
            // The realm is closed when this block ends, after the rows have been built.
            try (Realm realm = RealmProvider.getInstance().getRealm()) {
                Event selectedEvent = realm.where(Event.class).equalTo("id", selectedSportEvent.getEventId()).findFirst();
                if (selectedEvent != null) {
                    setOddOptionsItems(selectedEvent);
                }
            }
        }
    }

    @Override
    public void removeBettingSlipView(long id) {
        SportEventOddOptionsArrayAdapter m_sportEventOddOptionsArrayAdapter = getSportEventOddOptionsArrayAdapter();
        if (m_sportEventOddOptionsArrayAdapter != null) {
            m_sportEventOddOptionsArrayAdapter.removeSelectedOdd(id);
            m_sportEventOddOptionsArrayAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showMaxSelectionError() {
        // not used in this fragment
    }

    /**
     * Redraws the banner and live indicator for the selected event; it can be called from outside,
     * but only after onCreateView.
     */
    public void updateSportEventOddOptionsListFragment() {
        TextView eventLiveTimeView = m_fragment.findViewById(R.id.event_odd_options_list_event_live);
        // Resets the live text so the appends below start from a blank prefix rather than stacking
        // on the previous refresh.
        eventLiveTimeView.setText("  ");


        SportEventItem selectedSportEvent = GSportEventsManager.getInstance().getSelectedEvent();
        if (selectedSportEvent == null) {
            return;
        }


        try (Realm realm = RealmProvider.getInstance().getRealm()) {
            Event selectedEvent = realm.where(Event.class).equalTo("id", selectedSportEvent.getEventId()).findFirst();
            if (selectedEvent != null) {
                setEventType(selectedEvent);
                // Joins the group name, formatted date and hour, league, and home versus away,
                // separated by dashes.
                String eventInfo =
                        selectedEvent.getGn()
                                + "  -  " +
                                String.format("%s  %s",
                                        DateFormatter.formatDate(selectedEvent.getTime()),
                                        DateFormatter.formatHour(selectedEvent.getTime())) +
                                "  -  " + selectedEvent.getLeagueName() +
                                "  -  " + selectedEvent.getHome() + " VS " + selectedEvent.getAway();
                ((TextView) m_fragment.findViewById(R.id.event_info_banner_text)).setText(eventInfo);
                // Status 0 with a booked flag shows the pre-match icon; status 1 shows the in-play
                // icon, the clock and the score.
                if (selectedEvent.getStatus() == 0 && selectedEvent.getBook()) {
                    eventLiveTimeView.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.live_prematch, null), null, null, null);
                } else if (selectedEvent.getStatus() == 1) {
                    eventLiveTimeView.setTextColor(ResourcesCompat.getColor(m_fragment.getResources(), R.color.green_live, null));
                    eventLiveTimeView.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.live_inplay, null), null, null, null);
                    if ("Tennis".equals(selectedEvent.getSportName())) {
                        // For tennis the live time digits are rearranged: with "1234567" the text
                        // becomes "67" followed by "5"; times of five digits or fewer add nothing.
                        String timeString = String.valueOf(selectedEvent.getLive().getTime());
                        if (timeString.length() > 5) {
                            eventLiveTimeView.append(timeString.substring(5) + timeString.charAt(4));
                        }
                    } else {
                        // Other sports show the live time with a minute mark, for example 37 and a
                        // score of 1–0 give "  37' (1-0)".
                        eventLiveTimeView.append(selectedEvent.getLive().getTime() + "' ");
                    }
                    eventLiveTimeView.append("(" + selectedEvent.getLive().getHomeScore() + "-" + selectedEvent.getLive().getAwayScore() + ")");
                } else if (selectedEvent.getStatus() == 2 && m_sportEventOddOptionsArrayAdapter != null) {
                    m_sportEventOddOptionsArrayAdapter.clear();
                }
            }
        }
    }

    @Override
    public final void addBetbuilderEventToBettingSlip(BetBuilderEventBooked eventButtonSelectionsMap) {
        BetBuilderEventsUtils.notifyEventBooked(this, eventButtonSelectionsMap);
    }

    @Override
    public final void addBetbuilderEventsToBettingSlip(List<BetBuilderEventBooked> eventButtonSelectionsMaps) {
        BetBuilderEventsUtils.notifyEventsList(this, eventButtonSelectionsMaps);
    }

    /**
     * Returns null until the first onResume has built the rows.
     */
    public SportEventOddOptionsArrayAdapter getSportEventOddOptionsArrayAdapter() {
        return m_sportEventOddOptionsArrayAdapter;
    }
}
