package com.galnorio.sportterminal.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import app.data.AppContext;
import app.data.EventKind;
import app.data.TerminalSession;
import app.data.UserUpdateListener;
import app.eventsync.PinEntryListener;

import com.galnorio.common.model.event.Event;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.GSportProductManager.EProductType;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.authorizations.AuthorizationManager;
import com.galnorio.sportterminal.services.BatteryStateService;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.bookingBet.BookingBetDialogFragment;
import com.galnorio.sportterminal.ui.instantWin.InstantWinDialogFragment;
import com.galnorio.sportterminal.ui.instantWin.InstantWinMenuBarFragment;
import com.galnorio.sportterminal.ui.instantWin.instantWinEventsList.InstantWinEventsListFragment;
import com.galnorio.sportterminal.ui.jackpot.JackpotBettingSlipFragment;
import com.galnorio.sportterminal.ui.jackpot.JackpotMenuBarFragment;
import com.galnorio.sportterminal.ui.jackpot.jackpotDetailList.JackpotDetailListFragment;
import com.galnorio.sportterminal.ui.jackpot.jackpotEventsList.JackpotEventsListFragment;
import com.galnorio.sportterminal.ui.jackpot.jackpotResultDetailList.JackpotResultDetailListFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailFragment;
import com.galnorio.sportterminal.ui.lotto.lottoMenuBar.LottoMenuBarFragment;
import com.galnorio.sportterminal.ui.lotto.lottoProductsList.LottoProductFragment;
import com.galnorio.sportterminal.ui.lotto.lottoProductsList.LottoProductItem;
import com.galnorio.sportterminal.ui.lotto.lottoResults.LottoResultsFragment;
import com.galnorio.sportterminal.ui.menu.MenuBottomSheetDialogFragment;
import com.galnorio.sportterminal.ui.payTable.PayTableFragment;
import com.galnorio.sportterminal.ui.payout.PayoutInterface;
import com.galnorio.sportterminal.ui.pincomponent.PinManagementListener;
import com.galnorio.sportterminal.ui.reports.TransfersFragment;
import com.galnorio.sportterminal.ui.reports.paymentTransfers.CollectionPaymentsFragmentAdapter;
import com.galnorio.sportterminal.ui.reports.paymentTransfers.PaymentsFragment;
import com.galnorio.sportterminal.ui.reports.paymentTransfers.PaymentsMenuItem;
import com.galnorio.sportterminal.ui.reports.paymentTransfers.PaymentsMenuListAdapter;
import com.galnorio.sportterminal.ui.sport.GSportsMenuBarFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PlaceBetDialogFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.ui.sport.sportEventsList.oddOptions.SportEventOddOptionsListFragment;
import com.galnorio.sportterminal.ui.transfer.TransferDialogFragment;
import com.galnorio.sportterminal.util.CommonUtils;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity
                          implements GSportsActivityInterface,
                          PlaceBetDialogFragment.PlaceBetInterface,
                          GSportsApiManager.GSPortsApi_answerJson,
                          PayoutInterface,
                          UserUpdateListener,
                          View.OnClickListener,
                          NetworkStateService.NetworkStateServiceMainInterface,
                          MenuBottomSheetDialogFragment.GSportMenuInterface,
                          TransferDialogFragment.TransferInterface,
                          GSportsApiManager.GSPortsApi_placeBetAuthorizationInterface,
                          AuthorizationManager.AuthorizationManagerInterface,
                          GSportsApiManager.GSPortsApi_placeBetConnectionLostInterface,
                          PrintingFragmentView.PrintingViewInterface,
                          NetworkStateService.NetworkStateServiceInterface,
                          GSportEventsManager.BettingSlipDataManagerInterface,
                          PinEntryListener,
                          PinManagementListener,
                          BatteryStateService.BatteryIndicatorChangeListener,
                          InstantWinDialogFragment.InstantWinPlaceBetInterface
{
	final String TAG;

	//--------------------------------------------------------------------------------------
	// membres
	//--------------------------------------------------------------------------------------

	FragmentManager m_fragmentViewManager;

	private boolean m_isPaymentsVisible = false;

	@Override
	public void onShowLottoDetailFragmentFromBookingCode(BookingBetDialogFragment.LottoBooked _lottoBooked) {
		LottoMenuBarFragment lottoMenuBar =
				(LottoMenuBarFragment) m_fragmentViewManager.findFragmentByTag("lottoMenuBar");
		LotteryTypeDetailFragment lotteryTypeDetailFragment =
				(LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");

		LotteryTypeDetailFragment fragLtTypeDetail = lotteryTypeDetailFragment;
		if (null == lottoMenuBar) {
			lottoMenuBar = new LottoMenuBarFragment();
		}
		// Each product branch swaps its own menu bar and event list for the lotto menu bar and the
		// lottery type detail fragment. The fragments are looked up by tag, so the tag strings
		// must match those used when they were first added.
		if (GSportProductManager.getInstance().getProductType() == EProductType.SPORTS) {
			// On vide le betting slip
			onEraseAllBettingSlipRows();
			// On recupere les fragments de l'interface Sports
			GSportsMenuBarFragment sportMenuBar = (GSportsMenuBarFragment)
					m_fragmentViewManager.findFragmentByTag("menuBar");
			BettingSlipFragment aBettingSlipFragment = (BettingSlipFragment)
					m_fragmentViewManager.findFragmentByTag("bettingSlip");

			// On "cache" le fragment des cotes pour l'event si celui-ci est actuellement visible
			if(GSportEventsManager.getInstance().getIsOddMoreOptionsFragmentDisplayed()){
				SportEventOddOptionsListFragment newFragsport = (SportEventOddOptionsListFragment) m_fragmentViewManager.findFragmentByTag("oddOptions");
				FragmentManager fragmentManager = m_fragmentViewManager;
				BackStackRecord fragmentTransaction = new BackStackRecord(fragmentManager);
				fragmentTransaction.e(newFragsport);
				fragmentTransaction.h();

				m_fragmentViewManager.O();
			}
			if (null == lotteryTypeDetailFragment) {
				lotteryTypeDetailFragment = new LotteryTypeDetailFragment();
			}
			fragLtTypeDetail = lotteryTypeDetailFragment;

			// The swap only runs when both sport fragments exist and are attached. Otherwise the
			// detail fragment is only flagged as opened from a booking code, and nothing is
			// replaced.
			if (sportMenuBar != null && aBettingSlipFragment != null && sportMenuBar.isAdded() && aBettingSlipFragment.isAdded())
			{
				FragmentManager fragmentManager = m_fragmentViewManager;
				BackStackRecord fragmentTransaction = new BackStackRecord(fragmentManager);
				//remove menu bar and betting slip
				fragmentTransaction.e(sportMenuBar);
				fragmentTransaction.e(aBettingSlipFragment);

				//if menu bar not yet created one
				if (!lottoMenuBar.isAdded()) {
					//Add fragments in their respective frame layouts
					fragmentTransaction.doAddOp(R.id.menu_bar_container, lottoMenuBar, "lottoMenuBar",1);
				}
				fragmentTransaction.doAddOp(R.id.event_list_container, fragLtTypeDetail, "lotteryTypeDetail", 1);
				fragmentTransaction.h();
			}
			if (sportMenuBar != null) sportMenuBar.setHasFocus(false);
			fragLtTypeDetail.setIsDisplayedFromBookingCode(true);
		}
		else if (   (GSportProductManager.getInstance().getProductType() == EProductType.LOTTO)
				  ||(GSportProductManager.getInstance().getProductType() == EProductType.RAPIDOS)){
			// For lotto and rapidos the lotto menu bar is already in place, so only the products
			// list is replaced by the detail fragment.
			if (_lottoBooked != null) {
				LottoProductFragment lottoProductFragment =
						(LottoProductFragment) m_fragmentViewManager.findFragmentByTag("lottoProducts");

				if (null == lotteryTypeDetailFragment) {
					lotteryTypeDetailFragment = new LotteryTypeDetailFragment();
				}
				else{
					// A detail fragment that is being reused has its previous lines cleared before
					// the booked ticket is loaded into it.
					lotteryTypeDetailFragment.clearLines();
				}
				fragLtTypeDetail = lotteryTypeDetailFragment;

				if (lottoProductFragment != null) {
					FragmentManager fragmentManager = m_fragmentViewManager;
					BackStackRecord fragmentTransaction = new BackStackRecord(fragmentManager);
					fragmentTransaction.e(lottoProductFragment);
					fragmentTransaction.doAddOp(R.id.event_list_container, fragLtTypeDetail, "lotteryTypeDetail", 1);

					fragmentTransaction.h();
					lottoMenuBar.setLottoSearchBarWhenLottoSelected();
				}
				fragLtTypeDetail.setIsDisplayedFromBookingCode(true);
			}
		}
		else if (GSportProductManager.getInstance().getProductType() == EProductType.JACKPOT)
		{
			if(_lottoBooked != null){
				if(fragLtTypeDetail == null){
					fragLtTypeDetail = new LotteryTypeDetailFragment();
				}

				JackpotEventsListFragment jackpotEventsLiostFragment = (JackpotEventsListFragment)m_fragmentViewManager.findFragmentByTag("jackpotEventsListView");
				JackpotMenuBarFragment jackpotJackpotMenuBarFragment = (JackpotMenuBarFragment)m_fragmentViewManager.findFragmentByTag("jackpotMenuBar");
				JackpotDetailListFragment jackpotDetailListFragment = (JackpotDetailListFragment)m_fragmentViewManager.findFragmentByTag("jackpotDetailList");
				JackpotResultDetailListFragment jackpotResultDetailListFragment = (JackpotResultDetailListFragment)m_fragmentViewManager.findFragmentByTag("jackpotResultDetailList");

				// Jackpot can be showing its events list, its pool detail list or its result
				// detail list. Whichever one is found first is taken down, together with the
				// jackpot menu bar.
				if((jackpotEventsLiostFragment != null) && (jackpotJackpotMenuBarFragment != null)){
					FragmentManager fragmentManager = m_fragmentViewManager;
					BackStackRecord fragmentTransaction = new BackStackRecord(fragmentManager);
					fragmentTransaction.e(jackpotEventsLiostFragment);
					fragmentTransaction.e(jackpotJackpotMenuBarFragment);

					if(!lottoMenuBar.isAdded()){
						fragmentTransaction.doAddOp(R.id.menu_bar_container, lottoMenuBar, "lottoMenuBar",1);
					}
					fragmentTransaction.doAddOp(R.id.event_list_container, fragLtTypeDetail, "lotteryTypeDetail", 1);
					fragmentTransaction.h();
				}
				else if( (jackpotDetailListFragment != null) && (jackpotJackpotMenuBarFragment != null)) {
					FragmentManager fragmentManager = m_fragmentViewManager;
					BackStackRecord fragmentTransaction = new BackStackRecord(fragmentManager);
					fragmentTransaction.e(jackpotDetailListFragment);
					fragmentTransaction.e(jackpotJackpotMenuBarFragment);

					if(!lottoMenuBar.isAdded()){
						fragmentTransaction.doAddOp(R.id.menu_bar_container, lottoMenuBar, "lottoMenuBar",1);
					}
					fragmentTransaction.doAddOp(R.id.event_list_container, fragLtTypeDetail, "lotteryTypeDetail", 1);
					fragmentTransaction.h();
				}
				else if( (jackpotResultDetailListFragment != null) && (jackpotJackpotMenuBarFragment != null)) {
					FragmentManager fragmentManager = m_fragmentViewManager;
					BackStackRecord fragmentTransaction = new BackStackRecord(fragmentManager);
					fragmentTransaction.e(jackpotResultDetailListFragment);
					fragmentTransaction.e(jackpotJackpotMenuBarFragment);

					if(!lottoMenuBar.isAdded()){
						fragmentTransaction.doAddOp(R.id.menu_bar_container, lottoMenuBar, "lottoMenuBar",1);
					}
					fragmentTransaction.doAddOp(R.id.event_list_container, fragLtTypeDetail, "lotteryTypeDetail", 1);
					fragmentTransaction.h();
				}
				if(jackpotJackpotMenuBarFragment != null) jackpotJackpotMenuBarFragment.setHasFocus(false);
				fragLtTypeDetail.setIsDisplayedFromBookingCode(true);
			}
		}
		else if(GSportProductManager.getInstance().getProductType() == EProductType.INSTANT_WIN) {
			if(_lottoBooked != null){
				if(fragLtTypeDetail == null){
					fragLtTypeDetail = new LotteryTypeDetailFragment();
				}

				InstantWinMenuBarFragment instantWinMenuBarFragment = (InstantWinMenuBarFragment) m_fragmentViewManager.findFragmentByTag("instantWinMenuBar");
				InstantWinEventsListFragment instantWinEventsListFragment = (InstantWinEventsListFragment) m_fragmentViewManager.findFragmentByTag("instantWinEventsListVIew");

				// Instant win fragments are swapped only when both exist and are attached, in the
				// same way as in the sports branch.
				if ( instantWinEventsListFragment != null && instantWinMenuBarFragment != null
						&& instantWinMenuBarFragment.isAdded() && instantWinEventsListFragment.isAdded())
				{
					FragmentManager fragmentManager = m_fragmentViewManager;
					BackStackRecord fragmentTransaction = new BackStackRecord(fragmentManager);
					fragmentTransaction.e(instantWinMenuBarFragment);
					fragmentTransaction.e(instantWinEventsListFragment);

					if(!lottoMenuBar.isAdded()){
						fragmentTransaction.doAddOp(R.id.menu_bar_container, lottoMenuBar, "lottoMenuBar",1);
					}
					fragmentTransaction.doAddOp(R.id.event_list_container, fragLtTypeDetail, "lotteryTypeDetail", 1);
					fragmentTransaction.h();
				}
				if (instantWinMenuBarFragment != null) instantWinMenuBarFragment.setHasFocus(false);
				fragLtTypeDetail.setIsDisplayedFromBookingCode(true);
			}
		}

		// Tous les produits cachent le betting slip
		findViewById(R.id.betting_slip_container).setVisibility(View.GONE);

		// On sauvegarde les donnees d'ue ticket lotto booke
		GSportsLottoTraditionnalManager.getInstance().setLottoBooked(_lottoBooked);
		// The booked ticket's lotto data id, draw id and line count are copied into the lotto
		// manager after it has stored the booking. The lotto detail screen then opens on that
		// ticket.
		GSportsLottoTraditionnalManager.getInstance().setSelectedLottoDataId(_lottoBooked.getBookedLottoDataId());
		GSportsLottoTraditionnalManager.getInstance().setSelectedDrawId(_lottoBooked.getBookedDrawId());
		// The line count comes from the length of the booked bet numbers. For example, a value of
		// length 3 gives three lines.
		GSportsLottoTraditionnalManager.getInstance().setLineCount(_lottoBooked.getBookedBetNumbers().length());

		// The detail list is only asked to display when the fragment is already attached. A
		// fragment built earlier in this method may not be attached yet.
		if (fragLtTypeDetail != null && fragLtTypeDetail.isAdded()) {
			fragLtTypeDetail.displayLotteryTypeDetailList(true);
		}

		// Lorsque l'on affiche le détail d'une pool lotto, on s'assure que le mode courant est Lotto
		GSportProductManager.getInstance().setProductType(GSportProductManager.EProductType.LOTTO);
		// The application context is switched to the lotto event kind as well, so that it stays in
		// step with the product manager.
		AppContext.instance.selectEventKind(EventKind.LOTTO);

		GSportsLottoTraditionnalManager.getInstance().setSelectedLottoProductType(LottoProductItem.ELottoProductItemType.traditionnalLotto);
		lottoMenuBar.setLottoTitleByProductName();
	}

	@Override
	public void onShowLottoFragment() {
		// The betting slip container is checked for null before it is hidden, because the current
		// layout may not contain it.
		if (null != findViewById(R.id.betting_slip_container)) {
			findViewById(R.id.betting_slip_container).setVisibility(View.GONE);
		}
		if(null != m_fragmentViewManager) {
			LottoMenuBarFragment lottoMenuBarFragment =
					(LottoMenuBarFragment) m_fragmentViewManager.findFragmentByTag("lottoMenuBar");
			if (null != lottoMenuBarFragment) {
				lottoMenuBarFragment.setFragmentFocusable();
			}
		}
	}

	@Override
	public void onShowLottoProductFragment() {
		LottoProductFragment lottoProductFragment =
				(LottoProductFragment)m_fragmentViewManager.findFragmentByTag("lottoProducts");

		// We create product fragment if necessary
		if(null == lottoProductFragment) {
			lottoProductFragment = new LottoProductFragment();
		}

		LotteryTypeDetailFragment lotteryTypeDetailFragment =
				(LotteryTypeDetailFragment)m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
		LottoResultsFragment lottoResultsFragment =
				(LottoResultsFragment)m_fragmentViewManager.findFragmentByTag("lottoResults");

		if (lotteryTypeDetailFragment != null && lotteryTypeDetailFragment.isAdded()) {
			FragmentManager fragmentManager = m_fragmentViewManager;
			BackStackRecord fragmentTransaction = new BackStackRecord(fragmentManager);
			fragmentTransaction.e(lotteryTypeDetailFragment);
			fragmentTransaction.doAddOp(R.id.event_list_container, lottoProductFragment, "lottoProducts",1);
			fragmentTransaction.h();
		}
		else if(lottoResultsFragment != null && lottoResultsFragment.isAdded()){
			FragmentManager fragmentManager = m_fragmentViewManager;
			BackStackRecord fragmentTransaction = new BackStackRecord(fragmentManager);
			fragmentTransaction.e(lottoResultsFragment);
			fragmentTransaction.doAddOp(R.id.event_list_container, lottoProductFragment, "lottoProducts",1);
			fragmentTransaction.h();

			//on notifie le changement de fragment
			GSportsLottoTraditionnalManager.getInstance().setIsResultsFragmentShown(false);
		}

		LottoMenuBarFragment lottoMenuBarFragment =
				(LottoMenuBarFragment) m_fragmentViewManager.findFragmentByTag("lottoMenuBar");
		if(null != lottoMenuBarFragment) {
			lottoMenuBarFragment.setLottoSearchBarWhenLottoNotSelected();
		}
		// Clearing the selection means no lotto or draw stays selected and the line count goes
		// back to zero once the products list is shown.
		GSportsLottoTraditionnalManager.getInstance().setSelectedLottoDataId(null);
		GSportsLottoTraditionnalManager.getInstance().setSelectedDrawId(null);
		GSportsLottoTraditionnalManager.getInstance().setLineCount(0);
	}

	/**
	 * Affiche les detail d'un event
	 * @param _event
	 */
	@Override
	public void onShowMoreOddsOptions(Event _event){
		// The manager flag prevents the odds options fragment from being added twice while it is
		// already displayed.
		if(!GSportEventsManager.getInstance().getIsOddMoreOptionsFragmentDisplayed()){
			// Remplacement vue event list par event details
			SportEventOddOptionsListFragment oddsOptionsFragment =
					(SportEventOddOptionsListFragment) m_fragmentViewManager.findFragmentByTag("oddOptions");

			// Si le fragment n'existe pas, on le cree
			oddsOptionsFragment = (null == oddsOptionsFragment)
					? new SportEventOddOptionsListFragment()
					: oddsOptionsFragment;

			// On affiche le fragment des cotes
			FragmentManager fragmentManager = m_fragmentViewManager;
			BackStackRecord fragmentTransaction = new BackStackRecord(fragmentManager);
			fragmentTransaction.doAddOp(R.id.event_list_container, oddsOptionsFragment, "oddOptions", 1);
			// The odds options screen is put on the back stack, so back navigation can return from
			// it.
			fragmentTransaction.addToBackStack("oddOptions");
			fragmentTransaction.h();

			// Indique que l'on affiche le fragment des cotes
			GSportEventsManager.getInstance().setIsOddMoreOptionsFragmentDisplayed(true);

			// The odds fragment is registered as a sport events listener so that it receives event
			// updates while it is shown.
			GSportEventsManager.getInstance().addSportEventsListener(oddsOptionsFragment);

			GSportsMenuBarFragment sportMenuBar =
					(GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
			if(sportMenuBar != null){
				sportMenuBar.hideMenuBarFilters();
			}
		}
	}

	@Override
	public void onShowPayTableFragment()
	{
		// A new pay table fragment is created on every call and placed in the status bar
		// container.
		PayTableFragment payTableFragment = new PayTableFragment();
		FragmentManager fragmentManager = m_fragmentViewManager;
		BackStackRecord fragmentTransaction = new BackStackRecord(fragmentManager);
		fragmentTransaction.doAddOp(R.id.status_bar_container, payTableFragment, "payoutTable",1);
		fragmentTransaction.h();
	}

	@Override
	public void onShowPaymentsMethods(TransfersFragment.EActionPayment _paymentAction)
	{
		// The payments panel opens only when the requested action has data: items for sending
		// money, stations for collecting money. Otherwise nothing happens.
		if ((_paymentAction == TransfersFragment.EActionPayment.SEND_MONEY && !TerminalSession.getInstance().items.isEmpty()) || (_paymentAction == TransfersFragment.EActionPayment.COLLECT_MONEY && !TerminalSession.getInstance().stations.isEmpty())) {
			m_isPaymentsVisible = true;

			findViewById(R.id.payments_dialog_close_button).setOnClickListener(new MainActivityClickListener(this, 2));

			//liste des payments menu items
			ListView paymentsItemsListView = (ListView) findViewById(R.id.payments_menu_list_view);
			// Menu items are numbered from their position in the list. Send money, when present,
			// is always "*1". Collect money is "*2" after it, or "*1" when it is the only entry.
			ArrayList<PaymentsMenuItem> paymentsMenuItems = new ArrayList<PaymentsMenuItem>();
			if (!TerminalSession.getInstance().items.isEmpty()) {
				paymentsMenuItems.add(
						new PaymentsMenuItem(TransfersFragment.EActionPayment.SEND_MONEY, "*"+(paymentsMenuItems.size()+1), CommonUtils.isPhysicalKeyboardAvailable(this))
				);
			}
			if (!TerminalSession.getInstance().stations.isEmpty()) {
				paymentsMenuItems.add(
						new PaymentsMenuItem(TransfersFragment.EActionPayment.COLLECT_MONEY, "*"+(paymentsMenuItems.size()+1), CommonUtils.isPhysicalKeyboardAvailable(this))
				);
			}
			PaymentsMenuListAdapter paymentsMenuListAdapter = new PaymentsMenuListAdapter(this, R.layout.reports_menu_item, paymentsMenuItems);
			paymentsItemsListView.setAdapter(paymentsMenuListAdapter);

			paymentsItemsListView.setOnItemClickListener(new MainActivityItemClickListener(this, 1));

			ViewPager paymentsPager = (ViewPager) findViewById(R.id.payments_pager);
			// When the page changes, the inputs of the page that becomes visible are cleared, so
			// values typed on another page do not carry over.
			ViewPager.OnPageChangeListener paymentsPageListener = new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Clear the inputs of the page that becomes visible
					ViewPager pager = (ViewPager) findViewById((R.id.payments_pager));
					CollectionPaymentsFragmentAdapter collectionPaymentsFragmentAdapter = (CollectionPaymentsFragmentAdapter) pager.getAdapter();
					PaymentsFragment thisPayment = (PaymentsFragment) collectionPaymentsFragmentAdapter.getRegisteredFragment(pager.getCurrentItem());
					thisPayment.clearEditTexts();
				}
				@Override
				public void onPageScrolled(int pageIndex, float positionOffset, int positionOffsetPixels) {
				}
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			};
			paymentsPager.addOnPageChangeListener(paymentsPageListener);
			findViewById(R.id.payments_layout).setVisibility(View.VISIBLE);

			PagerTabStrip tabs = (PagerTabStrip) findViewById(R.id.payments_pager_tab_strip);
			tabs.setDrawFullUnderline(true);
			tabs.setTabIndicatorColor(Color.WHITE);
			tabs.setTextColor(Color.WHITE);

			if (_paymentAction == TransfersFragment.EActionPayment.SEND_MONEY) {
				// Send money is always the first menu entry when it exists, so it is read at index
				// 0.
				PaymentsMenuItem sendMoneyPaymentsMenuItem = (PaymentsMenuItem) paymentsMenuListAdapter.getItem(0);
				if (sendMoneyPaymentsMenuItem != null) {
					// Getting adapter from CollectionPaymentsFragmentAdapter and assigning it to ViewPager
					CollectionPaymentsFragmentAdapter collectionPaymentsFragmentAdapter = new CollectionPaymentsFragmentAdapter(m_fragmentViewManager, getApplicationContext(), TransfersFragment.EActionPayment.SEND_MONEY);
					paymentsPager.setAdapter(collectionPaymentsFragmentAdapter);
				}
				// The menu click handler is called directly, so the panel opens with the entry
				// matching the requested action already selected.
				onPaymentsMenuItemClick(0);
			}
			else if (_paymentAction == TransfersFragment.EActionPayment.COLLECT_MONEY) {
				// Collect money is read at index 1, which assumes that send money sits before it
				// in the list.
				PaymentsMenuItem collectMoneyPaymentsMenuItem = (PaymentsMenuItem) paymentsMenuListAdapter.getItem(1);
				if (collectMoneyPaymentsMenuItem != null) {
					// Getting adapter from CollectionPaymentsFragmentAdapter and assigning it to ViewPager
					CollectionPaymentsFragmentAdapter collectionPaymentsFragmentAdapter = new CollectionPaymentsFragmentAdapter(m_fragmentViewManager, getApplicationContext(), TransfersFragment.EActionPayment.COLLECT_MONEY);
					paymentsPager.setAdapter(collectionPaymentsFragmentAdapter);
				}
				onPaymentsMenuItemClick(1);
			}
		}
	}

	@Override
	public void onShowPoolDetailFragment(Long aId)
	{
		// The pool is shown only when the jackpot manager accepts the selection for this id.
		if(GSportJackpotManager.getInstance().poolGameSelection(aId))
		{
			JackpotEventsListFragment aJackpotDetailListFragment =
					(JackpotEventsListFragment)m_fragmentViewManager.findFragmentByTag("jackpotEventsListView");
			JackpotBettingSlipFragment aBettingSlipFragment =
					(JackpotBettingSlipFragment)m_fragmentViewManager.findFragmentByTag("jackpotBettingSlip");
			JackpotDetailListFragment jackpotLiostFragment =
					(JackpotDetailListFragment)m_fragmentViewManager.findFragmentByTag("jackpotDetailList");

			if(null == aBettingSlipFragment)
			{
				aBettingSlipFragment = new JackpotBettingSlipFragment();
			}

			if(null == jackpotLiostFragment)
			{
				jackpotLiostFragment = new JackpotDetailListFragment();
			}

			// The betting slip and pool detail list are swapped in only while the jackpot events
			// list is registered. The menu bar filters are hidden whether the swap happens or not.
			if(aJackpotDetailListFragment != null)
			{
				FragmentManager fragmentManager = m_fragmentViewManager;
				BackStackRecord fragmentTransaction = new BackStackRecord(fragmentManager);
				fragmentTransaction.e(aJackpotDetailListFragment);
				fragmentTransaction.doAddOp(R.id.betting_slip_container, aBettingSlipFragment, "jackpotBettingSlip",1);
				fragmentTransaction.doAddOp(R.id.event_list_container, jackpotLiostFragment, "jackpotDetailList",1);
				fragmentTransaction.h();
			}

			JackpotMenuBarFragment jackpotMenuBarFragment = (JackpotMenuBarFragment)
					m_fragmentViewManager.findFragmentByTag("jackpotMenuBar");
			if(jackpotMenuBarFragment != null){
				jackpotMenuBarFragment.hideMenuBarFilters();
			}
		}
	}
}
