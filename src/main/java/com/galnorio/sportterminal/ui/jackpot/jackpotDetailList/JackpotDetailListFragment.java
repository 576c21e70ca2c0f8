/*
 * Shows the events of the current jackpot pool game as a list with header rows, lets the user pick
 * odds, and keeps the selected row and betting slip held by the GSportJackpotManager singleton in
 * step with the list. onCreateView inflates the root view and wires the buttons. A full call to
 * displayJackpotDetailList builds the rows from BettingConfig.instance.currentGame and registers
 * this fragment as the slip listener. After that, odd and row clicks go to the manager, which
 * calls back updateJackpotBettingSlip to resort or redraw. Methods that touch the adapter need
 * that first full display.
 */
package com.galnorio.sportterminal.ui.jackpot.jackpotDetailList;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.ListFragment;

import androidx.core.content.res.ResourcesCompat;

import com.galnorio.common.model.pool.PoolEvent;
import com.galnorio.common.model.pool.PoolOdd;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.ui.GSportsActivityInterface;
import com.galnorio.sportterminal.ui.jackpot.JackpotBettingSlipFragment;
import com.galnorio.sportterminal.util.CustomComparator;

import io.realm.RealmResults;
import io.realm.Sort;

import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import config.BettingConfig;

/**
 * Fragment for a pool game's event list. It implements the activity callbacks for clicks and the
 * manager's slip callback.
 */
