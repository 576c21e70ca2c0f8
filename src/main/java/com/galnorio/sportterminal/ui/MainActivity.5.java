package com.galnorio.sportterminal.ui;

import android.view.View;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.work.d0_2;
import app.data.AppContext;
import app.data.EventKind;
import app.data.UserUpdateListener;
import database.DatabaseLoader;
import config.BettingConfig;
import app.eventsync.PinEntryListener;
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

public class MainActivity extends FragmentActivity implements View.OnClickListener,
        UserUpdateListener,
        com.galnorio.sportterminal.GSportsApiManager.GSPortsApi_answerJson,
        com.galnorio.sportterminal.ui.sport.bettingSlip.PlaceBetDialogFragment.PlaceBetInterface,
        com.galnorio.sportterminal.services.NetworkStateService.NetworkStateServiceInterface,
        com.galnorio.sportterminal.GSportEventsManager.BettingSlipDataManagerInterface,
        com.galnorio.sportterminal.services.NetworkStateService.NetworkStateServiceMainInterface,
        com.galnorio.sportterminal.ui.menu.MenuBottomSheetDialogFragment.GSportMenuInterface,
        com.galnorio.sportterminal.GSportsApiManager.GSPortsApi_placeBetConnectionLostInterface,
        com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView.PrintingViewInterface,
        com.galnorio.sportterminal.ui.payout.PayoutInterface, GSportsActivityInterface,
		com.galnorio.sportterminal.ui.transfer.TransferDialogFragment.TransferInterface,
        PinEntryListener, com.galnorio.sportterminal.ui.pincomponent.PinManagementListener,
        com.galnorio.sportterminal.services.BatteryStateService.BatteryIndicatorChangeListener,
        com.galnorio.sportterminal.ui.instantWin.InstantWinDialogFragment.InstantWinPlaceBetInterface,
        com.galnorio.sportterminal.authorizations.AuthorizationManager.AuthorizationManagerInterface,
        com.galnorio.sportterminal.GSportsApiManager.GSPortsApi_placeBetAuthorizationInterface {

    FragmentManager m_fragmentViewManager;
    private boolean m_isSportsVisible;

    /**
     * Switches the screen to the jackpot product. Nothing changes when jackpot is already the
     * current product, but the config refresh below still runs on every call.
     */
    private void onShowJackpot()
    {
        // The storage entry and refresh run before the product check, so they happen even when the
        // view is not switched.
        BettingConfig bettingConfig = BettingConfig.instance;
        d0_2.f(bettingConfig.storage, "service_nextrun_timestamp_pool");
        bettingConfig.refresh();

        if ( GSportProductManager.getInstance().getProductType() !=
                com.galnorio.sportterminal.GSportProductManager.EProductType.JACKPOT )
        {
            // These early returns leave the product type unchanged, so a later call can still make
            // the switch.
            if (m_fragmentViewManager == null)
            {
                return;
            }
        	if ( isFinishing() || isDestroyed()) {
        		return;
	        }
	        if (m_fragmentViewManager.L()) {
		        return;
	        }

            // Set before any transaction is built, so it is already false when the old fragments
            // are removed.
            m_isSportsVisible = false;
            /* Manage betting slip barred view */
            if (findViewById(R.id.bet_slip_link_container) != null)
                findViewById(R.id.bet_slip_link_container).setVisibility(View.GONE);
            // finding the fragments by tag or creating the fragment
            JackpotMenuBarFragment jackpotMenuBarFragment = (JackpotMenuBarFragment) m_fragmentViewManager.findFragmentByTag("jackpotMenuBar");
            // Fragments are looked up by tag first and only created when missing. This keeps one
            // instance per tag, and the same tags are used in doAddOp below.
            JackpotEventsListFragment jackpotEventsListFragment = (JackpotEventsListFragment) m_fragmentViewManager.findFragmentByTag("jackpotEventsListView");

            if (jackpotMenuBarFragment == null)
                jackpotMenuBarFragment = new JackpotMenuBarFragment();
            if (jackpotEventsListFragment == null)
                jackpotEventsListFragment = new JackpotEventsListFragment();

            // Each branch removes the fragments of the product being left. In the sports and
            // instant-win branches, the jackpot fragments are added in that same transaction, and
            // only when both old fragments are found and added. Otherwise no jackpot fragments are
            // added there.
            if (GSportProductManager.getInstance().getProductType() ==
                    com.galnorio.sportterminal.GSportProductManager.EProductType.SPORTS) {
                // The betting slip rows are cleared before leaving sports, so its selections do
                // not carry over into jackpot.
                onEraseAllBettingSlipRows();
                GSportsMenuBarFragment sportsMenuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
                BettingSlipFragment bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
                if (sportsMenuBarFragment != null)
                    sportsMenuBarFragment.setHasFocus(false);
                // The odd-options fragment gets its own transaction and is removed before the menu
                // bar and betting slip.
                if (GSportEventsManager.getInstance().getIsOddMoreOptionsFragmentDisplayed()) {
                    SportEventOddOptionsListFragment sportEventOddOptionsListFragment =
                            (SportEventOddOptionsListFragment) m_fragmentViewManager.findFragmentByTag("oddOptions");
                    if (sportEventOddOptionsListFragment != null) {
                        BackStackRecord transaction_remove = new BackStackRecord(m_fragmentViewManager);
                        transaction_remove.e(sportEventOddOptionsListFragment);
                        transaction_remove.h();
                        m_fragmentViewManager.O();
                    }
                }
                /* Delete unused fragments */
                if (sportsMenuBarFragment != null && bettingSlipFragment != null
                        && sportsMenuBarFragment.isAdded() && bettingSlipFragment.isAdded()) {

                    // The removals and adds share one transaction, so the old and new fragments
                    // are swapped in a single commit.
                    BackStackRecord transaction = new BackStackRecord(m_fragmentViewManager);
                    transaction.e(sportsMenuBarFragment);
                    transaction.e(bettingSlipFragment);
                    /* 1: add operation */
                    transaction.doAddOp(R.id.menu_bar_container, jackpotMenuBarFragment, "jackpotMenuBar", 1);
                    transaction.doAddOp(R.id.event_list_container, jackpotEventsListFragment, "jackpotEventsListView", 1);

                    // Commit the transaction
                    transaction.h();
                }
            }
            else if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.INSTANT_WIN) {
                // This tag is spelled "instantWinEventsListVIew". It must match the tag used
                // wherever that fragment is added, or the lookup returns null and nothing is
                // swapped.
                InstantWinMenuBarFragment instantWinMenuBarFragment =
                        (InstantWinMenuBarFragment) m_fragmentViewManager.findFragmentByTag("instantWinMenuBar");
                InstantWinEventsListFragment instantWinEventsListFragment =
                        (InstantWinEventsListFragment) m_fragmentViewManager.findFragmentByTag("instantWinEventsListVIew");

                if (instantWinEventsListFragment != null && instantWinMenuBarFragment != null
                        && instantWinMenuBarFragment.isAdded() && instantWinEventsListFragment.isAdded()) {

                    BackStackRecord transaction = new BackStackRecord(m_fragmentViewManager);
                    transaction.e(instantWinMenuBarFragment);
                    transaction.e(instantWinEventsListFragment);

                    /* Add new fragments */
                    transaction.doAddOp(R.id.menu_bar_container, jackpotMenuBarFragment, "jackpotMenuBar", 1);
                    transaction.doAddOp(R.id.event_list_container, jackpotEventsListFragment, "jackpotEventsListView", 1);
                    transaction.h();
                }
            }
            else if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.LOTTO ||
                    GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.RAPIDOS) {
                // The pay table is dismissed before the lotto fragments are removed.
                if (GSportsLottoTraditionnalManager.getInstance().getIsPayTableShown()) {
                    onDismissPayTableFragment();
                }
                LottoMenuBarFragment lottoMenuBarFragment = (LottoMenuBarFragment) m_fragmentViewManager.findFragmentByTag("lottoMenuBar");
            	// With no lotto data selected, the visible pair is the menu bar with either the
            	// product list or the results view. Which one is removed depends on the results
            	// flag.
            	if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() == null) {
		            if (!GSportsLottoTraditionnalManager.getInstance().getIsResultsFragmentShown()) {
			            LottoProductFragment lottoProductFragment = (LottoProductFragment) m_fragmentViewManager.findFragmentByTag("lottoProducts");

			            BackStackRecord transaction_remove = new BackStackRecord(m_fragmentViewManager);
			            transaction_remove.e(lottoMenuBarFragment);
			            transaction_remove.e(lottoProductFragment);
			            // Commit the transaction
			            transaction_remove.h();
		            }
		            else {
			            LottoResultsFragment lottoResultsFragment =
					            (LottoResultsFragment) m_fragmentViewManager.findFragmentByTag("lottoResults");

			            BackStackRecord transaction_remove = new BackStackRecord(m_fragmentViewManager);
			            transaction_remove.e(lottoMenuBarFragment);
			            transaction_remove.e(lottoResultsFragment);
			            // Commit the transaction
			            transaction_remove.h();
		            }
	            }
                else {
                    // Traditional lotto and rapidos share the lottery-type detail view. Lotto
                    // betting also shows a betting slip, and it is removed along with the rest.
                    if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType() ==
                        LottoProductItem.ELottoProductItemType.traditionnalLotto ||
                        GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType() ==
                                LottoProductItem.ELottoProductItemType.rapidos) {
                        LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");

                        BackStackRecord transaction_remove = new BackStackRecord(m_fragmentViewManager);
                        transaction_remove.e(lottoMenuBarFragment);
                        transaction_remove.e(lotteryTypeDetailFragment);
                        // Commit the transaction
                        transaction_remove.h();
                    }
                    else if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType() ==
                            LottoProductItem.ELottoProductItemType.lottoBetting) {
                        com.galnorio.sportterminal.ui.lotto.lottoBettingDetailFragment.LottoBettingDetailFragment
                                lottoBettingDetailFragment =
                                (LottoBettingDetailFragment)m_fragmentViewManager.findFragmentByTag("lottoBetting");

                        BettingSlipFragment bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
                        /* Delete unused fragments */
                        BackStackRecord transaction = new BackStackRecord(m_fragmentViewManager);
                        transaction.e(lottoMenuBarFragment);
                        transaction.e(lottoBettingDetailFragment);
                        transaction.e(bettingSlipFragment);

                        // Commit the transaction
                        transaction.h();
                    }
                    /* Unselect selected lotto data id */
                    GSportsLottoTraditionnalManager.getInstance().setSelectedLottoDataId(null);
                    GSportsLottoTraditionnalManager.getInstance().setSelectedDrawId(null);
                }

                // Unlike the sports and instant-win branches, lotto removes and adds in separate
                // transactions. The jackpot pair is added only when neither fragment is already
                // added.
                if (!(jackpotEventsListFragment.isAdded()) && !(jackpotMenuBarFragment.isAdded())) {
		            BackStackRecord transaction = new BackStackRecord(m_fragmentViewManager);

                    /* Add new fragments */
                    transaction.doAddOp(R.id.menu_bar_container, jackpotMenuBarFragment, "jackpotMenuBar", 1);
                    transaction.doAddOp(R.id.event_list_container, jackpotEventsListFragment, "jackpotEventsListView", 1);
                    transaction.h();
                }
            }
            // The state below is updated even when none of the branches above ran a transaction.
            GSportJackpotManager.getInstance().setJackpotViewType(GSportJackpotManager.EJackpotViewType.pools);
            GSportProductManager.getInstance().setProductType(
                    com.galnorio.sportterminal.GSportProductManager.EProductType.JACKPOT);
            // The shared event kind follows the product type here. Both are set to jackpot
            // together.
            AppContext.sharedState.setCurrentKind(EventKind.JACKPOT);
            /* Show Jackpot filters menu bar */
            jackpotMenuBarFragment.showMenuBarFilters();
        }
    }

    /**
     * This method obtains the last order
     */
    private void onShowLastTicket()
    {
        // A null return means the request was not sent, which is reported here as a network
        // problem.
        if (GSportsApiManager.getInstance().sendGetLastOrderRequest(this) == null)
        {
            /* Cannot obtain last ticket because missing network connections */
            displayNetworkStatusDialog(true);
        }
    }

    /**
     * Enters LOTTO or RAPIDOS from another product, or switches between those two. Calling it with
     * the type that is already current only sets the loading flag.
     */
    private void onShowLotto(GSportProductManager.EProductType nextProductType)
    {
	    // Loading is enabled on every call, including the case where no view change follows.
	    DatabaseLoader.instance.setLoadingEnabled(true);

	    // This path is for entry from outside lotto and rapidos. Switching between LOTTO and
	    // RAPIDOS goes through the else-if below and keeps the existing fragments.
	    if (GSportProductManager.getInstance().getProductType() != com.galnorio.sportterminal.GSportProductManager.EProductType.LOTTO &&
                GSportProductManager.getInstance().getProductType() != GSportProductManager.EProductType.RAPIDOS) {
            // As in the jackpot switch, these returns leave the product type unchanged.
            if (m_fragmentViewManager == null) {
                return;
            }
	        if ( isFinishing() || isDestroyed()) {
		        return;
	        }
	        if (m_fragmentViewManager.L()) {
		        return;
	        }

            m_isSportsVisible = false;
            /* Manage betting slip barred view */
            if (findViewById(R.id.bet_slip_link_container) != null)
                findViewById(R.id.bet_slip_link_container).setVisibility(View.GONE);
            // finding the fragments by tag or creating the fragment
            LottoMenuBarFragment lottoMenuBarFragment = (LottoMenuBarFragment) m_fragmentViewManager.findFragmentByTag("lottoMenuBar");
            // Fragments are reused by tag when present, so a repeat entry does not stack a second
            // menu bar or product list.
            LottoProductFragment lottoProductFragment = (LottoProductFragment) m_fragmentViewManager.findFragmentByTag("lottoProducts");

            if (lottoMenuBarFragment == null)
                lottoMenuBarFragment = new LottoMenuBarFragment();
            if (lottoProductFragment == null)
                lottoProductFragment = new LottoProductFragment();

            // Same teardown as when sports is left for jackpot: the slip rows are cleared, focus
            // is dropped and odd options are removed before the swap.
            if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.SPORTS)
            {
                onEraseAllBettingSlipRows();
                GSportsMenuBarFragment sportsMenuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
                BettingSlipFragment bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
                if (sportsMenuBarFragment != null)
                    sportsMenuBarFragment.setHasFocus(false);
                if (GSportEventsManager.getInstance().getIsOddMoreOptionsFragmentDisplayed()) {
                    SportEventOddOptionsListFragment sportEventOddOptionsListFragment =
                            (SportEventOddOptionsListFragment) m_fragmentViewManager.findFragmentByTag("oddOptions");
                    if (sportEventOddOptionsListFragment != null) {
                        BackStackRecord transaction_remove = new BackStackRecord(m_fragmentViewManager);
                        transaction_remove.e(sportEventOddOptionsListFragment);
                        transaction_remove.h();
                        m_fragmentViewManager.O();
                    }
                }
                /* Delete unused fragments */
                if (sportsMenuBarFragment != null && bettingSlipFragment != null
                        && sportsMenuBarFragment.isAdded() && bettingSlipFragment.isAdded()) {

                    BackStackRecord transaction = new BackStackRecord(m_fragmentViewManager);
                    transaction.e(sportsMenuBarFragment);
                    transaction.e(bettingSlipFragment);
                    /* 1: add operation */
                    transaction.doAddOp(R.id.menu_bar_container, lottoMenuBarFragment, "lottoMenuBar", 1);
                    transaction.doAddOp(R.id.event_list_container, lottoProductFragment, "lottoProducts", 1);

                    // Commit the transaction
                    transaction.h();
                }
            }
            else if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.JACKPOT)
            {
                JackpotMenuBarFragment jackpotMenuBarFragment = (JackpotMenuBarFragment) m_fragmentViewManager.findFragmentByTag("jackpotMenuBar");

                // With no game selected, the jackpot events list is showing. With a game selected,
                // the view type decides whether the results detail or the pools detail and slip
                // are removed.
                if (BettingConfig.instance.selectedGame == null) {
                    JackpotEventsListFragment jackpotEventsListFragment = (JackpotEventsListFragment) m_fragmentViewManager.findFragmentByTag("jackpotEventsListView");

                    /* Delete unused fragments */
                    if (jackpotEventsListFragment != null && jackpotMenuBarFragment != null
                            && jackpotMenuBarFragment.isAdded() && jackpotEventsListFragment.isAdded()) {

                        BackStackRecord transaction = new BackStackRecord(m_fragmentViewManager);
                        transaction.e(jackpotMenuBarFragment);
                        transaction.e(jackpotEventsListFragment);

                        transaction.doAddOp(R.id.menu_bar_container, lottoMenuBarFragment, "lottoMenuBar", 1);
                        transaction.doAddOp(R.id.event_list_container, lottoProductFragment, "lottoProducts", 1);

                        // Commit the transaction
                        transaction.h();
                    }
                }
                else {
                    // Every jackpot case adds the lotto pair only when every fragment it removes
                    // is found and added. Otherwise the jackpot fragments stay and no lotto
                    // fragments are added.
                    if (GSportJackpotManager.getInstance().getJackpotViewType() ==
                            GSportJackpotManager.EJackpotViewType.results) {
                        JackpotResultDetailListFragment jackpotResultDetailListFragment =
                                (JackpotResultDetailListFragment) m_fragmentViewManager.findFragmentByTag("jackpotResultDetailList");
                        /* Delete unused fragments */
                        if (jackpotResultDetailListFragment != null && jackpotMenuBarFragment != null
                                && jackpotMenuBarFragment.isAdded() && jackpotResultDetailListFragment.isAdded()) {

                            BackStackRecord transaction = new BackStackRecord(m_fragmentViewManager);
                            transaction.e(jackpotMenuBarFragment);
                            transaction.e(jackpotResultDetailListFragment);

                            transaction.doAddOp(R.id.menu_bar_container, lottoMenuBarFragment, "lottoMenuBar", 1);
                            transaction.doAddOp(R.id.event_list_container, lottoProductFragment, "lottoProducts", 1);

                            // Commit the transaction
                            transaction.h();
                        }
                    } else if (GSportJackpotManager.getInstance().getJackpotViewType() ==
                            GSportJackpotManager.EJackpotViewType.pools) {
                        JackpotBettingSlipFragment jackpotBettingSlipFragment =
                                (JackpotBettingSlipFragment) m_fragmentViewManager.findFragmentByTag("jackpotBettingSlip");

                        JackpotDetailListFragment jackpotDetailListFragment =
                                (JackpotDetailListFragment) m_fragmentViewManager.findFragmentByTag("jackpotDetailList");
                        /* Delete unused fragments */
                        if (jackpotBettingSlipFragment != null && jackpotMenuBarFragment != null
                                && jackpotMenuBarFragment.isAdded() && jackpotBettingSlipFragment.isAdded()
                                && jackpotDetailListFragment != null && jackpotDetailListFragment.isAdded()) {

                            // Pools view has three fragments to remove: menu bar, betting slip and
                            // detail list.
                            BackStackRecord transaction = new BackStackRecord(m_fragmentViewManager);
                            transaction.e(jackpotMenuBarFragment);
                            transaction.e(jackpotBettingSlipFragment);
                            transaction.e(jackpotDetailListFragment);

                            transaction.doAddOp(R.id.menu_bar_container, lottoMenuBarFragment, "lottoMenuBar", 1);
                            transaction.doAddOp(R.id.event_list_container, lottoProductFragment, "lottoProducts", 1);

                            // Commit the transaction
                            transaction.h();
                        }
                        // Selected odds are cleared only when leaving the pools view, even if the
                        // swap above did not happen.
                        GSportJackpotManager.getInstance().clearSelectedJackpotOdds();
                    }
                    // The selected game is cleared for both views, so the next jackpot entry
                    // starts without a game.
                    GSportJackpotManager.getInstance().setSelectedGame(null);
                }
            }
            else if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.INSTANT_WIN)
            {
                InstantWinMenuBarFragment instantWinMenuBarFragment =
                        (InstantWinMenuBarFragment) m_fragmentViewManager.findFragmentByTag("instantWinMenuBar");
                InstantWinEventsListFragment instantWinEventsListFragment =
                        (InstantWinEventsListFragment)m_fragmentViewManager.findFragmentByTag("instantWinEventsListVIew");

                if (instantWinEventsListFragment != null && instantWinMenuBarFragment != null
                        && instantWinMenuBarFragment.isAdded() && instantWinEventsListFragment.isAdded()) {

                    BackStackRecord transaction = new BackStackRecord(m_fragmentViewManager);
                    transaction.e(instantWinMenuBarFragment);
                    transaction.e(instantWinEventsListFragment);

                    /* Add new fragments */
                    transaction.doAddOp(R.id.menu_bar_container, lottoMenuBarFragment, "lottoMenuBar", 1);
                    transaction.doAddOp(R.id.event_list_container, lottoProductFragment, "lottoProducts", 1);
                    transaction.h();
                }
            }
            findViewById(R.id.betting_slip_container).setVisibility(View.GONE);
            // The requested type, LOTTO or RAPIDOS, is stored only after the fragments have been
            // handled.
            GSportProductManager.getInstance().setProductType(nextProductType);
            // The shared event kind is set only for LOTTO. Entering RAPIDOS leaves it as it was.
            if ( nextProductType == GSportProductManager.EProductType.LOTTO )
            {
                AppContext.sharedState.setCurrentKind(EventKind.LOTTO);
            }
        }
        else if  ( GSportProductManager.getInstance().getProductType() ==
                GSportProductManager.EProductType.LOTTO  && nextProductType == GSportProductManager.EProductType.RAPIDOS ||
                GSportProductManager.getInstance().getProductType() ==
                        GSportProductManager.EProductType.RAPIDOS && nextProductType == GSportProductManager.EProductType.LOTTO )
        {
            // LOTTO to RAPIDOS or back: the same fragments stay and only their content is
            // refreshed.
            m_isSportsVisible = false;
            /* Manage betting slip barred view */
            if (findViewById(R.id.bet_slip_link_container) != null)
                findViewById(R.id.bet_slip_link_container).setVisibility(View.GONE);

            if (GSportsLottoTraditionnalManager.getInstance().getIsPayTableShown()) {
                onDismissPayTableFragment();
            }
            // The new type is set before the fragments are refreshed, so they read the product
            // just switched to.
            GSportProductManager.getInstance().setProductType(nextProductType);
            // A detail or results view goes back to the product list. When the product list is
            // already showing, it is redrawn in place for the new type.
            if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null
	            || GSportsLottoTraditionnalManager.getInstance().getIsResultsFragmentShown()) {
                onShowLottoProductFragment();
            }
            else {
                    LottoProductFragment lottoProductFragment = (LottoProductFragment) m_fragmentViewManager.findFragmentByTag("lottoProducts");
                    if (lottoProductFragment != null && lottoProductFragment.isAdded()) {
                        lottoProductFragment.displayLottoTypes();
                    }
            }
            // The menu bar title is refreshed in both cases, and only when that fragment is
            // present and added.
            LottoMenuBarFragment lottoMenuBarFragment = (LottoMenuBarFragment) m_fragmentViewManager.findFragmentByTag("lottoMenuBar");
            if (lottoMenuBarFragment != null && lottoMenuBarFragment.isAdded())
                lottoMenuBarFragment.setLottoTitleByProductName();
        }
    }
}
