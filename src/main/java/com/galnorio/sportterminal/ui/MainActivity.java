package com.galnorio.sportterminal.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.d0_2;
import com.galnorio.common.Consts;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.GSportsInstantWinManager;
import com.galnorio.sportterminal.GSportsLotto5_90Manager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.authorizations.AuthorizationManager;
import com.galnorio.sportterminal.initialization.GSportApplication;
import com.galnorio.sportterminal.services.BatteryStateService;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.expenses.ExpensesFragment;
import com.galnorio.sportterminal.ui.instantWin.InstantWinDialogFragment;
import com.galnorio.sportterminal.ui.jackpot.JackpotBettingSlipFragment;
import com.galnorio.sportterminal.ui.menu.MenuBottomSheetDialogFragment;
import com.galnorio.sportterminal.ui.oldappuninstallation.UninstallOtherApkDialogFragment;
import com.galnorio.sportterminal.ui.payout.PayoutInterface;
import com.galnorio.sportterminal.ui.pincomponent.PinManagementListener;
import com.galnorio.sportterminal.ui.reports.ReportsFragment;
import com.galnorio.sportterminal.ui.reports.ReportsMenuItem;
import com.galnorio.sportterminal.ui.reports.TransactionsFragment;
import com.galnorio.sportterminal.ui.reports.TransfersFragment;
import com.galnorio.sportterminal.ui.sport.GSportsMenuBarFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PlaceBetDialogFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.ui.transfer.TransferDialogFragment;
import com.galnorio.sportterminal.util.CommonUtils;
import com.galnorio.sportterminal.util.LocationPermissionHelper;
import com.shawnlin.numberpicker.NumberPicker;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.Timer;

import barcode.ScanSettings;
import colors.ColorResolver;
import contracts.SelectableResultContract;
import contracts.StartIntentContract;
import app.eventsync.PinEntryListener;
import logging.AppLogger;
import app.data.TerminalSession;
import app.data.UserUpdateListener;
import snackbar.MessageBar;

