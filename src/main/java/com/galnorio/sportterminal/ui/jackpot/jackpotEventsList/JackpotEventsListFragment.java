/*
 * Lists jackpot pools or results as grouped rows. On view creation it registers itself as the
 * jackpot manager's games listener and runs updateView inside a Realm transaction; updateView
 * queries games by status and by the session user's currency for the current view type, passes
 * them to the manager for sorting, and rebuilds the adapter from the manager's grouped games.
 * Clicks go to the host activity, which must implement GSportsActivityInterface, to open a pool or
 * result detail.
 */
package com.galnorio.sportterminal.ui.jackpot.jackpotEventsList;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;


import com.galnorio.common.model.pool.Game;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;
import com.galnorio.sportterminal.util.CommonUtils;

import app.data.TerminalSession;
import app.data.RealmProvider;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JackpotEventsListFragment extends ListFragment implements GSportJackpotManager.JackpotGamesInterface {
    private GSportsActivityInterface m_activityListener;
    private JackpotEventsArrayAdapter m_jackpotEventsArrayAdapter;

    /**
     * Appends one header item per group, carrying that group's first game id, then one body item
     * per game in the group; a group of three games adds four items. Groups come in the map's
     * iteration order.
     */
    private ArrayList<JackpotEventItem> buildJackpotEventList(ArrayList<JackpotEventItem> jackpotEventLeagueItems) {
        // Checked once per rebuild and passed to every item built in it.
        boolean has_hardware_keys = getContext() != null && CommonUtils.isPhysicalKeyboardAvailable(getContext());

        Map<String, List<Game>> game_list_grouped = GSportJackpotManager.getInstance().getGameListGroupedByBetIdAndSportId();

        for (Map.Entry<String, List<com.galnorio.common.model.pool.Game>> gameList : game_list_grouped.entrySet()) {
            JackpotEventItem jackpotEventLeagueItem = new JackpotEventItem(gameList.getValue().get(0).getId(), JackpotEventItem.EJackpotEventItemType.header, has_hardware_keys);
            jackpotEventLeagueItems.add(jackpotEventLeagueItem);

            for (int i = 0; i < gameList.getValue().size(); i++) {
                Game pool_game = gameList.getValue().get(i);

                jackpotEventLeagueItem = new JackpotEventItem(pool_game.getId(), JackpotEventItem.EJackpotEventItemType.body, has_hardware_keys);
                jackpotEventLeagueItems.add(jackpotEventLeagueItem);
            }
        }

        return jackpotEventLeagueItems;
    }

    public void displayJackpotEventsList(boolean refresh) {
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        // The first call creates and sets the adapter; later calls clear and refill that same
        // adapter, so the ListView keeps it, and notify it to redraw.
        if (m_jackpotEventsArrayAdapter == null) {
            ArrayList<JackpotEventItem> jackpotEventItems = buildJackpotEventList(new ArrayList<>());

            m_jackpotEventsArrayAdapter = new JackpotEventsArrayAdapter(activity, R.layout.jackpot_event_item_cell, jackpotEventItems);
            setListAdapter(m_jackpotEventsArrayAdapter);
        } else {
            m_jackpotEventsArrayAdapter.clear();
            m_jackpotEventsArrayAdapter.addAll(buildJackpotEventList(new ArrayList<>()));
            m_jackpotEventsArrayAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host is kept for click handling and told at once that the jackpot fragment is
            // shown; a host of any other type gets a ClassCastException whose message names it.
            m_activityListener = (GSportsActivityInterface) context;
            m_activityListener.onShowJackpotFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(context + "must implement GSportActivity Interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.jackpot_events_list_fragment, container, false);

        // Registers before the first load so later updateView calls from the manager reach this
        // fragment.
        GSportJackpotManager.getInstance().setJackpotGamesListener(this);

        Realm realm = null;

        try {
            realm = RealmProvider.getInstance().openRealm();

            if (realm == null) {
                return view;
            }

            // Loads only when the Realm holds data and no transaction is already open, because
            // Realm does not allow nested transactions; updateView runs inside the transaction,
            // which is committed before the Realm is closed.
            if (!realm.isInTransaction() && !realm.isEmpty()) {
                realm.beginTransaction();

                updateView(realm);

                realm.commitTransaction();
            }

        } catch (Exception e) {
        } finally {
            RealmProvider.closeRealm(realm);
        }

        return view;
    }

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Header items carry their group's first game id, so a click on a header opens that game's
        // detail just as its body row would.
        JackpotEventItem objectClicked = m_jackpotEventsArrayAdapter.getItem(position);

        if (m_activityListener != null && objectClicked != null) {
            if (GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools) {
                m_activityListener.onShowPoolDetailFragment(objectClicked.getPoolGameId());
            } else if (GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.results) {
                m_activityListener.onShowPoolResultDetailFragment(objectClicked.getPoolGameId());
            }
        }
    }

    @Override
    public void updateView(Realm realm) {
        // Skips the work when the fragment is not added, since displayJackpotEventsList needs an
        // activity and the manager may call this at any time.
        if (!isAdded()) {
            return;
        }

        RealmResults<Game> gameResults = null;

        if (GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools) {
            // Pools mode matches games with status 2 in the currency of the session's first user,
            // whose currency id string is parsed to an int.
            gameResults = realm.where(Game.class)
                    .equalTo("status", Integer.valueOf(2))
                    .and()
                    .equalTo("currencyId", Integer.valueOf(Integer.parseInt(TerminalSession.getInstance().users.getUsers().get(0).getData().getCurrency().getId())))
                    .findAll();
        } else if (GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.results) {
            // Results mode matches status 3 or status 4, each paired with the same currency
            // condition.
            gameResults = realm.where(Game.class)
                    .equalTo("status", Integer.valueOf(3))
                    .and()
                    .equalTo("currencyId", Integer.valueOf(Integer.parseInt(TerminalSession.getInstance().users.getUsers().get(0).getData().getCurrency().getId())))
                    .or()
                    .equalTo("status", Integer.valueOf(4))
                    .and()
                    .equalTo("currencyId", Integer.valueOf(Integer.parseInt(TerminalSession.getInstance().users.getUsers().get(0).getData().getCurrency().getId())))
                    .findAll();
        }

        if (gameResults != null) {
            // subList over the full size hands every matched game to the manager as a List, and
            // the rows are then rebuilt from the manager's grouped games. When neither view type
            // matches, gameResults stays null and the list is left as it was.
            GSportJackpotManager.getInstance().sortAvailablePools(gameResults.subList(0, gameResults.size()));

            displayJackpotEventsList(true);
        }
    }

    public JackpotEventsArrayAdapter getJackpotEventsArrayAdapter() {
        return m_jackpotEventsArrayAdapter;
    }
}