@SuppressWarnings("unchecked")
public class JackpotDetailListFragment extends ListFragment
        implements View.OnClickListener, GSportJackpotManager.JackpotBettingSlipInterface {

    /**
     * Root view inflated in onCreateView; the header and display methods read from it, so they
     * need onCreateView to have run first.
     */
    private View m_fragment;
    /**
     * Null until the first non-refresh display while an activity is attached.
     */
    private JackpotDetailArrayAdapter m_jackpotDetailArrayAdapter;

    /**
     * One-shot flag: when set before the view is created, onCreateView builds the list itself and
     * then clears it.
     */
    private boolean m_isDisplayedFromBookingCode = false;

    /**
     * Host activity, captured in onAttach; used to switch back to the pools view.
     */
    private GSportsActivityInterface m_activityListener;

    /**
     * Picks the header icon by exact match on the game's sport type name; a name not listed leaves
     * the image as it was.
     */
    private void setHeaderIcon() {
        ImageView m_sportImage = m_fragment.findViewById(R.id.jackpot_detail_header_icon);

        switch (BettingConfig.instance.currentGame.getSportTypeName()) {
            case "Soccer":
                m_sportImage.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.soccer, null));
                break;
            case "Basketball":
                m_sportImage.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.basket_ball, null));
                break;
            case "Tennis":
                m_sportImage.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.tennis, null));
                break;
            case "F1":
                m_sportImage.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.f_one, null));
                break;
            case "IceHokey":
                m_sportImage.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.ice_hockey, null));
                break;
            case "Football":
                m_sportImage.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.football, null));
                break;
            case "Golf":
                m_sportImage.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.golf, null));
                break;
            case "Volleyball":
                m_sportImage.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.volleyball, null));
                break;
            case "Motor sport":
                m_sportImage.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.motor_sport, null));
                break;
            case "Badminton":
                m_sportImage.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.badminton, null));
                break;

            case "Snooker":
                m_sportImage.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.snooker, null));
                break;
            case "Baseball":
                m_sportImage.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.baseball, null));
                break;
            case "Bowls":
                m_sportImage.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.bowls, null));
                break;
            case "Rugby":
                m_sportImage.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.rugby, null));
                break;
            case "Boxing":
                m_sportImage.setImageDrawable(ResourcesCompat.getDrawable(m_fragment.getResources(), R.mipmap.boxing, null));
                break;
        }
    }

    @SuppressWarnings("unused")
    public void displayJackpotDetailList(boolean isFromRefreshTimer) {
        setHeaderIcon();
        // US locale groups digits with commas, so a prize of 1234567 shows as "1,234,567".
        Format formatter = NumberFormat.getInstance(Locale.US);
        ((TextView)m_fragment.findViewById(R.id.jackpot_detail_header_title))
                .setText((String.format("%s - %s %s - %s", BettingConfig.instance.currentGame.getName(),
                        BettingConfig.instance.currentGame.getCurrencyCode(),
                        formatter.format(BettingConfig.instance.currentGame.getPrizes().get(0).getCurrentPrize()),
                        BettingConfig.instance.currentGame.getBetTypeName())));

        // A refresh only redraws the existing rows; the row list is rebuilt only on a full
        // display.
        if (!isFromRefreshTimer) {
            ArrayList<JackpotDetailItem> jackpotPoolEvents = new ArrayList<>();
            RealmResults<PoolEvent> poolEvents = BettingConfig.instance.currentGame.getEvents()
                    .where().sort("showOrder", Sort.ASCENDING).findAll();
            // Row 0 is always the main header, with event rows following in ascending showOrder;
            // every row records whether the screen is in landscape.
            jackpotPoolEvents.add(new JackpotDetailItem(-1L, JackpotDetailItem.EType.header,
                    (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)));
            for(int i = 0; i < poolEvents.size(); i++) {
                jackpotPoolEvents.add(new JackpotDetailItem(poolEvents.get(i).getId(), JackpotDetailItem.EType.item,
                        (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)));
            }
            // The reserve header goes right after the main events: with an event count of 13 and
            // reserves present, the main header is at 0, main events at 1 to 13, the reserve
            // header at 14 and reserves from 15.
            if(BettingConfig.instance.currentGame.getReserveCount() > 0) {
                jackpotPoolEvents.add(
                        BettingConfig.instance.currentGame.getEventCount() + 1,
                        new JackpotDetailItem(-1L, JackpotDetailItem.EType.headerReserve,
                                (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE))
                );
            }

            // The adapter is created only while the fragment has an activity.
            if (getActivity() != null) {
                m_jackpotDetailArrayAdapter = new JackpotDetailArrayAdapter(getActivity(),
                        R.layout.jackpot_details_item, jackpotPoolEvents);
            }
            m_jackpotDetailArrayAdapter.setButtonsListener(this);

            // Registers this fragment so that the manager calls updateJackpotBettingSlip when the
            // slip changes.
            GSportJackpotManager.getInstance().setJackpotBettingSlipListener(this);

            setListAdapter(m_jackpotDetailArrayAdapter);

            if (m_jackpotDetailArrayAdapter.getCount() > 1) {
                // Index 1 is the first event after the header, so the first event starts out
                // selected. With a header but no events there is no index 1, so nothing is
                // selected.
                GSportJackpotManager.getInstance().setSelectedJackpotDetailItem(m_jackpotDetailArrayAdapter.getItem(1));
                m_jackpotDetailArrayAdapter.notifyDataSetChanged();
            }
        }
        else {
            // Refresh path: relies on an adapter from an earlier full display.
            m_jackpotDetailArrayAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        // The host must implement GSportsActivityInterface; it is told at once that the jackpot
        // betting view is showing.
        super.onAttach(context);

        try {
            m_activityListener = (GSportsActivityInterface)context;
            m_activityListener.onShowJackpotBettingFragment();
        }
        catch (ClassCastException e){
            // Rethrows with a message naming the context that failed the cast.
            throw new ClassCastException(context + "must implement GSportActivity Interface");
        }
    }

    @Override
    public void onClick(View view) {
        // All clicks are ignored while a bet is being placed.
        if(JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess) return;

        if (view.getId() == R.id.jackpot_detail_header_less) {
            if (m_activityListener != null) {
                m_activityListener.onShowPoolsFragment(GSportJackpotManager.EJackpotViewType.pools);
            }
        }
        else {
            // Odd buttons carry their row's JackpotDetailItem as tag; other views without such a
            // tag do nothing.
            if(view.getTag() != null && view.getTag() instanceof JackpotDetailItem) {
                JackpotDetailItem jackpotDetailItem = (JackpotDetailItem)view.getTag();
                PoolEvent selectedPoolEvent = BettingConfig.instance.currentGame.getEvents()
                        .where().equalTo("id", jackpotDetailItem.getPoolEventId()).findFirst();

                // Picking an odd on a different event than the selected one clears the selection
                // and re-sorts the rows before the slip is updated.
                if(GSportJackpotManager.getInstance().getSelectedJackpotDetailItem() != null) {
                    if(!GSportJackpotManager.getInstance().getSelectedJackpotDetailItem().getPoolEventId().equals(selectedPoolEvent.getId())) {
                        GSportJackpotManager.getInstance().setSelectedJackpotDetailItem(null);
                        m_jackpotDetailArrayAdapter.sort(new CustomComparator());
                    }
                }

                // the parent's tag holds the odd id after a 20-character prefix
                String tmp = (String)((LinearLayout)view.getParent()).getTag();
                // A tag that is shorter than 20 characters or not numeric after them throws here.
                Long selectedPoolOddId = Long.parseLong(tmp.substring(20));
                PoolOdd selectedPoolOdd = selectedPoolEvent.getOdds()
                        .where().equalTo("id", selectedPoolOddId).findFirst();

                // The manager receives both the event and the chosen odd; the list redraw comes
                // back through updateJackpotBettingSlip.
                GSportJackpotManager.getInstance().updateJackpotBettingSlip(selectedPoolEvent, selectedPoolOdd);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        m_fragment = inflater.inflate(R.layout.jackpot_detail_list_fragment, container, false);
        // A TextView with marquee ellipsizing scrolls only while selected, so the title is marked
        // selected here.
        m_fragment.findViewById(R.id.jackpot_detail_header_title).setSelected(true);
        m_fragment.findViewById(R.id.jackpot_detail_header_less).setOnClickListener(this);

        // A booking-code display is built now because the list depends on the views that were just
        // inflated.
        if(m_isDisplayedFromBookingCode) {
            displayJackpotDetailList(false);
            m_isDisplayedFromBookingCode = false;
        }

        //Spin Button
        AppCompatButton buttonSpin = (AppCompatButton) m_fragment.findViewById(R.id.random_bet_btn);
        // Each of the three buttons is wired only if the inflated layout contains it.
        if (buttonSpin != null)
            buttonSpin.setOnClickListener(l -> handleRandomClick(l));

        //Favorite Button
        AppCompatButton buttonFav = (AppCompatButton) m_fragment.findViewById(R.id.fav_bet_btn);
        if (buttonFav != null)
            buttonFav.setOnClickListener(l -> handleFavClick(l));

        //Reset Button
        AppCompatButton buttonReset = (AppCompatButton) m_fragment.findViewById(R.id.reset_bet_btn);
        if (buttonReset != null)
            buttonReset.setOnClickListener(l -> handleResetClick(l));

        return m_fragment;
    }

    /**
     * Lets the adapter replace its item first, then drops the manager's selection.
     */
    public void onDeselectJackpotDetailItem() {
        m_jackpotDetailArrayAdapter.replaceItem();
        GSportJackpotManager.getInstance().setSelectedJackpotDetailItem(null);
    }

    public void onFavClicked() {
        // Clears the slip before the manager fills it with favourite odds.
        GSportJackpotManager.getInstance().updateJackpotBettingSlip(null, null);
        GSportJackpotManager.getInstance().selectOddsByFavorite();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        JackpotDetailItem jackpotDetailItem = m_jackpotDetailArrayAdapter.getItem(position);
        // Only event rows react; header rows and events whose status id is 3 are ignored.
        if(jackpotDetailItem.getItemType() == JackpotDetailItem.EType.item) {
            PoolEvent selectedPoolEvent = BettingConfig.instance.currentGame.getEvents()
                    .where().equalTo("id", jackpotDetailItem.getPoolEventId()).findFirst();

            if(selectedPoolEvent.getEventStatusId() != 3) {

                if (GSportJackpotManager.getInstance().getSelectedJackpotDetailItem() != null) {
                    if (!GSportJackpotManager.getInstance().getSelectedJackpotDetailItem().getPoolEventId().equals(jackpotDetailItem.getPoolEventId())) {
                        PoolEvent selectedJackpotDetailItem = BettingConfig.instance.currentGame.getEvents()
                                .where().equalTo("id", GSportJackpotManager.getInstance().getSelectedJackpotDetailItem().getPoolEventId()).findFirst();
                        int selectedJackpotDetailItemPos = m_jackpotDetailArrayAdapter.getPosition(GSportJackpotManager.getInstance().getSelectedJackpotDetailItem());

                        if (selectedJackpotDetailItem != null && selectedJackpotDetailItemPos == 0 && selectedJackpotDetailItem.getShowOrder() > 1) {
                            selectedJackpotDetailItem.getShowOrder();
                            selectedJackpotDetailItem.getShowOrder();
                        }
                    }
                }
                // True when nothing is selected or the tapped row belongs to another event;
                // tapping the already selected event changes nothing.
                boolean isNewOne = GSportJackpotManager.getInstance().getSelectedJackpotDetailItem() == null || !GSportJackpotManager.getInstance().getSelectedJackpotDetailItem().getPoolEventId().equals(jackpotDetailItem.getPoolEventId());

                if (isNewOne) {
                    // Rows are re-sorted before the new selection is stored, then redrawn.
                    m_jackpotDetailArrayAdapter.sort(new CustomComparator());
                    GSportJackpotManager.getInstance().setSelectedJackpotDetailItem(jackpotDetailItem);
                    m_jackpotDetailArrayAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void onRandomClicked() {
        // Clears the slip before the manager picks odds at random.
        GSportJackpotManager.getInstance().updateJackpotBettingSlip(null, null);
        GSportJackpotManager.getInstance().selectOddsRandomally();
    }

    public void onResetClicked() {
        // Clears the stored odds first, then refreshes the slip with no event or odd.
        GSportJackpotManager.getInstance().clearSelectedJackpotOdds();
        GSportJackpotManager.getInstance().updateJackpotBettingSlip(null, null);
    }

    /**
     * Makes the given row the selected one and moves it to the top of its section, main or
     * reserve, then scrolls to that section's header.
     */
    public void selectListItemByShortcut(JackpotDetailItem jackpotDetailItem) {
        GSportJackpotManager.getInstance().setSelectedJackpotDetailItem(jackpotDetailItem);

        int beforeMainReserve = 1;
        // The position is read before removal: with an event count of 13, a row at 16 is past the
        // main events and counts as reserve. A row not in the adapter gives -1 and is treated as
        // main.
        if(m_jackpotDetailArrayAdapter.getPosition(jackpotDetailItem) > BettingConfig.instance.currentGame.getEventCount()) {
            beforeMainReserve = 0;
        }
        m_jackpotDetailArrayAdapter.remove(jackpotDetailItem);
        if(beforeMainReserve == 1) {
            // Main rows go right below the main header at 0.
            m_jackpotDetailArrayAdapter.insert(jackpotDetailItem, 1);
        }
        else {
            // Reserve rows go right below the reserve header: with 13 events, at index 15.
            m_jackpotDetailArrayAdapter.insert(jackpotDetailItem, BettingConfig.instance.currentGame.getEventCount() + 2);
        }
        m_jackpotDetailArrayAdapter.notifyDataSetChanged();

        // Scrolls to row 0 for the main section or to the reserve header at index eventCount + 1,
        // which is 14 for 13 events.
        getListView().requestFocus();
        if(beforeMainReserve == 1) getListView().setSelection(0);
        else getListView().setSelection(BettingConfig.instance.currentGame.getEventCount() + 1);
    }

    @Override
    public void updateJackpotBettingSlip(int actionType, int val) {
        // Manager callback; only actionType -1 re-sorts the rows, and every call redraws them. val
        // is not read.
        if(actionType == -1) {
            m_jackpotDetailArrayAdapter.sort(new CustomComparator());
        }
        m_jackpotDetailArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Null before the first full display.
     */
    public JackpotDetailArrayAdapter getJackpotDetailArrayAdapter() {
        return m_jackpotDetailArrayAdapter;
    }

    private void handleRandomClick(View view) {onRandomClicked();}
    private void handleFavClick(View view) {onFavClicked();}
    private void handleResetClick(View view) {onResetClicked();}

    /**
     * Takes effect only if called before onCreateView runs.
     */
    public void setIsDisplayedFromBookingCode(boolean isDisplayedFromBookingCode) {
        m_isDisplayedFromBookingCode = isDisplayedFromBookingCode;
    }
}
