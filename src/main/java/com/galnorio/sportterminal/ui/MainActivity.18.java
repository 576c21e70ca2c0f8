package com.galnorio.sportterminal.ui;

import android.view.View;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import app.data.AppContext;
import app.data.EventKind;
import app.data.UserUpdateListener;
import config.BettingConfig;
import app.eventsync.PinEntryListener;
import com.galnorio.common.model.pool.Game;
import com.galnorio.sportterminal.ActivityStoppedManager;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.authorizations.AuthorizationManager;
import com.galnorio.sportterminal.services.BatteryStateService;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.instantWin.InstantWinDialogFragment;
import com.galnorio.sportterminal.ui.instantWin.InstantWinMenuBarFragment;
import com.galnorio.sportterminal.ui.instantWin.instantWinEventsList.InstantWinEventsListFragment;
import com.galnorio.sportterminal.ui.jackpot.JackpotBettingSlipFragment;
import com.galnorio.sportterminal.ui.jackpot.JackpotMenuBarFragment;
import com.galnorio.sportterminal.ui.jackpot.jackpotDetailList.JackpotDetailListFragment;
import com.galnorio.sportterminal.ui.jackpot.jackpotEventsList.JackpotEventsListFragment;
import com.galnorio.sportterminal.ui.jackpot.jackpotResultDetailList.JackpotResultDetailListFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailFragment;
import com.galnorio.sportterminal.ui.lotto.lottoBettingDetailFragment.LottoBettingDetailFragment;
import com.galnorio.sportterminal.ui.lotto.lottoMenuBar.LottoMenuBarFragment;
import com.galnorio.sportterminal.ui.lotto.lottoProductsList.LottoProductFragment;
import com.galnorio.sportterminal.ui.lotto.lottoProductsList.LottoProductItem;
import com.galnorio.sportterminal.ui.lotto.lottoResults.LottoResultsFragment;
import com.galnorio.sportterminal.ui.menu.MenuBottomSheetDialogFragment;
import com.galnorio.sportterminal.ui.payout.PayoutInterface;
import com.galnorio.sportterminal.ui.pincomponent.PinManagementListener;
import com.galnorio.sportterminal.ui.sport.GSportsMenuBarFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PlaceBetDialogFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.ui.sport.sportEventsList.oddOptions.SportEventOddOptionsListFragment;
import com.galnorio.sportterminal.ui.transfer.TransferDialogFragment;

