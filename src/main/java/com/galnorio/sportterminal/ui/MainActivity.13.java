package com.galnorio.sportterminal.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.event.Odd;
import com.galnorio.common.user.Permission;
import com.galnorio.common.user.User;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.authorizations.AuthorizationManager;
import com.galnorio.sportterminal.services.BatteryStateService;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.instantWin.InstantWinDialogFragment;
import com.galnorio.sportterminal.ui.jackpot.JackpotBettingSlipFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailEditFragment.LotteryTypeDetailEditGridFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailItem;
import com.galnorio.sportterminal.ui.menu.MenuBottomSheetDialogFragment;
import com.galnorio.sportterminal.ui.payout.PayoutInterface;
import com.galnorio.sportterminal.ui.pincomponent.FeatureSetup;
import com.galnorio.sportterminal.ui.pincomponent.PinConfig;
import com.galnorio.sportterminal.ui.pincomponent.PinManagementListener;
import com.galnorio.sportterminal.ui.sport.GSportsMenuBarFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PlaceBetDialogFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventsListFragment;
import com.galnorio.sportterminal.ui.transfer.TransferDialogFragment;
import com.galnorio.sportterminal.util.LocationPermissionHelper;
import app.data.TerminalSession;
import app.data.UserUpdateListener;
import app.eventsync.PinEntryListener;
import helpers.AppLogger;
import helpers.MenuType;
import java.util.List;
import java.util.UUID;

/**
 * Hub activity for the terminal UI; it implements every listener interface that child fragments,
 * dialogs and managers call back into, and finds child fragments by tag through
 * m_fragmentViewManager.
 */