public class MainActivity extends FragmentActivity implements GSportsActivityInterface, PlaceBetDialogFragment.PlaceBetInterface, 
                                                              GSportsApiManager.GSPortsApi_answerJson, PayoutInterface, UserUpdateListener, View.OnClickListener,
                                                              NetworkStateService.NetworkStateServiceMainInterface, MenuBottomSheetDialogFragment.GSportMenuInterface,
        															TransferDialogFragment.TransferInterface, GSportsApiManager.GSPortsApi_placeBetAuthorizationInterface,
                                                                  AuthorizationManager.AuthorizationManagerInterface, GSportsApiManager.GSPortsApi_placeBetConnectionLostInterface,
                                                                  PrintingFragmentView.PrintingViewInterface, NetworkStateService.NetworkStateServiceInterface,
                                                                  GSportEventsManager.BettingSlipDataManagerInterface, PinEntryListener, PinManagementListener, 
                                                                  BatteryStateService.BatteryIndicatorChangeListener, InstantWinDialogFragment.InstantWinPlaceBetInterface
{
	///////////////////////////	ACTIVITY CALLBACKS	///////////////////////////

	public interface PrinterStatusResponse {
		void doWhenPrinterReady();
	}

	///////////////////////////	ACTIVITY FINAL	///////////////////////////
	final String TAG = "MainActivity";
	static final int REQUEST_UNINSTALL = 2;

    ///////////////////////////	ACTIVITY MEMBERS	///////////////////////////
    private Realm mSportRealm;
    private Realm mLottoRealm;
    private Realm mPoolRealm;
    private Realm mInstantWinRealm;

	private LocationPermissionHelper m_locationPermissionHelper;
	
	FragmentManager 			m_fragmentViewManager;
	
	private int 			m_selectedReportsMenuItemIndex = 0;
	private int 			m_selectedPaymentsMenuItemIndex = 0;
	
	private boolean			m_isReportsVisible = false;
	private boolean			m_isPaymentsVisible = false;
	private boolean			m_isSportsVisible = false;
	
	private String          m_reportShortCut = null;
	/**
	 * Together with m_keyCode, this records the last key press and when it happened. m_keyCode is
	 * -1 while no key has been recorded.
	 */
	private long			m_lastTimePress = 0;
	private int				m_keyCode = -1;
	
	private Timer 			m_keepAliveTimer;
	private boolean         isBatteryLow;
	
	/**
	 * This handler is created on the thread that constructs the activity, normally the main
	 * thread, so work posted to it runs on the UI thread.
	 */
	private Handler    		m_waitForPrintingView = new Handler();

	private boolean        m_isPaymentsHasFocus = false;

	private static final String IS_REPORT_VISIBLE = "isReportVisible";
	private static final String SPORTS_VISIBLE	  = "ARG_SPORT_VISIBLE";
	/**
	 * Launchers must be registered while the activity is being constructed, which is why they are
	 * field initialisers. Each callback gets its own request code: 2 uninstall, 3 permission, 4
	 * location, 5 barcode, 6 storage.
	 */
	ActivityResultLauncher uninstallOldAppLauncher = registerForActivityResult(new StartIntentContract(),
            new MainActivityCallback(this,REQUEST_UNINSTALL));
	private UninstallOtherApkDialogFragment uninstallOtherApkDialogFragment;
	ActivityResultLauncher requestPermissionLauncher = registerForActivityResult(new SelectableResultContract(0),
			new MainActivityCallback(this,3)
	);
	Boolean existsInDorvovanDeviceList =false;
	ActivityResultLauncher requestLocationPermissionLauncher = registerForActivityResult(new SelectableResultContract(0),
			new MainActivityCallback(this,4));
	ActivityResultLauncher barcodeLauncher = registerForActivityResult(new SelectableResultContract(2),
			new MainActivityCallback(this,5));
	private ActivityResultLauncher requestWriteStoragePermission = registerForActivityResult(new SelectableResultContract(0),
			new MainActivityCallback(this,6));
	
	/////////////////////////////////////////////////////////////////////////
	/********************		MainActivity		********************/
	/////////////////////////////////////////////////////////////////////////
	
	final void addPrintingViewFragment() {
		PrintingFragmentView printingFragment = new PrintingFragmentView();
		
		FragmentTransaction ft = m_fragmentViewManager.beginTransaction();
		ft.add(R.id.main_activity_container, printingFragment, "printing");
		ft.addToBackStack(null);
		ft.commit();
		
		// The back name is set after commit. This is fine only because commit runs asynchronously,
		// so the fragment is not yet attached when this line runs.
		printingFragment.setBackFragmentName("placeBet");
	}
	
	private void addPrintingViewFragmentForPrint() {
		PrintingFragmentView printingFragment = new PrintingFragmentView();
		// This must be set before the transaction, so the fragment opens directly in its printing
		// state.
		printingFragment.setIsStartingWithPrintingView(true);

		FragmentTransaction ft = m_fragmentViewManager.beginTransaction();
		ft.add(R.id.main_activity_container, printingFragment, "printing");
		ft.addToBackStack(null);
		ft.commit();
		
		printingFragment.setBackFragmentName("placeBet");
	}
	
	/**
	 * Builds the report shortcuts in a fixed order. The last-hour item is always first, as "*1".
	 * Each optional item that is enabled takes the next number. For example, with daily and
	 * expenses enabled the labels are *1 last hour, *2 today, *3 expenses.
	 */
	private List<ReportsMenuItem> buildReportsMenuList(boolean i_showDaily, boolean i_showWeekly, boolean i_showMonthly, 
													   boolean i_isOpenTransfersVisible, boolean i_showExpenses, boolean i_showPreviousDraws) {
		List<ReportsMenuItem> i_reportsMenuItemsArray = new ArrayList<ReportsMenuItem>();
		
		ReportsMenuItem rmi;
		rmi = new ReportsMenuItem(TransactionsFragment.EStatements.LAST_ONE_HOURS, "*"+(i_reportsMenuItemsArray.size()+1), i_showPreviousDraws);
		i_reportsMenuItemsArray.add(rmi);
		
		if (i_showDaily) {
			rmi = new ReportsMenuItem(ReportsFragment.EDaily.TODAY, "*"+(i_reportsMenuItemsArray.size()+1), i_showPreviousDraws);
			i_reportsMenuItemsArray.add(rmi);
		}
		
		if (i_showWeekly) {
			rmi = new ReportsMenuItem(ReportsFragment.EWeekly.CURRENT_MONTH, "*"+(i_reportsMenuItemsArray.size()+1), i_showPreviousDraws);
			i_reportsMenuItemsArray.add(rmi);
		}
		
		if (i_showMonthly) {
			rmi = new ReportsMenuItem(ReportsFragment.EMonthly.CURRENT_MONTH, "*"+(i_reportsMenuItemsArray.size()+1), i_showPreviousDraws);
			i_reportsMenuItemsArray.add(rmi);
		}
		
		if (i_isOpenTransfersVisible) {
			rmi = new ReportsMenuItem(TransfersFragment.ETransfers.OPEN_ONLY, "*"+(i_reportsMenuItemsArray.size()+1), i_showPreviousDraws);
			i_reportsMenuItemsArray.add(rmi);
		}
		
		if (i_showExpenses) {
			rmi = new ReportsMenuItem(ExpensesFragment.EExpenses.LAST_SEVEN_DAYS, "*"+(i_reportsMenuItemsArray.size()+1),i_showPreviousDraws);
			i_reportsMenuItemsArray.add(rmi);
		}
		
		return i_reportsMenuItemsArray;
	}
	
	/**
	 * Returns the index of the first displayed value equal to i_drawNumber, or -1 when there is no
	 * match or the picker has no displayed values.
	 */
	private int checkIfDrawNumberValid(String i_drawNumber, NumberPicker i_picker) {
		int displayedValIndex = -1;
		
		if (i_picker.getDisplayedValues() != null) {
			for (int inx = 0; inx < i_picker.getDisplayedValues().length && displayedValIndex == -1; inx++) {
				if (i_picker.getDisplayedValues()[inx].compareTo(i_drawNumber) == 0)
					displayedValIndex = inx;
			}
		}
		
		return displayedValIndex;
	}
	
	/**
	 * Replays print orders left in the print history file by an earlier session. Each line is
	 * expected to hold one numeric id.
	 */
	private void checkPrintHistory() {
		// Read lost prints from file
		File file = new File(AppLogger.instance.logDirectory+File.separator+"print_history.txt");
		List<String> linesList = null;
		if (file.exists()) {
			linesList = new ArrayList<String>();
			try {
			    Scanner scanner = new Scanner(new FileInputStream(file));
			    while (scanner.hasNextLine()){
			    	linesList.add(scanner.nextLine());
			    }
				scanner.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// The file is deleted even when reading failed part way, so lines that were not read
			// are lost and are never retried.
			file.delete();
		}
		
		// Replay only happens once open transfers are loaded. If they are not loaded, the lines
		// read above are dropped because the file is already gone.
		if (linesList != null && TerminalSession.getInstance().openTransfersLoaded) {
			// Print lost lines
			for (int inx=0; inx < linesList.size(); inx++) {
				// Long.parseLong throws NumberFormatException on a blank or non-numeric line, and
				// this exception is not caught. The ids read before that line have already been
				// sent.
				GSportsApiManager.getInstance().sendPrintOrderRequest(this, Long.parseLong(linesList.get(inx)));
			}
		}
	}

	final void checkPrinterAndContinue(PrinterStatusResponse printerStatusResponse) {
		// Check if the printing is network or USB
		String deviceModelType = d0_2.g(getApplicationContext(), "modelType");
		// Model strings starting with "TPS" use the USB printer; anything else falls through to
		// the Dorvovan list check, then to Bluetooth printing via an external app.
		if (deviceModelType.startsWith("TPS")) {
			// USB Printing
			int printerStatus = ((GSportApplication)getApplication()).getUsbPrinterStatus();
			
			// USB printer status codes: 0 ready, 1 no paper, 2 overheat, 3 overflow, 4 unknown;
			// any other value shows the generic printer error.
			switch (printerStatus) {
				case 0: {
					// Check if TPS device and battery low
					if (deviceModelType.startsWith("TPS320") && isBatteryLow) {
						printerErrorMessage(getString(R.string.printer_low_battery));
					}
					else {
						printerStatusResponse.doWhenPrinterReady();
					}
					
					break;
				}
				case 1: {
					printerErrorMessage(getString(R.string.telpo_no_paper));
					break;
				}
				case 2: {
					printerErrorMessage(getString(R.string.printer_over_head)); 
					break;
				}
				case 3: {
					printerErrorMessage(getString(R.string.printer_over_flow)); 
					break;
				}
				case 4: {
					printerErrorMessage(getString(R.string.printer_unknown_error));
					break;
				}
				default: {
					printerErrorMessage(getString(R.string.general_printer_error));
					break;
				}
			}
		}
		else if (Arrays.asList(Consts.DORVOVAN_DEVICE_LIST_PREFIX).contains(deviceModelType)){
			int printerStatus = ((GSportApplication)getApplication()).getDorvovanPrintStatus();

			// Dorvovan statuses are 0 for ready or negative error codes; codes not listed here get
			// the generic printer error message.
			switch (printerStatus){
				case 0:{
					printerStatusResponse.doWhenPrinterReady();
					break;
				}
				case -1008:{
					printerErrorMessage(getString(R.string.printer_over_head));
					break;
				}
				case -1005:{
					printerErrorMessage(getString(R.string.telpo_no_paper));
					break;
				}
				case -4: {
					printerErrorMessage(getString(R.string.printer_unknown_error));
					break;
				}
				default:{
					printerErrorMessage(getString(R.string.general_printer_error));
					break;
				}
			}

		}
		else {
			// Bluetooth printing
			CommonUtils.checkRawBTAppInstalled(this, new CommonUtils.AppInstallCheckListener() {
				@Override
				public void doWhenAppNotInstalled() {
					printerStatusResponse.doWhenPrinterReady();
					
					BettingSlipFragment.s_isInPlaceBetProcess = false;
					JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess = false;
					GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = false;
					GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess = false;
					GSportsLotto5_90Manager.s_isInLotto5_90PlaceProcess = false;

					GSportEventsManager.getInstance().clearReprintBet();
					GSportJackpotManager.getInstance().clearReprintGame();
					GSportJackpotManager.getInstance().setGameToPrint(null);
					GSportsLottoTraditionnalManager.getInstance().clearReprintLottoGame();
					GSportsInstantWinManager.getInstance().clearReprintGame();
					GSportsInstantWinManager.getInstance().setFastGameToPrint(null);
					GSportsLotto5_90Manager.getInstance().clearReprintGame();
					
					CommonUtils.showInfoAlertDialog(MainActivity.this, getString(R.string.install_app_title), getString(R.string.install_app_msg),
																		getResources().getString(R.string.btn_install), true, false, true,
																		new CommonUtils.AlertDialogClickListener() {
																			@Override
																			public void onPositiveButtonClick() {
																				// Opens the store app first; if no activity handles
																				// the market scheme, it falls back to the web store
																				// page.
																				try {
																				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.a402d.rawbtprinter")));
																				} catch (ActivityNotFoundException anfe) {
																					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.a402d.rawbtprinter")));
																				}                					
																			}
																		
																			@Override
																			public void onNegativeButtonClick() {
																				
																			}
																		});
				}
				
				@Override
				public void doWenAppInstalled() {
					printerStatusResponse.doWhenPrinterReady();
				}
			});
		}
	}
	
	private void closePaymentsView() {
		m_isPaymentsVisible = false;
		m_selectedPaymentsMenuItemIndex = 0;
		// Closing a panel resets its selected item to 0, so reopening it starts at the first
		// entry. It also reinitialises the menu bar search, when that fragment exists.
		findViewById(R.id.payments_layout).setVisibility(View.GONE);
		GSportsMenuBarFragment menuBar = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
		if (menuBar != null)
			menuBar.initSearchBar();
	}
	
	private void closeReportsView() {
		// Restores sensor rotation when leaving reports. Resetting retryCount gives the next time
		// reports open a fresh retry budget.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		m_isReportsVisible = false;
		TerminalSession.getInstance().retryCount = 0;
		m_selectedReportsMenuItemIndex = 0;
		findViewById(R.id.reports_layout).setVisibility(View.GONE);
		GSportsMenuBarFragment menuBar = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
		if (menuBar != null)
			menuBar.initSearchBar();
	}
	
	private void confirmQuitApplication(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
		alertDialogBuilder.setTitle(getString(R.string.app_name));
		alertDialogBuilder.setMessage(getString(R.string.main_activity_alert_quit_message));
		// The dialog cannot be cancelled, so the user must pick yes (listener 0) or no (listener
		// 1).
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(getString(R.string.alert_yes), new DialogClickListener(0));
		alertDialogBuilder.setNegativeButton(getString(R.string.alert_no), new DialogClickListener(1));
		alertDialogBuilder.create().show();
	}
	
	private void continueScanningBarcode() {
		ScanSettings options = new ScanSettings();
	    options.extras.put("BEEP_ENABLED", Boolean.TRUE);
	    options.extras.put("SCAN_ORIENTATION_LOCKED", Boolean.TRUE);

		String prompt = getString(R.string.scan_ticket);
		// Only CODE_128 barcodes are accepted. The result is delivered to MainActivityCallback
		// with request code 5.
		if (prompt != null) {
			options.extras.put("PROMPT_MESSAGE", prompt);
		}

		options.extras.put("BARCODE_IMAGE_ENABLED", Boolean.TRUE);
		options.barcodeFormats = Arrays.asList(new String[] {"CODE_128"});

		barcodeLauncher.launch(options);
	}
	
	final void displayNetworkStatusDialog(boolean i_isCancelable) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isCancelable", i_isCancelable);
		
		NetworkStatusDialogFragment networkDialog = new NetworkStatusDialogFragment();
		networkDialog.setArguments(bundle);
		networkDialog.show(m_fragmentViewManager, "networkStatus");
	}
	
	private void displaySetDrawsNumberError() {
		String message = getString(R.string.number_of_draws_not_available);
		
		// The message bar needs a view to anchor to. With no focused view the error is silently
		// not shown.
		if (getCurrentFocus() != null) {
			MessageBar mBar = MessageBar.make(getCurrentFocus(), message, 0);
			mBar.view.setBackgroundColor(ColorResolver.getColor(this, R.color.divider_list_events_title_layout));
			mBar.show();
		}
	}

}
