package com.galnorio.sportterminal.ui;

import android.view.View;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import betting.BettingConfig;
import app.data.AppContext;
import app.data.EventKind;
import app.data.UserUpdateListener;
import app.eventsync.PinEntryListener;
import app.sync.InstantWinSyncManager;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportEventsManager.BettingSlipDataManagerInterface;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.GSportJackpotManager.EJackpotViewType;
import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.GSportProductManager.EProductType;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.authorizations.AuthorizationManager;
import com.galnorio.sportterminal.services.BatteryStateService;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.bookingBet.BookingBetDialogFragment;
import com.galnorio.sportterminal.ui.instantWin.InstantWinDialogFragment.InstantWinPlaceBetInterface;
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
import com.galnorio.sportterminal.ui.lotto.lottoProductsList.LottoProductItem.ELottoProductItemType;
import com.galnorio.sportterminal.ui.lotto.lottoResults.LottoResultsFragment;
import com.galnorio.sportterminal.ui.menu.MenuBottomSheetDialogFragment.GSportMenuInterface;
import com.galnorio.sportterminal.ui.payout.PayoutInterface;
import com.galnorio.sportterminal.ui.pincomponent.PinManagementListener;
import com.galnorio.sportterminal.ui.sport.GSportsMenuBarFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PlaceBetDialogFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.ui.sport.sportEventsList.oddOptions.SportEventOddOptionsListFragment;
import com.galnorio.sportterminal.ui.transfer.TransferDialogFragment;

