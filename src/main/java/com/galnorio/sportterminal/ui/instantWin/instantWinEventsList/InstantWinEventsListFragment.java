/*
 * Shows the instant-win games as a list with a header row and starts the game detail flow when a
 * game is tapped. When its view is created it queries Realm for the FastGame records in the first
 * session user's currency and stores them in GSportsInstantWinManager. The adapter is then built
 * or refreshed from that manager's list. A tap stores the chosen game id in InstantWinSyncManager
 * and asks the host activity, which must implement GSportsActivityInterface, to show the detail
 * dialog. While an id is stored, further taps are ignored.
 */
package com.galnorio.sportterminal.ui.instantWin.instantWinEventsList;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import app.data.RealmProvider;
import app.data.TerminalSession;
import app.sync.InstantWinSyncManager;


import com.galnorio.common.model.instantWin.FastGame;
import com.galnorio.sportterminal.GSportsInstantWinManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;
import com.galnorio.sportterminal.util.CommonUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class InstantWinEventsListFragment extends ListFragment {
    private GSportsActivityInterface m_activityListener;
    private InstantWinEventsArrayAdapter m_instantWinEventsArrayAdapter;
    private View m_fragment;

    public InstantWinEventsListFragment() {
    }

    private ArrayList<InstantWinEventItem> buildInstantWinEventList(ArrayList<InstantWinEventItem> eventItemList) {
        // Computed once per rebuild and passed to every item; it is false while the fragment has
        // no context.
        final boolean hasHardwareKeys = getContext() != null && CommonUtils.isPhysicalKeyboardAvailable(getContext());

        for (FastGame game : GSportsInstantWinManager.getInstance().getInstantWinGames()) {
            InstantWinEventItem instantWinEventItem = new InstantWinEventItem(game.getId(), hasHardwareKeys);
            eventItemList.add(instantWinEventItem);
        }
        return (eventItemList);
    }

    public void displayInstantWinEventsList(boolean forceRefresh) {
        if (getActivity() == null)
            return;

        // The first call creates the adapter and attaches it to the list, and later calls keep the
        // same adapter and replace its contents.
        if (m_instantWinEventsArrayAdapter == null) {
            ArrayList<InstantWinEventItem> instantWinEventList = buildInstantWinEventList(new ArrayList<>());
            m_instantWinEventsArrayAdapter = new InstantWinEventsArrayAdapter(getActivity(), R.layout.instant_win_event_item, instantWinEventList);
            setListAdapter(m_instantWinEventsArrayAdapter);
        } else {
            m_instantWinEventsArrayAdapter.clear();
            m_instantWinEventsArrayAdapter.addAll(buildInstantWinEventList(new ArrayList<>()));
            m_instantWinEventsArrayAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast throws when the host does not implement the interface, and the rethrown
            // exception names the host in its message.
            m_activityListener = (GSportsActivityInterface) context;
            // The host is notified on attach, before this fragment has any view.
            m_activityListener.onShowInstantWinFragment();
        } catch (ClassCastException exception) {
            throw new ClassCastException(context + "must implement GSportActivity Interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        m_fragment = inflater.inflate(R.layout.instant_win_events_list_fragment, container, false);
        Realm realm = null;

        try {
            realm = RealmProvider.getInstance().getRealm();

            // Loading is skipped when Realm is unavailable, already inside a transaction, or
            // empty, and the list then has no adapter.
            if (realm != null && !realm.isInTransaction() && !realm.isEmpty()) {
                realm.beginTransaction();
                updateView(realm);
                realm.commitTransaction();
            }
        } catch (IllegalStateException | NullPointerException ignored) {
        } finally {
            // Runs on every path, including after a caught exception.
            RealmProvider.closeRealm(realm);
        }

        return m_fragment;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // position 0 is the list header
        if (position == 0)
            return;
        // A stored gameId blocks any new selection until it is cleared elsewhere.
        if (InstantWinSyncManager.instance.gameId != null)
            return;
        // The header shifts positions by one, so tapping list position 3 reads adapter item 2.
        InstantWinEventItem item = m_instantWinEventsArrayAdapter.getItem(position - 1);
        if (m_activityListener == null || item == null)
            return;

        // The id is set before the dialog is requested, so it is already in place when the dialog
        // opens.
        InstantWinSyncManager.instance.gameId = item.getInstantWinGameId();
        m_activityListener.onShowInstantWinDetailDialog();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LayoutInflater inflater = getLayoutInflater();
        // The list is passed as parent only for layout parameters; addHeaderView puts the header
        // at position 0, which onListItemClick skips.
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.instant_win_event_list_header, getListView(), false);
        getListView().addHeaderView(header);
    }

    public void updateView(Realm realm) {
        // Does nothing while the fragment is not attached to an activity.
        if (isAdded()) {
            TerminalSession.getInstance();
            // Filters by the currency of the first session user, parsing its id string as an int,
            // and sorts the results by ascending id.
            RealmResults<FastGame> games = realm.where(FastGame.class)
                    .equalTo("currencyId", Integer.parseInt(TerminalSession.instance.users.getUsers().get(0).getData().getCurrency().getId()))
                    .findAll()
                    .sort("id");
            if (games != null) {
                // A subList over the full range passes every result to the manager, and
                // buildInstantWinEventList reads them back from there.
                GSportsInstantWinManager.getInstance().setInstantWinGames(games.subList(0, games.size()));
                displayInstantWinEventsList(true);
            }
            // The toast follows a flag kept by InstantWinSyncManager, not the size of this query's
            // results.
            if (InstantWinSyncManager.instance.emptyResult) {
                Toast toast = Toast.makeText(m_fragment.getContext(), getResources().getString(R.string.no_games_instant_win), Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    public InstantWinEventsArrayAdapter getInstantWinEventsArrayAdapter() {
        return m_instantWinEventsArrayAdapter;
    }
}