public class MainActivity extends FragmentActivity implements GSportsActivityInterface, PlaceBetDialogFragment.PlaceBetInterface,
        GSportsApiManager.GSPortsApi_answerJson, PayoutInterface, UserUpdateListener, View.OnClickListener, NetworkStateService.NetworkStateServiceMainInterface,
        MenuBottomSheetDialogFragment.GSportMenuInterface, TransferDialogFragment.TransferInterface, GSportsApiManager.GSPortsApi_placeBetAuthorizationInterface,
        AuthorizationManager.AuthorizationManagerInterface, GSportsApiManager.GSPortsApi_placeBetConnectionLostInterface,
        PrintingFragmentView.PrintingViewInterface, NetworkStateService.NetworkStateServiceInterface, GSportEventsManager.BettingSlipDataManagerInterface, PinEntryListener,
        PinManagementListener, BatteryStateService.BatteryIndicatorChangeListener, InstantWinDialogFragment.InstantWinPlaceBetInterface {

    FragmentManager m_fragmentViewManager;

    @Override
    public void onShowPoolDetailFragmentFromBookingCode(Game i_gameObj) {
        JackpotMenuBarFragment l_jackpotMenuBarFragment = (JackpotMenuBarFragment) m_fragmentViewManager.findFragmentByTag("jackpotMenuBar");
        JackpotBettingSlipFragment l_jackpotBettingSlipFragment = (JackpotBettingSlipFragment) m_fragmentViewManager.findFragmentByTag("jackpotBettingSlip");
        JackpotDetailListFragment l_jackpotDetailListFragment = (JackpotDetailListFragment)m_fragmentViewManager.findFragmentByTag("jackpotDetailList");
        if (l_jackpotMenuBarFragment == null) {
            l_jackpotMenuBarFragment = new JackpotMenuBarFragment();
        }

        if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.SPORTS) {
            // Sport selections are cleared before leaving sports so they do not stay on the sport
            // betting slip once jackpot takes over.
            onEraseAllBettingSlipRows();
            GSportsMenuBarFragment l_menuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
            BettingSlipFragment l_bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
            if (GSportEventsManager.getInstance().getIsOddMoreOptionsFragmentDisplayed()) {
                SportEventOddOptionsListFragment l_oddOptionsFragmentToRemove = (SportEventOddOptionsListFragment) m_fragmentViewManager.findFragmentByTag("oddOptions");
                FragmentTransaction l_fragmentTransaction = m_fragmentViewManager.beginTransaction();
                l_fragmentTransaction.remove(l_oddOptionsFragmentToRemove);
                l_fragmentTransaction.commit();
                // The removal is flushed at once so the odd options fragment is off the screen
                // before the jackpot fragments are added in the next transaction, rather than both
                // changes waiting in the queue together.
                m_fragmentViewManager.executePendingTransactions();
            }

            if (l_jackpotDetailListFragment == null) {
                l_jackpotDetailListFragment = new JackpotDetailListFragment();
            }
            if (l_jackpotBettingSlipFragment == null) {
                l_jackpotBettingSlipFragment = new JackpotBettingSlipFragment();
            }
            // The sports menu bar and betting slip are swapped for the three jackpot fragments
            // only when both are still attached; otherwise the layout is left as it is, while the
            // product type and event kind below still switch to jackpot.
            if (l_menuBarFragment.isAdded() && l_bettingSlipFragment.isAdded()) {
                FragmentTransaction l_fragmentTransaction = m_fragmentViewManager.beginTransaction();
                l_fragmentTransaction.remove(l_menuBarFragment);
                l_fragmentTransaction.remove(l_bettingSlipFragment);
                l_fragmentTransaction.add(R.id.menu_bar_container, l_jackpotMenuBarFragment, "jackpotMenuBar");
                l_fragmentTransaction.add(R.id.event_list_container, l_jackpotDetailListFragment, "jackpotDetailList");
                l_fragmentTransaction.add(R.id.betting_slip_container, l_jackpotBettingSlipFragment, "jackpotBettingSlip");
                l_fragmentTransaction.commit();
            }
            l_menuBarFragment.setHasFocus(false);
            // The product manager and the app context both hold the active product, so they are
            // switched together here; each later branch that moves to jackpot sets both in the
            // same order.
            GSportProductManager.getInstance().setProductType(GSportProductManager.EProductType.JACKPOT);
            AppContext.instance.setEventKind(EventKind.JACKPOT);
            // These flags are set whether or not the transaction above ran, so the jackpot detail
            // list and slip know they were opened from a booking code even when they were reused
            // from the manager by tag.
            l_jackpotDetailListFragment.setIsDisplayedFromBookingCode(true);
            l_jackpotBettingSlipFragment.setIsDisplayFromBookingCode(true);
        } else if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.JACKPOT) {
            // A null game while already in jackpot means the pools list is showing; it is replaced
            // by the betting slip and detail list. A non-null game goes to the branch below.
            if(i_gameObj == null){
                JackpotEventsListFragment l_jackpotEventsListFragment = (JackpotEventsListFragment) m_fragmentViewManager.findFragmentByTag("jackpotEventsListView");

                if (l_jackpotBettingSlipFragment == null) {
                    l_jackpotBettingSlipFragment = new JackpotBettingSlipFragment();
                }
                if (l_jackpotDetailListFragment == null) {
                    l_jackpotDetailListFragment = new JackpotDetailListFragment();
                }

                if (l_jackpotEventsListFragment != null) {
                    FragmentTransaction l_fragmentTransaction = m_fragmentViewManager.beginTransaction();
                    l_fragmentTransaction.remove(l_jackpotEventsListFragment);
                    l_fragmentTransaction.add(R.id.betting_slip_container, l_jackpotBettingSlipFragment, "jackpotBettingSlip");
                    l_fragmentTransaction.add(R.id.event_list_container, l_jackpotDetailListFragment, "jackpotDetailList");
                    l_fragmentTransaction.commit();
                }
                l_jackpotDetailListFragment.setIsDisplayedFromBookingCode(true);
                l_jackpotBettingSlipFragment.setIsDisplayFromBookingCode(true);
            }
            else{
                // When the results view is open, the result detail list is the fragment in the
                // event list container and is the one replaced.
                if (GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.results) {
                    JackpotResultDetailListFragment l_jackpotResultDetailListFragment = (JackpotResultDetailListFragment) m_fragmentViewManager.findFragmentByTag("jackpotResultDetailList");

                    if (l_jackpotBettingSlipFragment == null) {
                        l_jackpotBettingSlipFragment = new JackpotBettingSlipFragment();
                    }
                    if (l_jackpotDetailListFragment == null) {
                        l_jackpotDetailListFragment = new JackpotDetailListFragment();
                    }

                    if (l_jackpotResultDetailListFragment != null) {
                        FragmentTransaction l_fragmentTransaction = m_fragmentViewManager.beginTransaction();
                        l_fragmentTransaction.remove(l_jackpotResultDetailListFragment);
                        l_fragmentTransaction.add(R.id.betting_slip_container, l_jackpotBettingSlipFragment, "jackpotBettingSlip");
                        l_fragmentTransaction.add(R.id.event_list_container, l_jackpotDetailListFragment, "jackpotDetailList");
                        l_fragmentTransaction.commit();
                    }
                    l_jackpotDetailListFragment.setIsDisplayedFromBookingCode(true);
                    l_jackpotBettingSlipFragment.setIsDisplayFromBookingCode(true);
                }
                else {
                    // Outside the results view the detail list and slip are already on screen, so
                    // they are refreshed in place. The slip gets the line count from the jackpot
                    // manager and the configured amount per line.
                    l_jackpotDetailListFragment.displayJackpotDetailList(false);
                    l_jackpotBettingSlipFragment.displayJackpotBettingSlip();
                    l_jackpotBettingSlipFragment.updateJackpotBettingSlip(GSportJackpotManager.getInstance().getNumberOfLine(false), BettingConfig.instance.betSettings.getBetAmountPerLine());
                }
            }
            // In the jackpot case the menu bar is told the pools button is selected, whichever of
            // the three paths above ran.
            l_jackpotMenuBarFragment.onPoolsButtonSelection();
        } else if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.INSTANT_WIN) {
            // switching from instant win products to jackpot pool
            InstantWinMenuBarFragment l_instantWinMenuBarFragment = (InstantWinMenuBarFragment) m_fragmentViewManager.findFragmentByTag("instantWinMenuBar");
            InstantWinEventsListFragment l_instantWinEventsList = (InstantWinEventsListFragment) m_fragmentViewManager.findFragmentByTag("instantWinEventsListVIew");

            if (l_jackpotDetailListFragment == null) {
                l_jackpotDetailListFragment = new JackpotDetailListFragment();
            }
            if (l_jackpotBettingSlipFragment == null) {
                l_jackpotBettingSlipFragment = new JackpotBettingSlipFragment();
            }

            // The instant win fragments are swapped only when both are found and attached; a
            // missing one leaves the layout untouched.
            if (l_instantWinEventsList != null && l_instantWinMenuBarFragment != null && l_instantWinMenuBarFragment.isAdded() && l_instantWinEventsList.isAdded()) {
                FragmentTransaction l_fragmentTransaction = m_fragmentViewManager.beginTransaction();
                l_fragmentTransaction.remove(l_instantWinMenuBarFragment);
                l_fragmentTransaction.remove(l_instantWinEventsList);
                // The jackpot menu bar may already be attached, and adding it a second time would
                // fail, so it is only added when absent.
                if (!l_jackpotMenuBarFragment.isAdded()) {
                    l_fragmentTransaction.add(R.id.menu_bar_container, l_jackpotMenuBarFragment, "jackpotMenuBar");
                }
                l_fragmentTransaction.add(R.id.event_list_container, l_jackpotDetailListFragment, "jackpotDetailList");
                l_fragmentTransaction.add(R.id.betting_slip_container, l_jackpotBettingSlipFragment, "jackpotBettingSlip");
                l_fragmentTransaction.commit();
            }

            if (l_instantWinMenuBarFragment != null) {
                l_instantWinMenuBarFragment.setHasFocus(false);
            }
            GSportProductManager.getInstance().setProductType(GSportProductManager.EProductType.JACKPOT);
            AppContext.instance.setEventKind(EventKind.JACKPOT);
            l_jackpotDetailListFragment.setIsDisplayedFromBookingCode(true);
            l_jackpotBettingSlipFragment.setIsDisplayFromBookingCode(true);
        }
        else if(GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.LOTTO || GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.RAPIDOS)
        {
            // Any open pay table is closed first so it is not left over the jackpot screens.
            if(GSportsLottoTraditionnalManager.getInstance().getIsPayTableShown()) {
                onDismissPayTableFragment();
            }
            LottoMenuBarFragment l_lottoMenuBarFragment = (LottoMenuBarFragment) m_fragmentViewManager.findFragmentByTag("lottoMenuBar");

            if (l_jackpotDetailListFragment == null) {
                l_jackpotDetailListFragment = new JackpotDetailListFragment();
            }

            if (l_jackpotBettingSlipFragment == null) {
                l_jackpotBettingSlipFragment = new JackpotBettingSlipFragment();
            }

            // A null lotto data id means no lotto product is open, so the screen shows either the
            // product list or the results, and that fragment is the one replaced.
            if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() == null) {

                if(!GSportsLottoTraditionnalManager.getInstance().getIsResultsFragmentShown()) {
                    LottoProductFragment l_lottoProductFragment = (LottoProductFragment) m_fragmentViewManager.findFragmentByTag("lottoProducts");// Get a reference to the fragment

                    if (l_lottoProductFragment != null && l_lottoMenuBarFragment != null && l_lottoMenuBarFragment.isAdded() && l_lottoProductFragment.isAdded()) {
                        FragmentTransaction l_fragmentTransaction = m_fragmentViewManager.beginTransaction();
                        l_fragmentTransaction.remove(l_lottoMenuBarFragment);
                        l_fragmentTransaction.remove(l_lottoProductFragment);// Remove the fragment's view
                        if (!l_jackpotMenuBarFragment.isAdded()) {
                            l_fragmentTransaction.add(R.id.menu_bar_container, l_jackpotMenuBarFragment, "jackpotMenuBar");
                        }
                        l_fragmentTransaction.add(R.id.event_list_container, l_jackpotDetailListFragment, "jackpotDetailList");
                        l_fragmentTransaction.add(R.id.betting_slip_container, l_jackpotBettingSlipFragment, "jackpotBettingSlip");
                        l_fragmentTransaction.commit();
                    }
                }
                else {
                    LottoResultsFragment l_lottoResultsFragment = (LottoResultsFragment) m_fragmentViewManager.findFragmentByTag("lottoResults");// Get a reference to the fragment

                    if (l_lottoResultsFragment != null && l_lottoMenuBarFragment != null && l_lottoMenuBarFragment.isAdded() && l_lottoResultsFragment.isAdded()) {
                        FragmentTransaction l_fragmentTransaction = m_fragmentViewManager.beginTransaction();
                        l_fragmentTransaction.remove(l_lottoMenuBarFragment);
                        l_fragmentTransaction.remove(l_lottoResultsFragment);// Remove the fragment's view
                        if (!l_jackpotMenuBarFragment.isAdded()) {
                            l_fragmentTransaction.add(R.id.menu_bar_container, l_jackpotMenuBarFragment, "jackpotMenuBar");
                        }
                        l_fragmentTransaction.add(R.id.event_list_container, l_jackpotDetailListFragment, "jackpotDetailList");
                        l_fragmentTransaction.add(R.id.betting_slip_container, l_jackpotBettingSlipFragment, "jackpotBettingSlip");
                        l_fragmentTransaction.commit();
                    }
                }
            }
            else {

                if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType() == LottoProductItem.ELottoProductItemType.traditionnalLotto || GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType() == LottoProductItem.ELottoProductItemType.rapidos) {
                    LotteryTypeDetailFragment l_lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");// Get a reference to the fragment

                    if (l_lotteryTypeDetailFragment != null && l_lottoMenuBarFragment != null && l_lottoMenuBarFragment.isAdded() && l_lotteryTypeDetailFragment.isAdded()) {
                        FragmentTransaction l_fragmentTransaction = m_fragmentViewManager.beginTransaction();
                        l_fragmentTransaction.remove(l_lottoMenuBarFragment);
                        l_fragmentTransaction.remove(l_lotteryTypeDetailFragment);// Remove the fragment's view
                        if (!l_jackpotMenuBarFragment.isAdded()) {
                            l_fragmentTransaction.add(R.id.menu_bar_container, l_jackpotMenuBarFragment, "jackpotMenuBar");
                        }
                        l_fragmentTransaction.add(R.id.event_list_container, l_jackpotDetailListFragment, "jackpotDetailList");
                        l_fragmentTransaction.add(R.id.betting_slip_container, l_jackpotBettingSlipFragment, "jackpotBettingSlip");
                        l_fragmentTransaction.commit();
                    }
                }
                else  if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType() == LottoProductItem.ELottoProductItemType.lottoBetting){

                    LottoBettingDetailFragment l_lottoBettingFragment = (LottoBettingDetailFragment) m_fragmentViewManager.findFragmentByTag("lottoBetting");
                    BettingSlipFragment l_BettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");

                    // Lotto betting also uses the sport betting slip, so it is removed with the
                    // lotto fragments so the jackpot slip can take the betting slip container.
                    if (l_lottoBettingFragment != null && l_lottoMenuBarFragment != null && l_BettingSlipFragment != null && l_lottoMenuBarFragment.isAdded() && l_lottoBettingFragment.isAdded() && l_BettingSlipFragment.isAdded()) {
                        FragmentTransaction l_fragmentTransaction = m_fragmentViewManager.beginTransaction();
                        l_fragmentTransaction.remove(l_lottoMenuBarFragment);
                        l_fragmentTransaction.remove(l_lottoBettingFragment);// Remove the fragment's view
                        l_fragmentTransaction.remove(l_BettingSlipFragment);
                        if (!l_jackpotMenuBarFragment.isAdded()) {
                            l_fragmentTransaction.add(R.id.menu_bar_container, l_jackpotMenuBarFragment, "jackpotMenuBar");
                        }
                        l_fragmentTransaction.add(R.id.event_list_container, l_jackpotDetailListFragment, "jackpotDetailList");
                        l_fragmentTransaction.add(R.id.betting_slip_container, l_jackpotBettingSlipFragment, "jackpotBettingSlip");
                        l_fragmentTransaction.commit();
                    }
                }
                // The lotto selection is cleared so the lotto screens start from the product list
                // when shown again.
                GSportsLottoTraditionnalManager.getInstance().setSelectedLottoDataId(null);
                GSportsLottoTraditionnalManager.getInstance().setSelectedDrawId(null);
            }

            // The lotto menu bar gives up focus because it is no longer the active input once
            // jackpot is shown.
            if (l_lottoMenuBarFragment != null) {
                l_lottoMenuBarFragment.setHasFocus(false);
            }
            GSportProductManager.getInstance().setProductType(GSportProductManager.EProductType.JACKPOT);
            AppContext.instance.setEventKind(EventKind.JACKPOT);
            l_jackpotDetailListFragment.setIsDisplayedFromBookingCode(true);
            l_jackpotBettingSlipFragment.setIsDisplayFromBookingCode(true);
        }

        // This runs after every branch, so any booking code path leaves the jackpot manager in the
        // pools view, including a call made while the results view was showing.
        GSportJackpotManager.getInstance().setJackpotViewType(GSportJackpotManager.EJackpotViewType.pools);
    }

    @Override
    public void onShowPoolResultDetailFragment(Long i_selectedPoolId) {

        if (GSportJackpotManager.getInstance().poolGameSelection(i_selectedPoolId)) {
            JackpotEventsListFragment l_jackpotEventsListView = (JackpotEventsListFragment) m_fragmentViewManager.findFragmentByTag("jackpotEventsListView");
            JackpotResultDetailListFragment l_jackpotResultDetailListFragment = (JackpotResultDetailListFragment) m_fragmentViewManager.findFragmentByTag("jackpotResultDetailList");

            if (l_jackpotResultDetailListFragment == null) {
                l_jackpotResultDetailListFragment = new JackpotResultDetailListFragment();
            }

            // The events list is swapped for the result detail only when it is present; the
            // filters below are hidden either way.
            if (l_jackpotEventsListView != null) {
                FragmentTransaction l_fragmentTransaction = m_fragmentViewManager.beginTransaction();
                l_fragmentTransaction.remove(l_jackpotEventsListView);
                l_fragmentTransaction.add(R.id.event_list_container, l_jackpotResultDetailListFragment, "jackpotResultDetailList");
                l_fragmentTransaction.commit();
            }

            JackpotMenuBarFragment l_jackpotMenuBarFragment = (JackpotMenuBarFragment) m_fragmentViewManager.findFragmentByTag("jackpotMenuBar");

            if (l_jackpotMenuBarFragment != null) {
                l_jackpotMenuBarFragment.hideMenuBarFilters();
            }
        }
    }

    @Override
    public void onShowPoolsFragment(GSportJackpotManager.EJackpotViewType i_viewType) {
        JackpotEventsListFragment l_jackpotEventsListView = (JackpotEventsListFragment) m_fragmentViewManager.findFragmentByTag("jackpotEventsListView");

        if(l_jackpotEventsListView == null){
            l_jackpotEventsListView = new JackpotEventsListFragment();
        }

        if(GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.results) {

            JackpotResultDetailListFragment l_jackpotResultDetailListView = (JackpotResultDetailListFragment) m_fragmentViewManager.findFragmentByTag("jackpotResultDetailList");

            if (l_jackpotResultDetailListView != null && l_jackpotResultDetailListView.isAdded()) {
                FragmentTransaction l_fragmentTransaction = m_fragmentViewManager.beginTransaction();
                l_fragmentTransaction.remove(l_jackpotResultDetailListView);
                l_fragmentTransaction.add(R.id.event_list_container, l_jackpotEventsListView, "jackpotEventsListView");
                l_fragmentTransaction.commit();
            }
        }
        else if(GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools){
            JackpotBettingSlipFragment l_jackpotBettingSlipFragment = (JackpotBettingSlipFragment) m_fragmentViewManager.findFragmentByTag("jackpotBettingSlip");
            JackpotDetailListFragment l_jackpotDetailListFragment = (JackpotDetailListFragment) m_fragmentViewManager.findFragmentByTag("jackpotDetailList");

            // Both pool detail fragments must be attached before they are replaced; otherwise no
            // swap is made but the selected odds are still cleared.
            if(l_jackpotBettingSlipFragment != null && l_jackpotBettingSlipFragment.isAdded() && l_jackpotDetailListFragment!= null && l_jackpotDetailListFragment.isAdded()){
                FragmentTransaction l_fragmentTransaction = m_fragmentViewManager.beginTransaction();
                l_fragmentTransaction.remove(l_jackpotBettingSlipFragment);
                l_fragmentTransaction.remove(l_jackpotDetailListFragment);
                l_fragmentTransaction.add(R.id.event_list_container, l_jackpotEventsListView, "jackpotEventsListView");
                l_fragmentTransaction.commit();
            }
            GSportJackpotManager.getInstance().clearSelectedJackpotOdds();
        }

        JackpotMenuBarFragment l_jackpotMenuBarFragment = (JackpotMenuBarFragment) m_fragmentViewManager.findFragmentByTag("jackpotMenuBar");

        if (l_jackpotMenuBarFragment != null) {
            l_jackpotMenuBarFragment.showMenuBarFilters();
        }
        // The selected game is reset so a later visit to pool detail does not reuse the old game.
        GSportJackpotManager.getInstance().setSelectedGame(null);
        GSportJackpotManager.getInstance().setJackpotViewType(i_viewType);
    }

    @Override
    public void onShowSportFragmentFromBookingCode() {
        // Calling onShowSports only when sports is not active avoids rebuilding the sport screens
        // that are already shown.
        if (GSportProductManager.getInstance().getProductType() != GSportProductManager.EProductType.SPORTS) {
            onShowSports();
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // The shared stopped flag mirrors the activity lifecycle so other classes can check it
        // before touching the UI.
        ActivityStoppedManager.getInstance().setIsActivityStopped(false);
    }

    @Override
    public void onStop() {
        super.onStop();

        ActivityStoppedManager.getInstance().setIsActivityStopped(true);
    }

    @Override
    public void onTouchSearchBar() {
        GSportsMenuBarFragment l_menuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
        // move focus from the stake to the search bar
        BettingSlipFragment l_bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
        l_bettingSlipFragment.setIsStakeHasFocus(false);
        l_menuBarFragment.setHasFocus(true);
    }

    @Override
    public void onTouchStake() {
        if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.SPORTS) {
            GSportsMenuBarFragment l_menuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
            // set focus on betting slip
            BettingSlipFragment l_bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
            l_menuBarFragment.setHasFocus(false);
            l_bettingSlipFragment.setIsStakeHasFocus(true);
        }
        if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.RAPIDOS) {
            LottoMenuBarFragment l_menuBarFragment = (LottoMenuBarFragment) m_fragmentViewManager.findFragmentByTag("lottoMenuBar");
            LotteryTypeDetailFragment l_lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
            LottoResultsFragment l_lottoResultsFragment = (LottoResultsFragment) m_fragmentViewManager.findFragmentByTag("lottoResults");
            l_menuBarFragment.setHasFocus(false);
            // In rapidos either the lottery type detail or the results may be showing, so each one
            // gets focus only when it is found by tag.
            if(l_lotteryTypeDetailFragment != null) {
                l_lotteryTypeDetailFragment.setIsStakeHasFocus(true);
            }
            if(l_lottoResultsFragment != null) {
                l_lottoResultsFragment.setIsEditTextHasFocus(true);
            }
        }
    }
}