public class MainActivity extends FragmentActivity
		implements GSportsActivityInterface, PlaceBetDialogFragment.PlaceBetInterface, GSportsApiManager.GSPortsApi_answerJson,
		PayoutInterface, UserUpdateListener, View.OnClickListener, NetworkStateService.NetworkStateServiceMainInterface,
		GSportMenuInterface, TransferDialogFragment.TransferInterface, GSportsApiManager.GSPortsApi_placeBetAuthorizationInterface,
		AuthorizationManager.AuthorizationManagerInterface, GSportsApiManager.GSPortsApi_placeBetConnectionLostInterface,
		PrintingFragmentView.PrintingViewInterface, NetworkStateService.NetworkStateServiceInterface, BettingSlipDataManagerInterface,
		PinEntryListener, PinManagementListener, BatteryStateService.BatteryIndicatorChangeListener,
		InstantWinPlaceBetInterface {

	FragmentManager m_fragmentViewManager;
	private boolean m_isSportsVisible;

	private void onShowGetBookingBet() {
		new BookingBetDialogFragment().show(m_fragmentViewManager, "bookingBet");
		onEraseAllBettingSlipRows();
	}

	/**
	 * Switches every product view (sports, jackpot, lotto/rapidos) to instant win; a no-op when
	 * instant win is already the active product, apart from the game fetch above.
	 */
	private void onShowInstantWin() {
		// The instant win games are fetched on every call, before the product check, so calling
		// this again while instant win is shown still refreshes the games.
		InstantWinSyncManager.instance.fetchInstantWinGames();
		if (GSportProductManager.getInstance().getProductType() != EProductType.INSTANT_WIN) {
			if (m_fragmentViewManager == null) {
				return;
			}

			// Committing fragment transactions on a finishing or destroyed activity would fail, so
			// the switch is abandoned without changing the product type.
			if (isFinishing() || isDestroyed()) {
				return;
			}

			if (m_fragmentViewManager.L()) {
				return;
			}

			// Cleared before any transaction so code that reads this flag no longer treats the
			// sports view as visible.
			m_isSportsVisible = false;

			// hide the betting slip link
			if (findViewById(R.id.bet_slip_link_container) != null) {
				findViewById(R.id.bet_slip_link_container).setVisibility(View.GONE);
			}

			// Existing fragments are found by tag so a second switch reuses them instead of
			// stacking duplicates in the same containers.
			InstantWinMenuBarFragment instantWinMenuBarFrag = (InstantWinMenuBarFragment) m_fragmentViewManager
					.C("instantWinMenuBar");
			InstantWinEventsListFragment instantWinEventListFrag = (InstantWinEventsListFragment) m_fragmentViewManager
					.C("instantWinEventsListVIew");
			if (instantWinMenuBarFrag == null) {
				instantWinMenuBarFrag = new InstantWinMenuBarFragment();
			}
			if (instantWinEventListFrag == null) {
				instantWinEventListFrag = new InstantWinEventsListFragment();
			}

			// The product type is read before it is changed at the end, so each branch removes the
			// fragments of the product being left.
			if (GSportProductManager.getInstance().getProductType() == EProductType.SPORTS) {
				// The sports betting slip is emptied because its rows have no meaning in instant
				// win.
				onEraseAllBettingSlipRows();
				GSportsMenuBarFragment m_menuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.C("menuBar");
				BettingSlipFragment m_betSlipFragment = (BettingSlipFragment) m_fragmentViewManager.C("bettingSlip");
				if (m_menuBarFragment != null) {
					m_menuBarFragment.setHasFocus(false);
				}
				// The odd options fragment is removed and executed right away, before the main
				// swap, so it is gone by the time the sports fragments are replaced.
				if (GSportEventsManager.getInstance().getIsOddMoreOptionsFragmentDisplayed()) {
					SportEventOddOptionsListFragment oddOptionsFragment = (SportEventOddOptionsListFragment) m_fragmentViewManager
							.C("oddOptions");
					if (oddOptionsFragment != null) {
						FragmentManager transaction = m_fragmentViewManager;
						BackStackRecord aTransaction = new BackStackRecord(transaction);
						aTransaction.e(oddOptionsFragment);
						aTransaction.h();
						m_fragmentViewManager.O();
					}
				}

				// The swap happens only when both sports fragments are attached; otherwise nothing
				// is removed or added here, and the product type still becomes instant win below.
				if (m_menuBarFragment != null && m_betSlipFragment != null && m_menuBarFragment.isAdded() && m_betSlipFragment.isAdded()) {
					// swap the sports fragments for the instant win ones
					FragmentManager transaction = m_fragmentViewManager;
					BackStackRecord aTransaction = new BackStackRecord(transaction);
					aTransaction.e(m_menuBarFragment);
					aTransaction.e(m_betSlipFragment);
					aTransaction.doAddOp(R.id.menu_bar_container, instantWinMenuBarFrag, "instantWinMenuBar", 1);
					aTransaction.doAddOp(R.id.event_list_container, instantWinEventListFrag, "instantWinEventsListVIew", 1);
					aTransaction.h();
				}
			} else if (GSportProductManager.getInstance().getProductType() == EProductType.JACKPOT) {
				JackpotMenuBarFragment m_menuBarFragment = (JackpotMenuBarFragment) m_fragmentViewManager.C("jackpotMenuBar");
				// With no jackpot selected the list is on screen; with one selected, the view type
				// decides whether the results or the pools fragments are shown.
				if (BettingConfig.instance.selectedJackpot == null) {
					JackpotEventsListFragment m_eventsListViewFragment = (JackpotEventsListFragment) m_fragmentViewManager
							.C("jackpotEventsListView");
					if (m_eventsListViewFragment != null && m_menuBarFragment != null && m_menuBarFragment.isAdded() && m_eventsListViewFragment
							.isAdded()) {
						// swap the jackpot fragments for the instant win ones
						FragmentManager transaction = m_fragmentViewManager;
						BackStackRecord aTransaction = new BackStackRecord(transaction);
						aTransaction.e(m_menuBarFragment);
						aTransaction.e(m_eventsListViewFragment);
						aTransaction.doAddOp(R.id.menu_bar_container, instantWinMenuBarFrag, "instantWinMenuBar", 1);
						aTransaction.doAddOp(R.id.event_list_container, instantWinEventListFrag, "instantWinEventsListVIew", 1);
						aTransaction.h();
					}
				} else {
					// Each jackpot layout removes only its own fragments; every one must be
					// present and added, or the swap is skipped.
					if (GSportJackpotManager.getInstance().getJackpotViewType() == EJackpotViewType.results) {
						JackpotResultDetailListFragment m_resultDetailListFragment = (JackpotResultDetailListFragment) m_fragmentViewManager
								.C("jackpotResultDetailList");
						if (m_resultDetailListFragment != null && m_menuBarFragment != null && m_menuBarFragment.isAdded() && m_resultDetailListFragment.isAdded()) {
							FragmentManager transaction = m_fragmentViewManager;
							BackStackRecord aTransaction = new BackStackRecord(transaction);
							aTransaction.e(m_menuBarFragment);
							aTransaction.e(m_resultDetailListFragment);
							aTransaction.doAddOp(R.id.menu_bar_container, instantWinMenuBarFrag, "instantWinMenuBar", 1);
							aTransaction.doAddOp(R.id.event_list_container, instantWinEventListFrag, "instantWinEventsListVIew", 1);
							aTransaction.h();
						}
					} else if (GSportJackpotManager.getInstance().getJackpotViewType() == EJackpotViewType.pools) {
						JackpotBettingSlipFragment m_bettingSlipFragment = (JackpotBettingSlipFragment) m_fragmentViewManager
								.C("jackpotBettingSlip");
						JackpotDetailListFragment m_jckDetaiListFragment = (JackpotDetailListFragment) m_fragmentViewManager
								.C("jackpotDetailList");
						// The pools layout holds three fragments, and all three must be attached
						// before any is removed.
						if (m_bettingSlipFragment != null && m_menuBarFragment != null && m_menuBarFragment.isAdded() && m_bettingSlipFragment
								.isAdded() && m_jckDetaiListFragment != null && m_jckDetaiListFragment.isAdded()) {
							FragmentManager transaction = m_fragmentViewManager;
							BackStackRecord aTransaction = new BackStackRecord(transaction);
							aTransaction.e(m_menuBarFragment);
							aTransaction.e(m_bettingSlipFragment);
							aTransaction.e(m_jckDetaiListFragment);
							aTransaction.doAddOp(R.id.menu_bar_container, instantWinMenuBarFrag, "instantWinMenuBar", 1);
							aTransaction.doAddOp(R.id.event_list_container, instantWinEventListFrag, "instantWinEventsListVIew", 1);
							aTransaction.h();
						}
						// clear selected odds when switching to other product
						GSportJackpotManager.getInstance().clearSelectedJackpotOdds();
					}
					// Cleared for both results and pools views so going back to jackpot shows the
					// list, not a stale detail.
					GSportJackpotManager.getInstance().setSelectedGame(null);
				}
			} else if (GSportProductManager.getInstance().getProductType() == EProductType.LOTTO || GSportProductManager.getInstance().getProductType() == EProductType.RAPIDOS) {
				// The pay table is closed first so it does not stay over the instant win screen.
				if (GSportsLottoTraditionnalManager.getInstance().getIsPayTableShown()) {
					onDismissPayTableFragment();
				}

				LottoMenuBarFragment mMenuBarFragmentLotto = (LottoMenuBarFragment) m_fragmentViewManager
						.C("lottoMenuBar");

				// A null lotto data id means the product list or the results page is on screen
				// rather than a detail view.
				if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() == null) {
					if (!GSportsLottoTraditionnalManager.getInstance().getIsResultsFragmentShown()) {
						LottoProductFragment mLottoProductFragment = (LottoProductFragment) m_fragmentViewManager
								.C("lottoProducts");
						FragmentManager fragmentManager = m_fragmentViewManager;
						// Unlike the sports and jackpot branches, the lotto branches remove each
						// fragment only if it is non-null, and add the instant win fragments
						// afterwards in a separate transaction.
						BackStackRecord transaction = android.support.v4.media.f_2.b(fragmentManager, fragmentManager);
						if (mMenuBarFragmentLotto != null) {
							transaction.e(mMenuBarFragmentLotto);
						}
						if (mLottoProductFragment != null) {
							transaction.e(mLottoProductFragment);
						}
						transaction.h();
					} else {

						LottoResultsFragment mLottoResultsFragment = (LottoResultsFragment) m_fragmentViewManager
								.C("lottoResults");
						FragmentManager fragmentManager = m_fragmentViewManager;
						BackStackRecord transaction = android.support.v4.media.f_2.b(fragmentManager, fragmentManager);
						if (mMenuBarFragmentLotto != null) {
							transaction.e(mMenuBarFragmentLotto);
						}
						if (mLottoResultsFragment != null) {
							transaction.e(mLottoResultsFragment);
						}
						transaction.h();
					}
				} else {
					// Traditional lotto and rapidos share the lottery type detail fragment; lotto
					// betting uses its own detail fragment and the shared betting slip.
					if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType()
							== ELottoProductItemType.traditionnalLotto
							|| GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType()
							== ELottoProductItemType.rapidos) {
						LotteryTypeDetailFragment mLotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager
								.C("lotteryTypeDetail");
						FragmentManager fragmentManager = m_fragmentViewManager;
						BackStackRecord transaction = android.support.v4.media.f_2.b(fragmentManager, fragmentManager);
						if (mMenuBarFragmentLotto != null) {
							transaction.e(mMenuBarFragmentLotto);
						}
						if (mLotteryTypeDetailFragment != null) {
							transaction.e(mLotteryTypeDetailFragment);
						}
						transaction.h();

					} else if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType()
							== ELottoProductItemType.lottoBetting) {
						LottoBettingDetailFragment mlottoBettingDetailFragment = (LottoBettingDetailFragment) m_fragmentViewManager
								.C("lottoBetting");
						BettingSlipFragment m_betSlipFragment = (BettingSlipFragment) m_fragmentViewManager.C("bettingSlip");
						FragmentManager fragmentManager = m_fragmentViewManager;
						BackStackRecord transaction = android.support.v4.media.f_2.b(fragmentManager, fragmentManager);
						if (mMenuBarFragmentLotto != null) {
							transaction.e(mMenuBarFragmentLotto);
						}
						if (mlottoBettingDetailFragment != null) {
							transaction.e(mlottoBettingDetailFragment);
						}
						if (m_betSlipFragment != null) {
							transaction.e(m_betSlipFragment);
						}
						transaction.h();
					}
					// The selected lotto and draw are reset so a later return to lotto opens at
					// the product list.
					GSportsLottoTraditionnalManager.getInstance().setSelectedLottoDataId(null);
					GSportsLottoTraditionnalManager.getInstance().setSelectedDrawId(null);
				}
				// add the instant win fragments if they are not added yet
				if (!instantWinEventListFrag.isAdded() && !instantWinMenuBarFrag.isAdded()) {
					FragmentManager fragmentManager = m_fragmentViewManager;
					BackStackRecord transaction = android.support.v4.media.f_2.b(fragmentManager, fragmentManager);
					transaction.doAddOp(R.id.menu_bar_container, instantWinMenuBarFrag, "instantWinMenuBar", 1);
					transaction.doAddOp(R.id.event_list_container, instantWinEventListFrag, "instantWinEventsListVIew", 1);
					transaction.h();
				}
			}
			// Set only after the transactions, so the branches above could still read the previous
			// product.
			GSportProductManager.getInstance().setProductType(EProductType.INSTANT_WIN);
			// notify that instant win is now shown
			AppContext.instance.notifyEvent(EventKind.INSTANT_WIN);
			// Called even if no swap ran, so the menu filters follow the switch to instant win.
			instantWinMenuBarFrag.showMenuBarFilters();
		}
	}
}