public class MainActivity extends FragmentActivity implements GSportsActivityInterface, PlaceBetDialogFragment.PlaceBetInterface, GSportsApiManager.GSPortsApi_answerJson,
PayoutInterface, UserUpdateListener, View.OnClickListener, NetworkStateService.NetworkStateServiceMainInterface, MenuBottomSheetDialogFragment.GSportMenuInterface, TransferDialogFragment.TransferInterface, GSportsApiManager.GSPortsApi_placeBetAuthorizationInterface,
AuthorizationManager.AuthorizationManagerInterface, GSportsApiManager.GSPortsApi_placeBetConnectionLostInterface, PrintingFragmentView.PrintingViewInterface, NetworkStateService.NetworkStateServiceInterface, GSportEventsManager.BettingSlipDataManagerInterface,
PinEntryListener, PinManagementListener, BatteryStateService.BatteryIndicatorChangeListener, InstantWinDialogFragment.InstantWinPlaceBetInterface {

	FragmentManager m_fragmentViewManager;
	private LocationPermissionHelper m_locationPermissionHelper;
	
	
	/**
	 * Dispatches a bottom-sheet menu choice. Permission flags are computed for every choice, even
	 * those that don't open reports, so the user store must already hold a user before any menu
	 * item is chosen. A null menu does nothing.
	 */
	@Override
	public void newMenuSelected(MenuType menu)	{
		if (menu != null)	{

			TerminalSession.getInstance();
			List users = TerminalSession.s_userSession.m_userStore.getUsers();

			int activePermissionDaily = 0;
			int activePermissionWeekly = 0;
			int activePermissionMonthly = 0;
			int activePermissionManageTransfer = 0;
			int activePermissionExpense = 0;

			// Only the first user in the store is consulted; an empty user list throws here. A
			// code attribute that appears twice keeps the level of its last occurrence, and a code
			// that is absent leaves its level at 0.
			for (Permission permission : ((User) users.get(0)).getPermissions())	{
				if (permission.getCodeAttribute().compareTo("DAILY_TRANSACTIONS") == 0)	{
					activePermissionDaily = permission.getPermissionLevel();
				}					
				else if (permission.getCodeAttribute().compareTo("WEEKLY_TRANSACTIONS") == 0)	{
					activePermissionWeekly = permission.getPermissionLevel();
				}				
				else if (permission.getCodeAttribute().compareTo("MONTHLY_TRANSACTIONS") == 0)	{
					activePermissionMonthly = permission.getPermissionLevel();
				}
				else if (permission.getCodeAttribute().compareTo("MANAGE_TRANSFERS") == 0)	{
					activePermissionManageTransfer = permission.getPermissionLevel();
				}
				else if (permission.getCodeAttribute().compareTo("EXPENSES") == 0)	{
					activePermissionExpense = permission.getPermissionLevel();
				}
			}
			
			// Report access thresholds: the transaction reports need level 3 or higher, while
			// transfers and expenses need only level 1. A user with DAILY_TRANSACTIONS at level 2
			// therefore gets daily == false.
			boolean daily = activePermissionDaily >= 3;
			boolean weekly = activePermissionWeekly >= 3;
			boolean monthly = activePermissionMonthly >= 3;
			boolean transfers = activePermissionManageTransfer >= 1;
			boolean expenses = false;
			if (activePermissionExpense >= 1)	{
				expenses = true;
			}
			else	{
				expenses = false;
			}
			
			if (menu.compareTo(MenuType.logout) == 0)	{
				GSportsApiManager.getInstance().sendLogoutRequest(this);
		    }
			else if (menu.compareTo(MenuType.deposit) == 0)	{
	        	this.onShowDeposit(false);
		    }
			else if (menu.compareTo(MenuType.voucher) == 0)	{
	        	this.onCreateVoucher(false);
		    }
			else if (menu.compareTo(MenuType.withdraw) == 0)	{
	    		this.onShowWithdraw();
		    }
	        else if (menu.compareTo(MenuType.load_last_ticket) == 0)	{
	        	this.onShowLastTicket();
	    	}
	        else if (menu.compareTo(MenuType.statements) == 0)	{
	        	this.onShowReports(daily, weekly, monthly, transfers, expenses, MenuType.statements);
	    	}
	        else if (menu.compareTo(MenuType.daily) == 0)	{
	        	this.onShowReports(daily, weekly, monthly, transfers, expenses, MenuType.daily);
	    	}
	        else if (menu.compareTo(MenuType.weekly) == 0)	{
	        	this.onShowReports(daily, weekly, monthly, transfers, expenses, MenuType.weekly);
	    	}
	        else if (menu.compareTo(MenuType.monthly) == 0)	{
	        	this.onShowReports(daily, weekly, monthly, transfers, expenses, MenuType.monthly);
	    	}
	        else if (menu.compareTo(MenuType.transfers) == 0)	{
	         	this.onShowReports(daily, weekly, monthly, transfers, expenses, MenuType.transfers);
	     	}
	        else if (menu.compareTo(MenuType.expenses) == 0)	{
	         	this.onShowReports(daily, weekly, monthly, transfers, expenses, MenuType.expenses);
	     	}
	        else if (menu.compareTo(MenuType.sports) == 0)	{
	        	this.onShowSports();
	    	}
	        else if (menu.compareTo(MenuType.jackpot) == 0)	{
	        	this.onShowJackpot();
	    	}
	        else if (menu.compareTo(MenuType.lotto) == 0)	{
	        	this.onShowLotto(GSportProductManager.EProductType.LOTTO);
	    	}
	        else if (menu.compareTo(MenuType.rapidos) == 0)	{
	        	this.onShowLotto(GSportProductManager.EProductType.RAPIDOS);
	    	}
	        else if (menu.compareTo(MenuType.instant_win) == 0)	{
	        	this.onShowInstantWin();
	    	}
	        else if (menu.compareTo(MenuType.lotto_5_90) == 0)	{
	        	this.onShowLotto_5_90();
	    	}
	        else if (menu.compareTo(MenuType.support) == 0)	{
	        	this.onShowSupport();
	    	}
	        else if (menu.compareTo(MenuType.get_last_bet) == 0)	{
	        	// The slip is cleared before the last bet is loaded, so the loaded selections
	        	// replace the current rows instead of merging with them.
	        	this.onEraseAllBettingSlipRows();
	        	GSportEventsManager.getInstance().loadLastBet();
	    	}
	        else if (menu.compareTo(MenuType.chat) == 0)	{
	        	this.onShowChat();
	    	}
	        else if (menu.compareTo(MenuType.about) == 0)	{
	        	this.onShowAbout();
	    	}
	        else if (menu.compareTo(MenuType.get_booking_bet) == 0)	{
	        	this.onShowGetBookingBet();
	    	}
	        else if (menu.compareTo(MenuType.send_log) == 0)	{
	        	this.onShowSendLog();
	    	}		
			else if (menu.compareTo(MenuType.call_me) == 0)	{
	        	this.onShowCallMe();
	    	}
			else if (menu.compareTo(MenuType.prepaid) == 0)	{
	        	this.onShowPrepaidCard();
	    	}
	        else if (menu.compareTo(MenuType.create_expense) == 0)	{
	        	this.onShowCreateExpense();
	    	}
	        else if (menu.compareTo(MenuType.refresh) == 0){
				if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.SPORTS)
					this.onRefresh();
			}
	        else if (menu.compareTo(MenuType.changepin) == 0)	{
	        	this.showPinDialog(PinConfig.PIN_CHANGE, FeatureSetup.DEPOSIT_SETUP);
	    	}
	        else if (menu.compareTo(MenuType.show_commission) == 0)	{
	        	this.showCommissionDialog();
	    	}
        }
	}
	
	@Override
	public void observePrintWork(UUID uuid) {
		WorkManager workManager = WorkManager.getInstance(MainActivity.this);
		
		LiveData<WorkInfo> workInfoLiveData = workManager.getWorkInfoByIdLiveData(uuid);
		
		workInfoLiveData.observe(this, new MainActivityCallback(this, 7));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Package uninstallation request
		if (requestCode == 2) {
			if (resultCode == RESULT_OK)	{
				Toast.makeText(this, getResources().getString(R.string.success_uninstallation), Toast.LENGTH_SHORT).show();
			}else if (resultCode == RESULT_CANCELED)	{
				Toast.makeText(this, getResources().getString(R.string.canceled_uninstallation), Toast.LENGTH_SHORT).show();
			}
			else	{
				Toast.makeText(this, getResources().getString(R.string.failed_uninstallation), Toast.LENGTH_SHORT).show();
			}
		}
		// Location settings request
		if (requestCode == 1) {
			if (m_locationPermissionHelper != null)
				m_locationPermissionHelper.onLocationSettingsResult(resultCode);
		}
		// Called for every request code so that fragments and other handlers still receive their
		// results.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onAuthorizationApproved(String betResult, Integer betId, boolean canBetHasPartialError) {
		AppLogger.log("MainActivity: Authorizaiton approved");
		//Close printing fragment
		PrintingFragmentView printingFragmentView = (PrintingFragmentView) m_fragmentViewManager.findFragmentByTag("printing");
		if (printingFragmentView != null)	{
			this.popBackStack();
		}
		
		
		
		BettingSlipFragment betSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
		GSportsMenuBarFragment menuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
		
		betSlipFragment.setIsStakeHasFocus(true);
		menuBarFragment.setHasFocus(false);
		
		// The process flag is cleared before the slip is updated, and the approved flag is set, so
		// the slip update sees the post-authorization state.
		BettingSlipFragment.s_isInPlaceBetProcess = false;
		BettingSlipFragment.s_isInPlaceBetAfterAuthorizationApproved = true;
		
		betSlipFragment.updateBetSlipForApprovedAuthorization(betId, canBetHasPartialError);
	}

	@Override
	public void onAuthorizationDeclined() {
		AppLogger.log("MainActivity: Authorizaiton declined");
		AuthorizationManager.getInstance().removeOrderAuthorization();
		PrintingFragmentView printingFragmentView = (PrintingFragmentView) m_fragmentViewManager.findFragmentByTag("printing");
		if (printingFragmentView != null)	{
			this.popBackStack();
		}
		
		BettingSlipFragment betSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
		GSportsMenuBarFragment menuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
		
		betSlipFragment.setIsStakeHasFocus(true);
		menuBarFragment.setHasFocus(false);
		
		BettingSlipFragment.s_isInPlaceBetProcess = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Add text, buttons, listeners
        builder.setTitle(R.string.authorization).setMessage(R.string.your_bet_has_been_declined).setCancelable(true).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = builder.create();
         
        // show it
        alertDialog.show();
	}

	@Override
	public void onAuthorizationExpired() {
		AppLogger.log("MainActivity: Authorizaiton expired");
		
		AuthorizationManager.getInstance().removeOrderAuthorization();
		PrintingFragmentView printingFragmentView = (PrintingFragmentView) m_fragmentViewManager.findFragmentByTag("printing");
		if (printingFragmentView != null)	{
			this.popBackStack();
		}
		
		BettingSlipFragment betSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
		GSportsMenuBarFragment menuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
		
		betSlipFragment.setIsStakeHasFocus(true);
		menuBarFragment.setHasFocus(false);
		
		BettingSlipFragment.s_isInPlaceBetProcess = false;
		
		this.showExpiredOrCanceledAuthorization();
	}

	@Override
	public void onBrandSettingsUpdated() {
		BettingSlipFragment bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
		if (bettingSlipFragment != null && bettingSlipFragment.isAdded())
			bettingSlipFragment.onBetbuilderSettingsReady();
	}

	@Override
	public void onCancelBet() {
		AppLogger.log("MainActivity: Cancel Bet");
		SportEventsListFragment eventListView = (SportEventsListFragment) m_fragmentViewManager.findFragmentByTag("eventsListView");
		GSportsMenuBarFragment menuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
		BettingSlipFragment bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
		
		bettingSlipFragment.setIsStakeHasFocus(false);
		menuBarFragment.setHasFocus(true);
		
		if (eventListView != null)
			eventListView.getSportEventsArrayAdapter().notifyDataSetChanged();
		
		if (GSportEventsManager.getInstance().getIsOddMoreOptionsFragmentDisplayed())
			this.onHideMoreOddsOptions();
		
		// Pending transfers are fetched at most once per notification cycle, and only when no bet
		// is being placed. The first open transfer id, in iteration order, is requested, and the
		// notified flag is set first so this path does not fire again.
		if (TerminalSession.getInstance().m_transfersNotified == false
    			&& TerminalSession.getInstance().m_openTransferIds.isEmpty() == false
    			&& BettingSlipFragment.s_isInPlaceBetProcess == false)	{
    		TerminalSession.getInstance().m_transfersNotified = true;
    		GSportsApiManager.getInstance().sendGetTransfersRequest(this, (Integer) TerminalSession.getInstance().m_openTransferIds.iterator().next(), false, null, null);
    	}
	}	

	@Override
	public void onCancelPlaceBetWithoutInternet() {
		GSportEventsManager.getInstance().setTimeoutGuidCanceled(null);
		
		PrintingFragmentView printingFragmentView = (PrintingFragmentView) m_fragmentViewManager.findFragmentByTag("printing");
		if (printingFragmentView != null)	{
			this.popBackStack();
		}
		
		BettingSlipFragment betSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
		GSportsMenuBarFragment menuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
		
		betSlipFragment.setIsStakeHasFocus(true);
		menuBarFragment.setHasFocus(false);
		
		BettingSlipFragment.s_isInPlaceBetProcess = false;
		
		GSportsApiManager.getInstance().cancelTryPrintTicketAfterNetworkLost();
	}

	@Override
	public void onClick(View v) {
		
		if (BettingSlipFragment.s_isInPlaceBetProcess == false && JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess == false)	{
			if (v.getId() == R.id.main_activity_menu)	{
		    	// The menu opens only when no order authorization is pending, and only once; the
		    	// tag check stops repeated taps from stacking bottom sheets.
		    	if (AuthorizationManager.getInstance().getAuthorizationKey() == null) {
		    		if (this.m_fragmentViewManager.findFragmentByTag("menuBottomSheet") == null)	 {
			    		MenuBottomSheetDialogFragment modalBottomSheet = new MenuBottomSheetDialogFragment();
						onShowMenu(modalBottomSheet);
			    		
			    		BettingSlipFragment bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
			    		GSportsMenuBarFragment menuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
			    		if (bettingSlipFragment != null)	{
			    			// Focus moves to the menu bar only if the stake field had it. menuBar
			    			// is assumed to exist whenever bettingSlip does.
			    			if (bettingSlipFragment.getIsStakeHasFocus())	{
			    				bettingSlipFragment.setIsStakeHasFocus(false);
			    				menuBarFragment.setHasFocus(true);
			    			}
			    			
			    		}
			    		
			    		// In Rapidos with a lotto selected, the lottery detail stake field also
			    		// gives up focus so that keypad input does not reach it while the menu is
			    		// open.
			    		if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.RAPIDOS && GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null)	{
			    			LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
				    		if (lotteryTypeDetailFragment != null)
				    			lotteryTypeDetailFragment.setIsStakeHasFocus(false);
			    		}
			    	}
		    	}
			}
			else if (v.getId() == R.id.bet_slip_link_container	
					&& (GSportEventsManager.getInstance().getBettingSlipEvents().isEmpty() == false || GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().isEmpty() == false))	{
				this.findViewById(R.id.event_list_container).setVisibility(View.GONE);
				this.findViewById(R.id.menu_bar_container).setVisibility(View.GONE);
		    	this.findViewById(R.id.menu_shortcut_layout).setVisibility(View.GONE);
		    	this.findViewById(R.id.main_activity_menu).setVisibility(View.GONE);
		    	this.findViewById(R.id.bet_slip_link_container).setVisibility(View.GONE);
		    	this.findViewById(R.id.betting_slip_container).setVisibility(View.VISIBLE);
			}
	    	
			
		}
	}

	@Override
	public void onClickOnMainlyOddInOddOptionList(Event event, Bt bt, Odd odd, int nPosition) {
		SportEventsListFragment eventListView = (SportEventsListFragment) m_fragmentViewManager.findFragmentByTag("eventsListView");
		if (eventListView != null)	{
			// Because && binds tighter than ||, the nPosition == 1 test applies only to Tennis;
			// every other listed sport is shifted regardless of position, e.g. Football with
			// nPosition 2 becomes 3, while Tennis with nPosition 2 stays 2.
			if (nPosition == 1 && event.getSportName().compareTo("Tennis") == 0
					|| event.getSportName().compareTo("Volleyball") == 0
					|| event.getSportName().compareTo("Bowls") == 0
					|| event.getSportName().compareTo("Football") == 0
					|| event.getSportName().compareTo("Boxing") == 0
					|| event.getSportName().compareTo("Motor sport") == 0
					|| event.getSportName().compareTo("Snooker") == 0
					|| event.getSportName().compareTo("Cricket") == 0
					|| event.getSportName().compareTo("MMA") == 0
					|| event.getSportName().compareTo("Squash") == 0
					|| event.getSportName().compareTo("Table tennis") == 0
					|| event.getSportName().compareTo("Winter sports") == 0) {
				nPosition ++;
			}
			// The result is always "1" on this path.
			String result = "1";
			int eventListPosition = eventListView.getSportEventsArrayAdapter().getPosition(GSportEventsManager.getInstance().getSelectedEvent());
			GSportEventsManager.getInstance().updateBettingSlipEvents(event, bt, odd, eventListPosition, nPosition, result);	
		}
	}

	@Override
	public void onCloseLotteryEditLineFragment(boolean bClickOnOKButton, boolean bSelectedItemRemoved) {
		LotteryTypeDetailEditGridFragment lotteryTypeDetailEditFragment = (LotteryTypeDetailEditGridFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetailEdit");
		if (lotteryTypeDetailEditFragment != null)	{
			
			this.popBackStack();
			
			GSportsLottoTraditionnalManager.getInstance().setIsEditLineFragmentShown(false);
			LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
			
			// The selected item is read before the list changes so that the removal below targets
			// that same line.
			LotteryTypeDetailItem lotteryTypeDetailItem = GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem();
			
			if (bClickOnOKButton)	{
				if (lotteryTypeDetailFragment != null)
					lotteryTypeDetailFragment.getLotteryTypeDetailArrayAdapter().notifyDataSetChanged();
			}
			else	{
				if (lotteryTypeDetailFragment != null)
					lotteryTypeDetailFragment.onDeselectLotteryTypeDetailItem();
			}
			
			// Unlike the branches above, this block assumes lotteryTypeDetail is attached whenever
			// an item is removed.
			if (bSelectedItemRemoved)	{
				lotteryTypeDetailFragment.getLotteryTypeDetailArrayAdapter().remove(lotteryTypeDetailItem);
				GSportsLottoTraditionnalManager.getInstance().removeLine(lotteryTypeDetailItem);
				lotteryTypeDetailFragment.showNewPlaceBetPrice();
				lotteryTypeDetailFragment.getLotteryTypeDetailArrayAdapter().notifyDataSetChanged();
			}
		}
	}
}
