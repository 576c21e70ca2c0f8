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
import androidx.work.PreferencesUtils;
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

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;
import androidx.activity.result.contract.ActivityResultContracts;
import app.eventsync.PinEntryListener;
import app.session.AppLogger;
import app.data.TerminalSession;
import app.data.UserUpdateListener;
import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResult;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.data.AppContext;
import app.data.DateFormatter;
import app.data.DepositMethod;
import app.data.EventKind;
import app.data.RealmProvider;
import app.data.SettingsFlags;
import app.data.TerminalInfo;
import app.eventsync.EventSyncManager;
import app.session.MenuType;
import app.sync.InstantWinSyncManager;
import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.event.Odd;
import com.galnorio.common.model.instantWin.FastGame;
import com.galnorio.common.model.lotto.LottoData;
import com.galnorio.common.model.pool.Game;
import com.galnorio.common.model.pool.PoolEvent;
import com.galnorio.common.model.pool.PoolOdd;
import com.galnorio.common.sportService.AlarmUpdaterSportService;
import com.galnorio.common.user.Currency;
import com.galnorio.common.user.Permission;
import com.galnorio.common.user.User;
import com.galnorio.sportterminal.ActivityStoppedManager;
import com.galnorio.sportterminal.GSportEventsManager.BettingSlipDataManagerInterface;
import com.galnorio.sportterminal.GSportJackpotManager.EJackpotViewType;
import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.GSportProductManager.EProductType;
import com.galnorio.sportterminal.print.worker.printer.DorvovanPrintListenableWorker;
import com.galnorio.sportterminal.print.worker.printer.RawBtPrintWorker;
import com.galnorio.sportterminal.print.worker.printer.SunmiPrintWorker;
import com.galnorio.sportterminal.print.worker.printer.UsbThermalPrintWorker;
import com.galnorio.sportterminal.services.LocationService;
import com.galnorio.sportterminal.ui.about.AboutDialogFragment;
import com.galnorio.sportterminal.ui.bookingBet.BookingBetDialogFragment;
import com.galnorio.sportterminal.ui.callMe.CallMeDialogFragment;
import com.galnorio.sportterminal.ui.expenses.CreateExpenseDialogFragment;
import com.galnorio.sportterminal.ui.instantWin.InstantWinDialogFragment.InstantWinPlaceBetInterface;
import com.galnorio.sportterminal.ui.instantWin.InstantWinMenuBarFragment;
import com.galnorio.sportterminal.ui.instantWin.InstantWinPrintErrorDialog;
import com.galnorio.sportterminal.ui.instantWin.instantWinEventsList.InstantWinEventsListFragment;
import com.galnorio.sportterminal.ui.jackpot.JackpotMenuBarFragment;
import com.galnorio.sportterminal.ui.jackpot.jackpotDetailList.JackpotDetailItem;
import com.galnorio.sportterminal.ui.jackpot.jackpotDetailList.JackpotDetailListFragment;
import com.galnorio.sportterminal.ui.jackpot.jackpotEventsList.JackpotEventsListFragment;
import com.galnorio.sportterminal.ui.jackpot.jackpotResultDetailList.JackpotResultDetailListFragment;
import com.galnorio.sportterminal.ui.login.LoginFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailEditFragment.LotteryTypeDetailEditGridFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailItem;
import com.galnorio.sportterminal.ui.lotto.lottoBettingDetailFragment.LottoBettingDetailFragment;
import com.galnorio.sportterminal.ui.lotto.lottoMenuBar.LottoMenuBarFragment;
import com.galnorio.sportterminal.ui.lotto.lottoProductsList.LottoProductFragment;
import com.galnorio.sportterminal.ui.lotto.lottoProductsList.LottoProductItem;
import com.galnorio.sportterminal.ui.lotto.lottoProductsList.LottoProductItem.ELottoProductItemType;
import com.galnorio.sportterminal.ui.lotto.lottoResults.LottoResultsFragment;
import com.galnorio.sportterminal.ui.lotto_5_90.Lotto_5_90_IFrameFragment;
import com.galnorio.sportterminal.ui.menu.MenuBottomSheetDialogFragment.GSportMenuInterface;
import com.galnorio.sportterminal.ui.payTable.PayTableFragment;
import com.galnorio.sportterminal.ui.payout.PayoutDialogFragment;
import com.galnorio.sportterminal.ui.payout.cashout.CashoutConfirmationDialogFragment;
import com.galnorio.sportterminal.ui.payout.cashout.model.CashoutOffer;
import com.galnorio.sportterminal.ui.pincomponent.FeatureSetup;
import com.galnorio.sportterminal.ui.pincomponent.PinConfig;
import com.galnorio.sportterminal.ui.pincomponent.PinManagementDialogFragment;
import com.galnorio.sportterminal.ui.pincomponent.PinManagerImpl;
import com.galnorio.sportterminal.ui.reports.CollectionReportsFragmentAdapter;
import com.galnorio.sportterminal.ui.reports.ReportsMenuListAdapter;
import com.galnorio.sportterminal.ui.reports.paymentTransfers.CollectionPaymentsFragmentAdapter;
import com.galnorio.sportterminal.ui.reports.paymentTransfers.PaymentsFragment;
import com.galnorio.sportterminal.ui.reports.paymentTransfers.PaymentsMenuItem;
import com.galnorio.sportterminal.ui.reports.paymentTransfers.PaymentsMenuListAdapter;
import com.galnorio.sportterminal.ui.sendLog.SendLogDialogFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipItem;
import com.galnorio.sportterminal.ui.sport.dialog.ExistingBetbuilderDialog;
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventItem;
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventsArrayAdapter;
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventsListFragment;
import com.galnorio.sportterminal.ui.sport.sportEventsList.oddOptions.SportEventOddOptionsItem;
import com.galnorio.sportterminal.ui.sport.sportEventsList.oddOptions.SportEventOddOptionsListFragment;
import com.galnorio.sportterminal.ui.statusBar.StatusBarFragment;
import com.galnorio.sportterminal.ui.voucher.VoucherDialogFragment;
import com.galnorio.sportterminal.ui.withdrawDeposit.deposit.DepositDialogFragment;
import com.galnorio.sportterminal.ui.withdrawDeposit.withdraw.WithdrawDialogFragment;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.material.snackbar.Snackbar;
import com.telpo.tps550.api.TelpoException;
import config.BettingConfig;
import database.DatabaseLoader;
import app.eventsync.RealmTransactionBlock;
import io.realm.RealmResults;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.galnorio.sportterminal.print.PrintConst;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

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
	ActivityResultLauncher uninstallOldAppLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new MainActivityCallback(this,REQUEST_UNINSTALL));
	private UninstallOtherApkDialogFragment uninstallOtherApkDialogFragment;
	ActivityResultLauncher requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
			new MainActivityCallback(this,3)
	);
	Boolean existsInDorvovanDeviceList =false;
	ActivityResultLauncher requestLocationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
			new MainActivityCallback(this,4));
	ActivityResultLauncher barcodeLauncher = registerForActivityResult(new ScanContract(),
			new MainActivityCallback(this,5));
	private ActivityResultLauncher requestWriteStoragePermission = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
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
		File file = new File(AppLogger.instance.dataDir+File.separator+"print_history.txt");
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
		
		// Replay only happens once a user has logged in. Before that, the lines
		// read above are dropped because the file is already gone.
		if (linesList != null && TerminalSession.getInstance().loggedIn) {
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
		String deviceModelType = PreferencesUtils.getString(getApplicationContext(), "modelType");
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
		else if (Arrays.asList(Consts.DORVOVAN_MODELS).contains(deviceModelType)){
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
		ScanOptions options = new ScanOptions();
	    options.addExtra("BEEP_ENABLED", Boolean.TRUE);
	    options.addExtra("SCAN_ORIENTATION_LOCKED", Boolean.TRUE);

		String prompt = getString(R.string.scan_ticket);
		// Only CODE_128 barcodes are accepted. The result is delivered to MainActivityCallback
		// with request code 5.
		if (prompt != null) {
			options.addExtra("PROMPT_MESSAGE", prompt);
		}

		options.addExtra("BARCODE_IMAGE_ENABLED", Boolean.TRUE);
		options.setDesiredBarcodeFormats(Arrays.asList(new String[] {"CODE_128"}));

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
			Snackbar mBar = Snackbar.make(getCurrentFocus(), message, Snackbar.LENGTH_LONG);
			mBar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.divider_list_events_title_layout));
			mBar.show();
		}
	}


    // '*' and '#' start a keyboard shortcut sequence stored in m_reportShortCut
    private Boolean enterShortcutWhenReportsVisible(String p_keyPressed, KeyEvent p_event){

        PaymentsFragment paymentsFragment = null;
        ExpensesFragment expensesFragment = null;

        // While a payments edit text has focus, digits are typed into it and DEL deletes from it.
        // '#' followed by 1-3 moves the focus instead of typing.
        if (this.m_isPaymentsHasFocus) {
            ViewPager paymentsPager = (ViewPager) findViewById(R.id.payments_pager);

            CollectionPaymentsFragmentAdapter adapterPaymentsPager = (CollectionPaymentsFragmentAdapter) paymentsPager.getAdapter();
            paymentsFragment = (PaymentsFragment) adapterPaymentsPager.getRegisteredFragment(paymentsPager.getCurrentItem());

            if (p_event.getKeyCode() == KeyEvent.KEYCODE_POUND) {
                // A second '#' while a sequence is pending is not consumed. It falls through and
                // returns null.
                if (this.m_reportShortCut == null) {
                    this.m_reportShortCut = "#";
                    return true;
                }
            } else if (p_keyPressed.matches("[1-3]") && this.m_reportShortCut != null && this.m_reportShortCut.compareTo("#") == 0) {

                this.m_reportShortCut = null;
                paymentsFragment.setFocusEditText(p_keyPressed);
                return true;
            } else if (p_keyPressed.matches("[0-9]")) {

                paymentsFragment.addTextOnFocusedEditText(p_keyPressed);
                return true;
            } else if (p_event.getKeyCode() == KeyEvent.KEYCODE_DEL) {

                paymentsFragment.removeTextOnFocusedEditText();
                return true;
            }

        }else{
            // ENTER is not consumed here either. It triggers the transfer and still returns null.
            if (p_event.getKeyCode() == KeyEvent.KEYCODE_ENTER && m_isPaymentsVisible){
                ViewPager paymentsPager = (ViewPager) findViewById(R.id.payments_pager);

                CollectionPaymentsFragmentAdapter adapterPaymentsPager = (CollectionPaymentsFragmentAdapter) paymentsPager.getAdapter();
                paymentsFragment = (PaymentsFragment) adapterPaymentsPager.getRegisteredFragment(paymentsPager.getCurrentItem());

                paymentsFragment.onCreateTransferClick();
            }else if (p_event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                // DEL closes the innermost open view: payments if visible, otherwise reports.
                if (!m_isPaymentsVisible){

                    closeReportsView();

                }else{
                    closePaymentsView();
                }
                return true;
            }else if (p_event.getKeyCode() == KeyEvent.KEYCODE_STAR){

                if (this.m_reportShortCut != null){
                    Long expenseId = -1l;
                    try {
                        // The first character is the '*' or '#' that opened the sequence, so only
                        // the digits after it form the id.
                        expenseId = Long.parseLong(this.m_reportShortCut.substring(1));
                    }catch (Exception e){
                        e.getStackTrace();
                    }
                    if (expenseId != -1l) {
                        ViewPager reportsPager = (ViewPager) findViewById(R.id.reports_pager);
                        CollectionReportsFragmentAdapter adapterReportsPager = (CollectionReportsFragmentAdapter) reportsPager.getAdapter();
                        expensesFragment = (ExpensesFragment) adapterReportsPager.getRegisteredFragment(reportsPager.getCurrentItem());
                        expensesFragment.cancelExpenseByShortcut(expenseId);
                    }
                    // This point is reached only when a sequence was pending. For "#12" the
                    // substring after the first character parses to 12 and expense 12 is
                    // cancelled. For a bare "*" the substring is empty, so parsing fails, the id
                    // stays -1 and nothing is cancelled. Either way the sequence is cleared and
                    // the method falls through to return null.
                    this.m_reportShortCut = null;

                }else{
                    this.m_reportShortCut = "*";
                    return true;
                }

            }else if (p_event.getKeyCode() == KeyEvent.KEYCODE_POUND) {
                if (this.m_reportShortCut == null) {
                    this.m_reportShortCut = "#";
                    return true;
                }
            }else if (p_keyPressed.matches("[1-6]") && this.m_reportShortCut != null && this.m_reportShortCut.compareTo("*") == 0){
                if (!m_isPaymentsVisible) {
                    // Keys 1-6 map to menu indexes 0-5. A click is issued only when the index
                    // differs from the current selection, so reselecting does not reload the same
                    // report.
                    if (m_selectedReportsMenuItemIndex != Integer.parseInt(p_keyPressed) - 1) {

                        this.onReportsMenuItemClick(Integer.parseInt(p_keyPressed) - 1);
                    }
                }else{
                    // The payments menu has only two entries, so 3-6 are accepted here but
                    // ignored. The '*' sequence is still cleared.
                    if (p_keyPressed.matches("[1-2]")){
                        if (m_selectedPaymentsMenuItemIndex != Integer.parseInt(p_keyPressed) - 1){

                            this.onPaymentsMenuItemClick(Integer.parseInt(p_keyPressed) - 1);
                        }
                    }
                }
                this.m_reportShortCut = null;
                return true;
            }else if (!m_isPaymentsVisible && TerminalSession.getInstance().retryCount == 5 &&
                            p_keyPressed.matches("[1-2]") && this.m_reportShortCut != null && this.m_reportShortCut.compareTo("#") == 0){

                if (p_keyPressed.compareTo("1") == 0){

                    onShowPaymentsMethods(TransfersFragment.EActionPayment.SEND_MONEY);
                }else if (p_keyPressed.compareTo("2") == 0){

                    onShowPaymentsMethods(TransfersFragment.EActionPayment.COLLECT_MONEY);
                }

                this.m_reportShortCut = null;
                return true;

            }else if (!m_isPaymentsVisible && TerminalSession.getInstance().retryCount == 6 &&
                    p_keyPressed.matches("[0-9]") && this.m_reportShortCut != null && this.m_reportShortCut.startsWith("#")){

                // Digits build up after '#', so "#", then "1", then "2" leaves "#12", ready for
                // '*' to use it as an expense id. This branch is active only while retryCount is 6
                // and the payments view is hidden.
                this.m_reportShortCut += p_keyPressed;
                return true;

            }else if (m_isPaymentsVisible &&
                    p_keyPressed.matches("[1-2]") && this.m_reportShortCut != null && this.m_reportShortCut.compareTo("#") == 0){

                // With payments visible, '#' then 1 or 2 moves focus to that edit text without
                // consuming the event. The method falls through and returns null.
                ViewPager paymentsPager = (ViewPager) findViewById(R.id.payments_pager);

                CollectionPaymentsFragmentAdapter adapterPaymentsPager = (CollectionPaymentsFragmentAdapter) paymentsPager.getAdapter();
                paymentsFragment = (PaymentsFragment) adapterPaymentsPager.getRegisteredFragment(paymentsPager.getCurrentItem());
                this.m_reportShortCut = null;
                paymentsFragment.setFocusEditText(p_keyPressed);
            }

            else if (p_keyPressed.matches("[1-3]") && m_reportShortCut == null){

                if (!m_isPaymentsVisible) {
                    ViewPager pager = (ViewPager) findViewById(R.id.reports_pager);
                    if (Integer.parseInt(p_keyPressed) - 1 != pager.getCurrentItem()) {

                        pager.setCurrentItem(Integer.parseInt(p_keyPressed) - 1);
                    }
                }else{
                    ViewPager pager = (ViewPager) findViewById(R.id.payments_pager);

                    if (pager.getCurrentItem() < pager.getAdapter().getCount() &&
                            Integer.parseInt(p_keyPressed) - 1 != pager.getCurrentItem()){
                        pager.setCurrentItem(Integer.parseInt(p_keyPressed) - 1);
                    }
                }
                return true;
            }else{

                // Any other key drops a half-typed sequence, so a stray key after '*' or '#'
                // cannot complete it later.
                this.m_reportShortCut = null;
            }
        }
        // Only true or null ever comes back, never false. Null tells the caller that the key was
        // not consumed here and should get its normal handling.
        return null;
    }

    /**
     * This only checks that a file exists at the path. It does not check that the file is complete
     * or valid.
     */
    private boolean getIsAppDownloaded(String p_appDownloadedPath){
        File file = new File(p_appDownloadedPath);
        return file.exists();
    }

    /**
     * Any installed package counts. NameNotFoundException is the only not-installed result.
     */
    private boolean getIsAppInstalled(String packageName){

        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void handleInstantWinPrintError(String p_errorMessage, final int p_receiptType, final int p_validStringTicket, final int p_receiptsCount){
        GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess = false;
        // The count passed is how many receipts are still unprinted. With 5 receipts and 3 printed
        // it is 2. The first action resumes printing from index 3, the second reprints from index
        // 0.
        new InstantWinPrintErrorDialog(this, p_receiptsCount - p_validStringTicket, new Runnable() {
            @Override
            public void run() {

                // The in-process flag was cleared above so the terminal is not left locked while
                // the dialog is open. It is set again before printing resumes.
                GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess = true;

                // print the rest part of receipt
                UUID printingWorkId = CommonUtils.executePrinting(MainActivity.this, null, p_receiptType, p_validStringTicket);

                observePrintWork(printingWorkId);
            }
        }, new Runnable() {

            @Override
            public void run() {
                GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess = true;

                // print all streams again
                UUID printingWorkId = CommonUtils.executePrinting(MainActivity.this, null, p_receiptType, 0);

                observePrintWork(printingWorkId);
            }
        }).show();
    }

    private void handlePrinterTechnicalError(Object p_errorCode, final int p_receiptType, String p_errorMessage){
        // Every place-bet flag is cleared, whichever product was printing, so a new bet can start
        // after the error.
        BettingSlipFragment.s_isInPlaceBetProcess = false;
        JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess = false;
        GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = false;
        GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess = false;
        GSportsLotto5_90Manager.s_isInLotto5_90PlaceProcess = false;

        boolean isReprintActivated = false;
        try {
            if (TerminalSession.getInstance().settings != null) {
                // A missing or non-boolean "localReprintEnabled" setting throws and ends up as
                // false, which means no reprint.
                isReprintActivated = TerminalSession.getInstance().settings.getBoolean("localReprintEnabled");
            }
        }catch (Exception e){
            e.printStackTrace();
            isReprintActivated = false;
        }

        CommonUtils.AlertDialogClickListener alertDialog = new CommonUtils.AlertDialogClickListener() {


                @Override
                public void onPositiveButtonClick() {

                    // The code is matched by substring on its string form. Any code whose text
                    // contains one of these numbers, including longer ones, takes the touch spin
                    // path instead of reprinting.
                    if (p_errorCode.toString().contains("136") || p_errorCode.toString().contains("362")
                            || p_errorCode.toString().contains("363") || p_errorCode.toString().contains("364")
                            || p_errorCode.toString().contains("365") || p_errorCode.toString().contains("366")
                            || p_errorCode.toString().contains("367")) {
                        CommonUtils.showTouchSpinDialog(MainActivity.this, false);
                    }else {
                        // Reprinting comes before the slip view is shown again for the matching
                        // product. Both lotto tags share the rapidos view.
                        CommonUtils.executePrinting(MainActivity.this, null, p_receiptType);

                        if (p_receiptType == PrintConst.PRINTINVOCE) {
                            displaySportBettingSlipView();
                        } else if (p_receiptType == PrintConst.PRINTPOOLINVOICE) {
                            displayJackpotBettingSlipView();
                        } else if (p_receiptType == PrintConst.PRINTLOTTOINVOICE
                                || p_receiptType == PrintConst.PRINTLOTTO590INVOICE) {
                            displayLottoRapidosBettingSlipView();

                        }
                    }
                }

                @Override
                public void onNegativeButtonClick() {

                    if (p_errorCode.toString().contains("136") || p_errorCode.toString().contains("362")
                            || p_errorCode.toString().contains("363") || p_errorCode.toString().contains("364")
                            || p_errorCode.toString().contains("365") || p_errorCode.toString().contains("366")
                            || p_errorCode.toString().contains("367")) {
                        CommonUtils.showTouchSpinDialog(MainActivity.this, true);
                    } else {
                        if (p_receiptType == PrintConst.PRINTINVOCE) {
                            displaySportBettingSlipView();
                        } else if (p_receiptType == PrintConst.PRINTPOOLINVOICE) {
                            displayJackpotBettingSlipView();
                        } else if (p_receiptType == PrintConst.PRINTLOTTOINVOICE
                                || p_receiptType == PrintConst.PRINTLOTTO590INVOICE) {
                            displayLottoRapidosBettingSlipView();

                        }
                    }
                }
            };

        String printErrorMessage = getResources().getString(R.string.operation_result);

        // The second button reads cancel when reprint is enabled and ok otherwise. The reprint
        // flag is also passed on to the dialog.
        CommonUtils.showActionAlertDialog(this, printErrorMessage, p_errorMessage,
                getString(R.string.print), getString(isReprintActivated ? R.string.cancel : R.string.ok),
                isReprintActivated, true,
                alertDialog);

    }

    /**
     * After a printer fault has been answered, the printing view is taken down so that the
     * product's betting slip shows again, refreshed for a new try.
     */
    private void displaySportBettingSlipView() {
        if (m_fragmentViewManager.findFragmentByTag("printing") != null) {
            popBackStack();
        }
        BettingSlipFragment bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
        if (bettingSlipFragment != null) {
            bettingSlipFragment.updateBettingSlipView();
        }
    }

    private void displayJackpotBettingSlipView() {
        if (m_fragmentViewManager.findFragmentByTag("printing") != null) {
            popBackStack();
        }
        updateJackpotBettingSlip();
    }

    // Lotto and rapidos bets use the same "bettingSlip" fragment as sports.
    private void displayLottoRapidosBettingSlipView() {
        displaySportBettingSlipView();
    }

    private void initLoginFragment() {

        String tagName = "login";

        FragmentTransaction fragmentTransaction = this.m_fragmentViewManager.beginTransaction();

        LoginFragment fragment = new LoginFragment();
        fragmentTransaction.add(R.id.main_activity_container, fragment, tagName);

        // The login fragment is added to the back stack, so back can pop it.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // The offline dialog is shown after the commit so that it appears on top of the login
        // screen.
        if (!NetworkStateService.getInstance().getIsInternetAvailable()) {

            this.displayNetworkStatusDialog(false);
        }
    }

    private void installTeamViewer(final Uri p_appDownloadedPath, final File p_file, final String p_mimeType) {
        // Below KITKAT this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        Uri apkURI = FileProvider.getUriForFile(
                                                getApplicationContext(),
                                                getApplicationContext().getPackageName() + ".provider",
                                                p_file);
                        try {
                            Intent installIntent = new Intent(Intent.ACTION_VIEW);
                            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            installIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            installIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                            installIntent.setData(apkURI);
                            startActivity(installIntent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                            promptInstall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            promptInstall.setDataAndType(p_appDownloadedPath, p_mimeType);
                            startActivity(promptInstall);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                CommonUtils.showInfoAlertDialog(this, "Enable write permission",
                        "Accept write permission to install TeamViewer", getString(R.string.check_permission), true, true, true,
                        new CommonUtils.AlertDialogClickListener() {
                            @Override
                            public void onPositiveButtonClick() {
                                requestWriteStoragePermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }

                            @Override
                            public void onNegativeButtonClick() {

                                CommonUtils.showInfoDialog(MainActivity.this, getResources().getString(R.string.info), "Enable write permission manually to install TeamViewer");
                            }
                        });

            }else {
                requestWriteStoragePermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    private SportEventItem isNumberEventSelection(String p_eventShortcut){

        SportEventsListFragment fragment = (SportEventsListFragment) this.m_fragmentViewManager.findFragmentByTag("eventsListView");
        if (fragment != null) {

            SportEventsArrayAdapter sportEventsArrayAdapter = fragment.getSportEventsArrayAdapter();
            if (sportEventsArrayAdapter != null){

                Realm localRealm = null;
                try {
                    localRealm = RealmProvider.getInstance().getRealm();

                    // Each adapter row is looked up in Realm, and its gn value must equal the
                    // typed shortcut exactly. The first matching row wins.
                    for (int x = 0; x < sportEventsArrayAdapter.getCount(); x++) {

                        SportEventItem eventItem = sportEventsArrayAdapter.getItem(x);
                        if (eventItem != null) {

                            Event event = localRealm.where(Event.class)
                                    .equalTo("id", eventItem.getEventId())
                                    .findFirst();
                            if (event != null) {

                                if (p_eventShortcut != null && p_eventShortcut.equals(event.getGn())) {

                                    // The adapter's own item is returned, not a Realm object, so
                                    // closing the Realm in finally leaves it usable.
                                    return eventItem;
                                }
                            }
                        }
                    }
                }finally {
                    if (localRealm != null && !localRealm.isClosed()) {
                        localRealm.close();
                    }
                }
            }
        }
        return null;
    }

    private Odd isNumberOddSelection(String p_oddShortcut){

        SportEventItem s_currentEvent = GSportEventsManager.getInstance().getSelectedEvent();
        if (s_currentEvent == null || p_oddShortcut == null) {
            return null;
        }
        Realm localRealm = null;
        try {
            localRealm = RealmProvider.getInstance().getRealm();

            Event event = localRealm.where(Event.class)
                    .equalTo("id", s_currentEvent.getEventId())
                    .findFirst();
            if (event != null) {

                if (event.getBts() != null) {

                    // Only bets with s equal to 0 or 1 are searched, and odds with s equal to 2
                    // are skipped.
                    RealmResults<Bt> allBets = event.getBts().where()
                            .equalTo("s", Integer.valueOf(0)).or()
                            .equalTo("s", Integer.valueOf(1)).findAll();
                    for (Bt bet : allBets) {
                        if (bet != null && bet.getOdds() != null) {
                            Odd odd = bet.getOdds().where()
                                    .equalTo("sc", p_oddShortcut).and()
                                    .notEqualTo("s", Integer.valueOf(2)).findFirst();
                            if (odd != null) {
                                // A detached copy is returned because managed Realm objects become
                                // invalid once the Realm is closed in finally.
                                return localRealm.copyFromRealm(odd);
                            }
                        }
                    }
                }
            }
        }finally {
            if (localRealm != null && !localRealm.isClosed()) {
                localRealm.close();
            }
        }
        return null;
    }

    private Long isRapidosId(String p_shortcut) {

        Long lottoId = null;
        try {
            // Non-numeric input returns null before the lotto fragment is looked up.
            Long.parseLong(p_shortcut);
        }catch (NumberFormatException e){
            return lottoId;
        }
        // This assumes the "lottoProducts" fragment is present whenever a numeric shortcut reaches
        // here.
        LottoProductFragment fragment = (LottoProductFragment) this.m_fragmentViewManager.findFragmentByTag("lottoProducts");

        List<LottoProductItem> lottoProductsItems = fragment.getAdapter().getLottoProductsItems();
        for (int i = 0; i < lottoProductsItems.size() && lottoId == null; i++) {
            LottoProductItem lottoProductItem = lottoProductsItems.get(i);

            // The shortcut must be the product id followed by "1". For id 42 the key sequence is
            // "421".
            if (p_shortcut.compareTo(lottoProductItem.getLottoDataId().toString()+"1") == 0){

                lottoId = lottoProductItem.getLottoDataId();
            }

        }
        if (lottoId != null){
            // A match also opens that product's results, as a side effect of the lookup.
            showLottoResults(lottoId);
            return lottoId;
        }
        return null;
    }

    private boolean isSelectJackpotDetailItem(String p_shortcut){

        JackpotDetailListFragment fragment = (JackpotDetailListFragment) m_fragmentViewManager.findFragmentByTag("jackpotDetailList");
        if (fragment != null) {

            if (BettingConfig.instance.currentGame != null) {

                JackpotDetailItem jackpotDetailItem = null;
                for (int i = 0; i < fragment.getJackpotDetailArrayAdapter().getCount() && jackpotDetailItem == null; i++) {

                    JackpotDetailItem item = fragment.getJackpotDetailArrayAdapter().getItem(i);

                    // Each list row is matched to its pool event by id. Events with status 3 are
                    // skipped, and the show order must equal the shortcut text exactly.
                    PoolEvent poolEvent = BettingConfig.instance.currentGame.getEvents().where()
                            .equalTo("id", item.getPoolEventId()).findFirst();

                    if (poolEvent != null && poolEvent.getEventStatusId() != 3 &&
                            String.valueOf(poolEvent.getShowOrder()).compareTo(p_shortcut) == 0) {

                        jackpotDetailItem = item;
                    }
                }
                if (jackpotDetailItem != null) {

                    fragment.selectListItemByShortcut(jackpotDetailItem);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isSelectJackpotDetailOdd(String p_shortcut){

        if (BettingConfig.instance.currentGame != null) {

            // Leading zeros are stripped, so "007" becomes "7" and "00" becomes "0". A lone "0"
            // fails the match and stays "0".
            Matcher matcher = Pattern.compile("0+(\\d+)").matcher(p_shortcut);
            if (p_shortcut.startsWith("0") && matcher.find()) {
                p_shortcut = matcher.group(1);
            }
            JackpotDetailItem jackpotDetailItem = GSportJackpotManager.getInstance().getSelectedJackpotDetailItem();
            // This assumes a detail item is selected and its pool event exists. The first odd
            // whose shortcut equals the trimmed text is added to the slip.
            PoolEvent poolEvent = BettingConfig.instance.currentGame.getEvents().where().equalTo("id", jackpotDetailItem.getPoolEventId()).findFirst();

            PoolOdd poolOdd = null;
            for (int x = 0; x < poolEvent.getOdds().size() && poolOdd == null; x++) {

                PoolOdd odd = poolEvent.getOdds().get(x);

                if (odd.getShortcut() != null && odd.getShortcut().compareTo(p_shortcut) == 0) {

                    poolOdd = odd;
                }
            }
            if (poolOdd != null) {

                GSportJackpotManager.getInstance().updateJackpotBettingSlip(poolEvent, poolOdd);
                return true;
            }
        }
        return false;
    }

    private boolean isSelectLotteryTypeDetailItem(String p_shortcut){

        LotteryTypeDetailFragment fragment = (LotteryTypeDetailFragment) this.m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
        if (fragment != null) {

            LotteryTypeDetailItem lotteryTypeDetailItem = null;
            for (int i = 0; i < fragment.getLotteryTypeDetailArrayAdapter().getCount() && lotteryTypeDetailItem == null; i++) {

                LotteryTypeDetailItem item = fragment.getLotteryTypeDetailArrayAdapter().getItem(i);

                // Ids are compared as text, so "07" does not match id 7.
                if (item != null && String.valueOf(item.getId()).compareTo(p_shortcut) == 0) {

                    lotteryTypeDetailItem = item;
                }
            }
            if (lotteryTypeDetailItem != null) {

                fragment.selectListItemByShortcut(lotteryTypeDetailItem);
                return true;
            }
        }
        return false;
    }


    /**
     * Location is only initialised when the device is not in the Dorvovan list and both permission
     * and location setting are present. The keep-alive is sent anyway, with whatever location the
     * service currently holds.
     */
    final void keepAlive(boolean sendKeepAliveNow) {
        if (!existsInDorvovanDeviceList && m_locationPermissionHelper != null && m_locationPermissionHelper.hasLocationPermissions() && m_locationPermissionHelper.isLocationEnabled()) {
            LocationService.getInstance().initLocationServices();
        }
        GSportsApiManager.getInstance().sendKeepAlivePostRequest(this, sendKeepAliveNow, LocationService.getInstance().getCurrentLocation(), AppContext.instance.userToken, "15.3.3-17");
        // Runs after the request, so a settings change is reported on every keep-alive tick, not
        // only when location was initialised.
        if (m_locationPermissionHelper != null) {
            m_locationPermissionHelper.checkAndReportLocationSettingsChange();
        }
    }

    /**
     * Only acts when a "printing" fragment is present, so a failed answer with no print view on
     * screen leaves the back stack untouched. Focus goes back to the stake field only for the
     * SPORTS product.
     */
    void handleAnswerFailedFragments(GSportsMenuBarFragment menuBarFragment, BettingSlipFragment fragment) {
        PrintingFragmentView printView = (PrintingFragmentView) m_fragmentViewManager.findFragmentByTag("printing");
        if (printView != null) {
            popBackStack();
            if ((GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.SPORTS)) {
                menuBarFragment.setHasFocus(false);
                fragment.setIsStakeHasFocus(true);
            }
        }
    }

    /**
     * Same flow as the other place-bet handlers: a null response means the request was not sent.
     * In that case the in-process flag is cleared so the bet button can be pressed again.
     */
    private void handleInstantWinPlaceBet(Integer valueOf, Integer param, Long param1) {
        Object sendPlaceInstantWinResponse = GSportsApiManager.getInstance().sendPlaceInstantWinBetRequest(this, valueOf, param, param1);
        if (sendPlaceInstantWinResponse != null) {
            // if the activity is stopped (app in background on no display) do not perform place bet task
            if (!ActivityStoppedManager.getInstance().getIsActivityStopped()) {
                addPrintingViewFragment();
            } else {
                ActivityStoppedManager.getInstance().addActionToDo(ActivityStoppedManager.EActionsToDo.PRINTING_VIEW_NEEDS_TO_BE_ADDED);
            }
        } else { // provide a way to reuse the button if the request fail to be sent
            displayNetworkStatusDialog(true);
            GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess = false;
        }
    }

    /**
     * A null response means the request was not sent. Clearing the jackpot in-process flag
     * re-enables the button; if this step is skipped, the slip stays locked.
     */
    void handleJackpotPlaceBet() {
        Object sendPlacePoolBetResponse = GSportsApiManager.getInstance().sendPlacePoolBetRequest(this);
        if (sendPlacePoolBetResponse != null) {
            // if the activity is stopped (app in background on no display) do not perform place bet task
            if (!ActivityStoppedManager.getInstance().getIsActivityStopped()) {
                addPrintingViewFragment();
            } else {
                ActivityStoppedManager.getInstance().addActionToDo(ActivityStoppedManager.EActionsToDo.PRINTING_VIEW_NEEDS_TO_BE_ADDED);
            }
        } else { // provide a way to reuse the button if the request fail to be sent
            displayNetworkStatusDialog(true);
            JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess = false;
        }
    }

    /**
     * A scan with no contents (cancelled or empty) is ignored silently.
     */
    void handleBarcodeResult(ScanIntentResult barcodeScanResult) {
        String bettingSlipNumber = barcodeScanResult.getContents();
        if (bettingSlipNumber != null)
            onValidateBarcodeSelection(bettingSlipNumber);
    }

    void handleInstallPermissionResult(Boolean result) {
        if (result) {
            // if you have permission then  use the below code
            File teamViewerFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "TeamViewerQS.apk");
            installTeamViewer(Uri.fromFile(teamViewerFile), teamViewerFile, "application/vnd.android.package-archive");
        } else {
            // if you don't have permission then
            //When user don't allow permission, show custom alert and direct user to application's info page.
            CommonUtils.showInfoAlertDialog(MainActivity.this, getResources().getString(R.string.info), getString(R.string.manual_camera_perm), getString(R.string.check_permission), true, true, true, new CommonUtils.AlertDialogClickListener() {
                @Override
                public void onPositiveButtonClick() {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }

                @Override
                public void onNegativeButtonClick() {
                }
            });
        }
    }

    /**
     * Any result code other than OK or CANCELED is reported as a failed uninstall.
     */
    void handleUninstallResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.success_uninstallation), Toast.LENGTH_SHORT).show();
        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.canceled_uninstallation), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.failed_uninstallation), Toast.LENGTH_SHORT).show();
        }
    }

    void handleCameraPermissionResult(Boolean result) {
        if (result) {
            // if you have permission then call the method
            continueScanningBarcode();
        } else {
            // if you don't have permission then
            //When user don't allow permission, show custom alert and direct user to application's info page.
            CommonUtils.showInfoAlertDialog(MainActivity.this, getResources().getString(R.string.info), getString(R.string.manual_camera_perm), getString(R.string.check_permission), true, true, true, new CommonUtils.AlertDialogClickListener() {
                @Override
                public void onPositiveButtonClick() {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }

                @Override
                public void onNegativeButtonClick() {
                }
            });
        }
    }

    /**
     * Results that arrive before the helper exists are dropped.
     */
    void handleLocationPermissionResult(Boolean result) {
        if (m_locationPermissionHelper != null) {
            m_locationPermissionHelper.onPermissionResult(result);
        }
    }

    /**
     * Only finished work carrying one of the four printer worker tags is handled. Other work, and
     * running or cancelled states, fall through with no action.
     */
    void handlePrintWorkChanged(WorkInfo workInfo) {
        if (workInfo != null) {
            WorkInfo.State state = workInfo.getState();
            if (state.isFinished()) {
                Set<String> tags = workInfo.getTags();
                if (tags.contains(UsbThermalPrintWorker.class.getName()) || tags.contains(RawBtPrintWorker.class.getName()) || tags.contains(SunmiPrintWorker.class.getName()) || tags.contains(DorvovanPrintListenableWorker.class.getName())) {
                    Data progress = workInfo.getOutputData();
                    if (state == WorkInfo.State.SUCCEEDED) {
                        // -1 is passed through when the worker did not set a print type.
                        printerSuccess(progress.getInt("print_type_output", -1));
                    } else if (state == WorkInfo.State.FAILED) {
                        int print_error = progress.getInt("print_error_value", -1);
                        int print_type = progress.getInt("print_type_output", -1);
                        // Failed index and total default to 0, so instant-win failures without a
                        // ticket count take the generic error switch below.
                        int instant_win_print_failed_index = progress.getInt("instant_win_failed_index", 0);
                        int instant_win_total_tickets = progress.getInt("instant_win_total_tickets", 0);
                        // The stored API response is passed on so that error handlers can offer to
                        // resend or display the ticket.
                        String apiResponse = PreferencesUtils.getString(this, "api_response_obj");
                        // Print type 27 with at least one ticket goes to the per-ticket
                        // instant-win handler. The printer error code is not checked on this path.
                        if (print_type == PrintConst.PRINTINSTANTWININVOICE && instant_win_total_tickets > 0) {
                            handleInstantWinPrintError(apiResponse, print_type, instant_win_print_failed_index, instant_win_total_tickets);
                        } else {
                            // Unknown codes, including the -1 default, fall into the generic
                            // printer error.
                            switch (print_error) {
                                case PrintConst.NOPAPER: // no paper
                                    noPaperInThePrinter(apiResponse, print_type);
                                    break;
                                case PrintConst.LOWBATTERY: // low battery
                                    printerLowBattery(apiResponse, print_type);
                                    break;
                                case PrintConst.OVERHEAT: // over heat
                                    printerOverHeat(apiResponse, print_type);
                                    break;
                                default:
                                    printerError(apiResponse, print_type);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reselecting the current row does nothing.
     */
    void handlePaymentsMenuItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (m_selectedPaymentsMenuItemIndex != arg2) {
            onPaymentsMenuItemClick(arg2);
        }
    }

    /**
     * Orientation is unlocked before closing, and the session flags are cleared so that the next
     * reports opening starts fresh. The back path below does exactly the same.
     */
    void handleReportsCloseClick(View v) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        closeReportsView();
        TerminalSession.getInstance().flags = null;
    }

    void handleReportsBackClick(View v) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        closeReportsView();
        TerminalSession.getInstance().flags = null;
    }

    void handleReportsItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (m_selectedReportsMenuItemIndex != arg2) {
            onReportsMenuItemClick(arg2);
        }
    }

    /**
     * Does nothing when the betting slip fragment is not attached. The menu bar is assumed to be
     * present whenever the slip is, because it is dereferenced without a check.
     */
    private void handlePlaceBet(String authorizationKey, String betPIN) {
        BettingSlipFragment bttsl = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
        GSportsMenuBarFragment gSportsMenuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
        if (bttsl != null) {
            // launch the place bet request
            Object betResponse = GSportsApiManager.getInstance().sendPlaceBetRequest(authorizationKey, this, betPIN);
            if (betResponse != null) {
                // if the activity is stopped (app in background on no display) do not perform place bet task
                if (!ActivityStoppedManager.getInstance().getIsActivityStopped()) {
                    addPrintingViewFragment();
                } else {
                    // if the app is in background (not displayed on the screen)
                    // set an action to do to add after resuming, the printing view fragment
                    ActivityStoppedManager.getInstance().addActionToDo(ActivityStoppedManager.EActionsToDo.PRINTING_VIEW_NEEDS_TO_BE_ADDED);
                }
                // save values of the bet request for trace (display and resend)
                GSportEventsManager.getInstance().saveTempBetEventsInformations();

                // After a send, focus moves from the stake field to the menu bar.
                bttsl.setIsStakeHasFocus(false);
                gSportsMenuBarFragment.setHasFocus(true);
            } else { // provide a way to reuse the button if the request fail to be sent
                displayNetworkStatusDialog(true);
                BettingSlipFragment.s_isInPlaceBetProcess = false;
            }
        }
    }

    /**
     * Resets the slip after a successful print. The authorization is cancelled first, while the
     * slip still reflects the bet, and then the slip list, totals and stake are cleared.
     */
    void handlePrinterSuccessFragments(BettingSlipFragment bettingSlipFragment, SportEventsListFragment sportEventsListFragment) {
        if (bettingSlipFragment != null) {
            // if an authorization key has been used in the bet request, cancel it
            if (AuthorizationManager.getInstance().getAuthorizationKey() != null) {
                bettingSlipFragment.cancelAuthorizationApproved(false);
            }

            // clear bet slip list
            bettingSlipFragment.getBettingSlipArrayAdapter().clear();
            // update datas
            bettingSlipFragment.updateTotalBettingSlipInfo();
            // notify the Adapter, the content of the bet slip changed and needs to be updated
            bettingSlipFragment.getBettingSlipArrayAdapter().notifyDataSetChanged();
            // clear stake amount field and force show hint
            bettingSlipFragment.initStakeAmount();
        }

        // The odds boxes show which selections are on the slip, so the event list must be redrawn
        // after the slip is cleared.
        if (sportEventsListFragment != null) {
            // notify the Adapter, the content of the bet slip changed (so odds boxes) and needs to be updated
            sportEventsListFragment.getSportEventsArrayAdapter().notifyDataSetChanged();
        }

        if (GSportEventsManager.getInstance().getIsOddMoreOptionsFragmentDisplayed()) {
            onHideMoreOddsOptions();
        }
    }

    /**
     * Both selections and lines are cleared, and only when a lotto draw is selected.
     */
    static void clearLottoSelectionsIfAny() {
        if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null) {
            GSportsLottoTraditionnalManager.getInstance().clearLottoSelections();
            GSportsLottoTraditionnalManager.getInstance().clearLottoLines();
        }
    }

    void handleLottoPlaceBet(Long betStake) {
        Object sendLottoBetResponse = GSportsApiManager.getInstance().sendPlaceLottoBet(this, betStake);
        if (sendLottoBetResponse != null) {
            // if the activity is stopped (app in background on no display) do not perform place bet task
            if (!ActivityStoppedManager.getInstance().getIsActivityStopped()) {
                addPrintingViewFragment();
            } else {
                ActivityStoppedManager.getInstance().addActionToDo(ActivityStoppedManager.EActionsToDo.PRINTING_VIEW_NEEDS_TO_BE_ADDED);
            }
        } else { // provide a way to reuse the button if the request fail to be sent
            displayNetworkStatusDialog(true);
            GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = false;
        }
    }

    /**
     * When the first user holds PIN_SECURITY_ACTION and the PIN has not been checked yet, a PIN
     * dialog is shown first. Otherwise voucher amounts are requested. Assumes the login response
     * has at least one user.
     */
    private void onCreateVoucher(boolean pinCheckSuccessful) {
        if (!pinCheckSuccessful && TerminalSession.getInstance().users.getUsers().get(0).hasPermission("PIN_SECURITY_ACTION")) {
            showPinDialog(PinConfig.PIN_CHECK, FeatureSetup.VOUCHER_SETUP);
        } else {
            GSportsApiManager.getInstance().getGetVoucherAmounts(this);
        }
    }

    private void onInitFragmentManager(SportEventsListFragment sportEventsListFragment) {
        // create the fragments of the main layout
        GSportsMenuBarFragment gSportsMenuBarFragment = new GSportsMenuBarFragment();
        BettingSlipFragment bettingSlipFragment = new BettingSlipFragment();
        StatusBarFragment statusBarFragment = new StatusBarFragment();

        // All four fragments go into one transaction. Only the last back stack entry is named, so
        // onRefresh can find "eventsListView" or a later named entry at the top.
        FragmentManager fm = m_fragmentViewManager;
        // begin the transaction
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // add each fragment to its container
        fragmentTransaction.add(R.id.status_bar_container, statusBarFragment, "statusBar");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(R.id.menu_bar_container, gSportsMenuBarFragment, "menuBar");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(R.id.betting_slip_container, bettingSlipFragment, "bettingSlip");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.add(R.id.event_list_container, sportEventsListFragment, "eventsListView");
        fragmentTransaction.addToBackStack("eventsListView"); // back button close the view
        // save the changes
        fragmentTransaction.commit();
    }

    /**
     * Index 0 needs depositMethods and index 1 needs withdrawMethods; if the matching list is
     * empty, the click is ignored. Any other index is ignored as well.
     */
    private void onPaymentsMenuItemClick(int position) {
        if ((position == 0 && TerminalSession.getInstance().depositMethods.size() != 0) ||
                (position == 1 && TerminalSession.getInstance().withdrawMethods.size() != 0)) {
            m_selectedPaymentsMenuItemIndex = position;
            ListView lv = (ListView) findViewById(R.id.payments_menu_list_view);
            ViewPager pager = (ViewPager) findViewById(R.id.payments_pager);
            PaymentsMenuItem row = (PaymentsMenuItem) lv.getAdapter().getItem(position);
            if (row != null) {
                pager.setAdapter(new CollectionPaymentsFragmentAdapter(m_fragmentViewManager, getApplicationContext(), row.getPayment()));
            }
            ((PaymentsMenuListAdapter) lv.getAdapter()).setSelectedPosition(position);
            ((PaymentsMenuListAdapter) lv.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Skipped while an update is in progress. Assumes the back stack is not empty, since entry
     * count - 1 is read without a check; with one entry, en is 0.
     */
    private void onRefresh() {
        if (!AppContext.instance.eventSyncRunning) {
            int en = m_fragmentViewManager.getBackStackEntryCount() - 1;
            String TAG = m_fragmentViewManager.getBackStackEntryAt(en).getName();
            // getName() may be null for unnamed entries, so compareTo would throw if an unnamed
            // entry were on top.
            if (TAG.compareTo("oddOptions") == 0) {
                onHideMoreOddsOptions();
            }

            // Event sync is stopped before old events are purged, so sync cannot write events
            // while the purge runs.
            EventSyncManager.getInstance().stopped = true;

            EventSyncManager.getInstance().purgeOldEvents();

            BettingConfig bettingConfig = BettingConfig.instance;
            Realm realm = RealmProvider.getInstance().getRealm();
            // The Realm transaction runs only on an open Realm, but the betting config is reset
            // either way.
            if (realm != null && !realm.isClosed()) {
                realm.executeTransaction(new RealmTransactionBlock());
            }
            bettingConfig.reset();

            // reset the lotto service next run timestamp
            DatabaseLoader databaseLoader = DatabaseLoader.instance;
            // Setting the lotto next-run timestamp to 0 makes the forced schedule run the lotto
            // service at once.
            PreferencesUtils.putLong(databaseLoader.application, "service_nextrun_timestamp_lotto", 0L);
            databaseLoader.schedule(true);
        }
    }

    private void onReportsMenuItemClick(int position) {
        m_selectedReportsMenuItemIndex = position;
        ListView lv = (ListView) findViewById(R.id.reports_menu_list_view);
        ViewPager pager = (ViewPager) findViewById(R.id.reports_pager);
        ReportsMenuItem row = null;
        // An out-of-range position leaves row null, so only the list selection is updated and the
        // pager keeps its adapter.
        if (position < lv.getAdapter().getCount()) {
            row = (ReportsMenuItem) lv.getAdapter().getItem(position);
        }
        if (row != null) {
            // The period type is mapped to a session code from 1 to 6, checked in this order. Any
            // other type leaves the previous value.
            if (row.getPeriod() instanceof TransactionsFragment.EStatements) {
                TerminalSession.getInstance().retryCount = 0x01;
            } else if (row.getPeriod() instanceof ReportsFragment.EDaily) {
                TerminalSession.getInstance().retryCount = 0x02;
            } else if (row.getPeriod() instanceof ReportsFragment.EWeekly) {
                TerminalSession.getInstance().retryCount = 0x03;
            } else if (row.getPeriod() instanceof ReportsFragment.EMonthly) {
                TerminalSession.getInstance().retryCount = 0x04;
            } else if (row.getPeriod() instanceof TransfersFragment.ETransfers) {
                TerminalSession.getInstance().retryCount = 0x05;
            } else if (row.getPeriod() instanceof ExpensesFragment.EExpenses) {
                TerminalSession.getInstance().retryCount = 0x06;
            }
            pager.setAdapter(new CollectionReportsFragmentAdapter(m_fragmentViewManager, getApplicationContext(), row.getPeriod()));
        }
        ((ReportsMenuListAdapter) lv.getAdapter()).setSelectedPosition(position);
        ((ReportsMenuListAdapter) lv.getAdapter()).notifyDataSetChanged();
    }

    private void onShowAbout() {
        new AboutDialogFragment().show(m_fragmentViewManager, "about");
    }

    private void onShowCallMe() {
        new CallMeDialogFragment().show(m_fragmentViewManager, "callMe");
    }

    /**
     * The withdraw argument is ignored; the dialog always opens as DEPOSIT.
     */
    private void onShowDeposit(boolean withdraw) {
        DepositDialogFragment fragment = new DepositDialogFragment();
        fragment.setDepositType(DepositDialogFragment.EDepositType.DEPOSIT);
        fragment.show(m_fragmentViewManager, "deposit");
    }

    /**
     * The manager flag prevents the edit grid from being stacked twice. It is set here, and the
     * fragment must reset it when it closes, or the grid will never open again.
     */
    private void onShowEditLottoLine(boolean isLineCreation) {
        if (!GSportsLottoTraditionnalManager.getInstance().getIsEditLineFragmentShown()) {
            LotteryTypeDetailEditGridFragment lottoDetailEditFragment = new LotteryTypeDetailEditGridFragment();
            FragmentManager fm = m_fragmentViewManager;
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.main_activity_container, lottoDetailEditFragment, "lotteryTypeDetailEdit");
            ft.addToBackStack("lotteryTypeDetailEdit"); // back button close the view
            ft.commit(); // save the changes
            GSportsLottoTraditionnalManager.getInstance().setIsEditLineFragmentShown(true);
            // Called after commit. Because the commit is asynchronous, the fragment has not been
            // created yet, so the flag is set before its views exist.
            lottoDetailEditFragment.setIsCreationLine(isLineCreation);
        }
    }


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

			if (m_fragmentViewManager.isStateSaved()) {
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
					.findFragmentByTag("instantWinMenuBar");
			InstantWinEventsListFragment instantWinEventListFrag = (InstantWinEventsListFragment) m_fragmentViewManager
					.findFragmentByTag("instantWinEventsListVIew");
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
				GSportsMenuBarFragment m_menuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
				BettingSlipFragment m_betSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
				if (m_menuBarFragment != null) {
					m_menuBarFragment.setHasFocus(false);
				}
				// The odd options fragment is removed and executed right away, before the main
				// swap, so it is gone by the time the sports fragments are replaced.
				if (GSportEventsManager.getInstance().getIsOddMoreOptionsFragmentDisplayed()) {
					SportEventOddOptionsListFragment oddOptionsFragment = (SportEventOddOptionsListFragment) m_fragmentViewManager
							.findFragmentByTag("oddOptions");
					if (oddOptionsFragment != null) {
						FragmentManager transaction = m_fragmentViewManager;
						FragmentTransaction aTransaction = transaction.beginTransaction();
						aTransaction.remove(oddOptionsFragment);
						aTransaction.commit();
						m_fragmentViewManager.executePendingTransactions();
					}
				}

				// The swap happens only when both sports fragments are attached; otherwise nothing
				// is removed or added here, and the product type still becomes instant win below.
				if (m_menuBarFragment != null && m_betSlipFragment != null && m_menuBarFragment.isAdded() && m_betSlipFragment.isAdded()) {
					// swap the sports fragments for the instant win ones
					FragmentManager transaction = m_fragmentViewManager;
					FragmentTransaction aTransaction = transaction.beginTransaction();
					aTransaction.remove(m_menuBarFragment);
					aTransaction.remove(m_betSlipFragment);
					aTransaction.add(R.id.menu_bar_container, instantWinMenuBarFrag, "instantWinMenuBar");
					aTransaction.add(R.id.event_list_container, instantWinEventListFrag, "instantWinEventsListVIew");
					aTransaction.commit();
				}
			} else if (GSportProductManager.getInstance().getProductType() == EProductType.JACKPOT) {
				JackpotMenuBarFragment m_menuBarFragment = (JackpotMenuBarFragment) m_fragmentViewManager.findFragmentByTag("jackpotMenuBar");
				// With no jackpot selected the list is on screen; with one selected, the view type
				// decides whether the results or the pools fragments are shown.
				if (BettingConfig.instance.currentGame == null) {
					JackpotEventsListFragment m_eventsListViewFragment = (JackpotEventsListFragment) m_fragmentViewManager
							.findFragmentByTag("jackpotEventsListView");
					if (m_eventsListViewFragment != null && m_menuBarFragment != null && m_menuBarFragment.isAdded() && m_eventsListViewFragment
							.isAdded()) {
						// swap the jackpot fragments for the instant win ones
						FragmentManager transaction = m_fragmentViewManager;
						FragmentTransaction aTransaction = transaction.beginTransaction();
						aTransaction.remove(m_menuBarFragment);
						aTransaction.remove(m_eventsListViewFragment);
						aTransaction.add(R.id.menu_bar_container, instantWinMenuBarFrag, "instantWinMenuBar");
						aTransaction.add(R.id.event_list_container, instantWinEventListFrag, "instantWinEventsListVIew");
						aTransaction.commit();
					}
				} else {
					// Each jackpot layout removes only its own fragments; every one must be
					// present and added, or the swap is skipped.
					if (GSportJackpotManager.getInstance().getJackpotViewType() == EJackpotViewType.results) {
						JackpotResultDetailListFragment m_resultDetailListFragment = (JackpotResultDetailListFragment) m_fragmentViewManager
								.findFragmentByTag("jackpotResultDetailList");
						if (m_resultDetailListFragment != null && m_menuBarFragment != null && m_menuBarFragment.isAdded() && m_resultDetailListFragment.isAdded()) {
							FragmentManager transaction = m_fragmentViewManager;
							FragmentTransaction aTransaction = transaction.beginTransaction();
							aTransaction.remove(m_menuBarFragment);
							aTransaction.remove(m_resultDetailListFragment);
							aTransaction.add(R.id.menu_bar_container, instantWinMenuBarFrag, "instantWinMenuBar");
							aTransaction.add(R.id.event_list_container, instantWinEventListFrag, "instantWinEventsListVIew");
							aTransaction.commit();
						}
					} else if (GSportJackpotManager.getInstance().getJackpotViewType() == EJackpotViewType.pools) {
						JackpotBettingSlipFragment m_bettingSlipFragment = (JackpotBettingSlipFragment) m_fragmentViewManager
								.findFragmentByTag("jackpotBettingSlip");
						JackpotDetailListFragment m_jckDetaiListFragment = (JackpotDetailListFragment) m_fragmentViewManager
								.findFragmentByTag("jackpotDetailList");
						// The pools layout holds three fragments, and all three must be attached
						// before any is removed.
						if (m_bettingSlipFragment != null && m_menuBarFragment != null && m_menuBarFragment.isAdded() && m_bettingSlipFragment
								.isAdded() && m_jckDetaiListFragment != null && m_jckDetaiListFragment.isAdded()) {
							FragmentManager transaction = m_fragmentViewManager;
							FragmentTransaction aTransaction = transaction.beginTransaction();
							aTransaction.remove(m_menuBarFragment);
							aTransaction.remove(m_bettingSlipFragment);
							aTransaction.remove(m_jckDetaiListFragment);
							aTransaction.add(R.id.menu_bar_container, instantWinMenuBarFrag, "instantWinMenuBar");
							aTransaction.add(R.id.event_list_container, instantWinEventListFrag, "instantWinEventsListVIew");
							aTransaction.commit();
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
						.findFragmentByTag("lottoMenuBar");

				// A null lotto data id means the product list or the results page is on screen
				// rather than a detail view.
				if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() == null) {
					if (!GSportsLottoTraditionnalManager.getInstance().getIsResultsFragmentShown()) {
						LottoProductFragment mLottoProductFragment = (LottoProductFragment) m_fragmentViewManager
								.findFragmentByTag("lottoProducts");
						FragmentManager fragmentManager = m_fragmentViewManager;
						// Unlike the sports and jackpot branches, the lotto branches remove each
						// fragment only if it is non-null, and add the instant win fragments
						// afterwards in a separate transaction.
						FragmentTransaction transaction = fragmentManager.beginTransaction();
						if (mMenuBarFragmentLotto != null) {
							transaction.remove(mMenuBarFragmentLotto);
						}
						if (mLottoProductFragment != null) {
							transaction.remove(mLottoProductFragment);
						}
						transaction.commit();
					} else {

						LottoResultsFragment mLottoResultsFragment = (LottoResultsFragment) m_fragmentViewManager
								.findFragmentByTag("lottoResults");
						FragmentManager fragmentManager = m_fragmentViewManager;
						FragmentTransaction transaction = fragmentManager.beginTransaction();
						if (mMenuBarFragmentLotto != null) {
							transaction.remove(mMenuBarFragmentLotto);
						}
						if (mLottoResultsFragment != null) {
							transaction.remove(mLottoResultsFragment);
						}
						transaction.commit();
					}
				} else {
					// Traditional lotto and rapidos share the lottery type detail fragment; lotto
					// betting uses its own detail fragment and the shared betting slip.
					if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType()
							== ELottoProductItemType.traditionnalLotto
							|| GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType()
							== ELottoProductItemType.rapidos) {
						LotteryTypeDetailFragment mLotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager
								.findFragmentByTag("lotteryTypeDetail");
						FragmentManager fragmentManager = m_fragmentViewManager;
						FragmentTransaction transaction = fragmentManager.beginTransaction();
						if (mMenuBarFragmentLotto != null) {
							transaction.remove(mMenuBarFragmentLotto);
						}
						if (mLotteryTypeDetailFragment != null) {
							transaction.remove(mLotteryTypeDetailFragment);
						}
						transaction.commit();

					} else if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType()
							== ELottoProductItemType.lottoBetting) {
						LottoBettingDetailFragment mlottoBettingDetailFragment = (LottoBettingDetailFragment) m_fragmentViewManager
								.findFragmentByTag("lottoBetting");
						BettingSlipFragment m_betSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
						FragmentManager fragmentManager = m_fragmentViewManager;
						FragmentTransaction transaction = fragmentManager.beginTransaction();
						if (mMenuBarFragmentLotto != null) {
							transaction.remove(mMenuBarFragmentLotto);
						}
						if (mlottoBettingDetailFragment != null) {
							transaction.remove(mlottoBettingDetailFragment);
						}
						if (m_betSlipFragment != null) {
							transaction.remove(m_betSlipFragment);
						}
						transaction.commit();
					}
					// The selected lotto and draw are reset so a later return to lotto opens at
					// the product list.
					GSportsLottoTraditionnalManager.getInstance().setSelectedLottoDataId(null);
					GSportsLottoTraditionnalManager.getInstance().setSelectedDrawId(null);
				}
				// add the instant win fragments if they are not added yet
				if (!instantWinEventListFrag.isAdded() && !instantWinMenuBarFrag.isAdded()) {
					FragmentManager fragmentManager = m_fragmentViewManager;
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.add(R.id.menu_bar_container, instantWinMenuBarFrag, "instantWinMenuBar");
					transaction.add(R.id.event_list_container, instantWinEventListFrag, "instantWinEventsListVIew");
					transaction.commit();
				}
			}
			// Set only after the transactions, so the branches above could still read the previous
			// product.
			GSportProductManager.getInstance().setProductType(EProductType.INSTANT_WIN);
			// notify that instant win is now shown
			AppContext.instance.setCurrentKind(EventKind.INSTANT_WIN);
			// Called even if no swap ran, so the menu filters follow the switch to instant win.
			instantWinMenuBarFrag.showMenuBarFilters();
		}
	}


    /**
     * Switches the screen to the jackpot product. Nothing changes when jackpot is already the
     * current product, but the config refresh below still runs on every call.
     */
    private void onShowJackpot()
    {
        // The storage entry and refresh run before the product check, so they happen even when the
        // view is not switched.
        BettingConfig bettingConfig = BettingConfig.instance;
        PreferencesUtils.getLong(bettingConfig.context, "service_nextrun_timestamp_pool");
        bettingConfig.restartUpdate();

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
	        if (m_fragmentViewManager.isStateSaved()) {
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
            // instance per tag, and the same tags are used in add below.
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
                        FragmentTransaction transaction_remove = m_fragmentViewManager.beginTransaction();
                        transaction_remove.remove(sportEventOddOptionsListFragment);
                        transaction_remove.commit();
                        m_fragmentViewManager.executePendingTransactions();
                    }
                }
                /* Delete unused fragments */
                if (sportsMenuBarFragment != null && bettingSlipFragment != null
                        && sportsMenuBarFragment.isAdded() && bettingSlipFragment.isAdded()) {

                    // The removals and adds share one transaction, so the old and new fragments
                    // are swapped in a single commit.
                    FragmentTransaction transaction = m_fragmentViewManager.beginTransaction();
                    transaction.remove(sportsMenuBarFragment);
                    transaction.remove(bettingSlipFragment);
                    /* 1: add operation */
                    transaction.add(R.id.menu_bar_container, jackpotMenuBarFragment, "jackpotMenuBar");
                    transaction.add(R.id.event_list_container, jackpotEventsListFragment, "jackpotEventsListView");

                    // Commit the transaction
                    transaction.commit();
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

                    FragmentTransaction transaction = m_fragmentViewManager.beginTransaction();
                    transaction.remove(instantWinMenuBarFragment);
                    transaction.remove(instantWinEventsListFragment);

                    /* Add new fragments */
                    transaction.add(R.id.menu_bar_container, jackpotMenuBarFragment, "jackpotMenuBar");
                    transaction.add(R.id.event_list_container, jackpotEventsListFragment, "jackpotEventsListView");
                    transaction.commit();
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

			            FragmentTransaction transaction_remove = m_fragmentViewManager.beginTransaction();
			            transaction_remove.remove(lottoMenuBarFragment);
			            transaction_remove.remove(lottoProductFragment);
			            // Commit the transaction
			            transaction_remove.commit();
		            }
		            else {
			            LottoResultsFragment lottoResultsFragment =
					            (LottoResultsFragment) m_fragmentViewManager.findFragmentByTag("lottoResults");

			            FragmentTransaction transaction_remove = m_fragmentViewManager.beginTransaction();
			            transaction_remove.remove(lottoMenuBarFragment);
			            transaction_remove.remove(lottoResultsFragment);
			            // Commit the transaction
			            transaction_remove.commit();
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

                        FragmentTransaction transaction_remove = m_fragmentViewManager.beginTransaction();
                        transaction_remove.remove(lottoMenuBarFragment);
                        transaction_remove.remove(lotteryTypeDetailFragment);
                        // Commit the transaction
                        transaction_remove.commit();
                    }
                    else if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType() ==
                            LottoProductItem.ELottoProductItemType.lottoBetting) {
                        com.galnorio.sportterminal.ui.lotto.lottoBettingDetailFragment.LottoBettingDetailFragment
                                lottoBettingDetailFragment =
                                (LottoBettingDetailFragment)m_fragmentViewManager.findFragmentByTag("lottoBetting");

                        BettingSlipFragment bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
                        /* Delete unused fragments */
                        FragmentTransaction transaction = m_fragmentViewManager.beginTransaction();
                        transaction.remove(lottoMenuBarFragment);
                        transaction.remove(lottoBettingDetailFragment);
                        transaction.remove(bettingSlipFragment);

                        // Commit the transaction
                        transaction.commit();
                    }
                    /* Unselect selected lotto data id */
                    GSportsLottoTraditionnalManager.getInstance().setSelectedLottoDataId(null);
                    GSportsLottoTraditionnalManager.getInstance().setSelectedDrawId(null);
                }

                // Unlike the sports and instant-win branches, lotto removes and adds in separate
                // transactions. The jackpot pair is added only when neither fragment is already
                // added.
                if (!(jackpotEventsListFragment.isAdded()) && !(jackpotMenuBarFragment.isAdded())) {
		            FragmentTransaction transaction = m_fragmentViewManager.beginTransaction();

                    /* Add new fragments */
                    transaction.add(R.id.menu_bar_container, jackpotMenuBarFragment, "jackpotMenuBar");
                    transaction.add(R.id.event_list_container, jackpotEventsListFragment, "jackpotEventsListView");
                    transaction.commit();
                }
            }
            // The state below is updated even when none of the branches above ran a transaction.
            GSportJackpotManager.getInstance().setJackpotViewType(GSportJackpotManager.EJackpotViewType.pools);
            GSportProductManager.getInstance().setProductType(
                    com.galnorio.sportterminal.GSportProductManager.EProductType.JACKPOT);
            // The shared event kind follows the product type here. Both are set to jackpot
            // together.
            AppContext.instance.setCurrentKind(EventKind.JACKPOT);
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
	        if (m_fragmentViewManager.isStateSaved()) {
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
                        FragmentTransaction transaction_remove = m_fragmentViewManager.beginTransaction();
                        transaction_remove.remove(sportEventOddOptionsListFragment);
                        transaction_remove.commit();
                        m_fragmentViewManager.executePendingTransactions();
                    }
                }
                /* Delete unused fragments */
                if (sportsMenuBarFragment != null && bettingSlipFragment != null
                        && sportsMenuBarFragment.isAdded() && bettingSlipFragment.isAdded()) {

                    FragmentTransaction transaction = m_fragmentViewManager.beginTransaction();
                    transaction.remove(sportsMenuBarFragment);
                    transaction.remove(bettingSlipFragment);
                    /* 1: add operation */
                    transaction.add(R.id.menu_bar_container, lottoMenuBarFragment, "lottoMenuBar");
                    transaction.add(R.id.event_list_container, lottoProductFragment, "lottoProducts");

                    // Commit the transaction
                    transaction.commit();
                }
            }
            else if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.JACKPOT)
            {
                JackpotMenuBarFragment jackpotMenuBarFragment = (JackpotMenuBarFragment) m_fragmentViewManager.findFragmentByTag("jackpotMenuBar");

                // With no game selected, the jackpot events list is showing. With a game selected,
                // the view type decides whether the results detail or the pools detail and slip
                // are removed.
                if (BettingConfig.instance.currentGame == null) {
                    JackpotEventsListFragment jackpotEventsListFragment = (JackpotEventsListFragment) m_fragmentViewManager.findFragmentByTag("jackpotEventsListView");

                    /* Delete unused fragments */
                    if (jackpotEventsListFragment != null && jackpotMenuBarFragment != null
                            && jackpotMenuBarFragment.isAdded() && jackpotEventsListFragment.isAdded()) {

                        FragmentTransaction transaction = m_fragmentViewManager.beginTransaction();
                        transaction.remove(jackpotMenuBarFragment);
                        transaction.remove(jackpotEventsListFragment);

                        transaction.add(R.id.menu_bar_container, lottoMenuBarFragment, "lottoMenuBar");
                        transaction.add(R.id.event_list_container, lottoProductFragment, "lottoProducts");

                        // Commit the transaction
                        transaction.commit();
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

                            FragmentTransaction transaction = m_fragmentViewManager.beginTransaction();
                            transaction.remove(jackpotMenuBarFragment);
                            transaction.remove(jackpotResultDetailListFragment);

                            transaction.add(R.id.menu_bar_container, lottoMenuBarFragment, "lottoMenuBar");
                            transaction.add(R.id.event_list_container, lottoProductFragment, "lottoProducts");

                            // Commit the transaction
                            transaction.commit();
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
                            FragmentTransaction transaction = m_fragmentViewManager.beginTransaction();
                            transaction.remove(jackpotMenuBarFragment);
                            transaction.remove(jackpotBettingSlipFragment);
                            transaction.remove(jackpotDetailListFragment);

                            transaction.add(R.id.menu_bar_container, lottoMenuBarFragment, "lottoMenuBar");
                            transaction.add(R.id.event_list_container, lottoProductFragment, "lottoProducts");

                            // Commit the transaction
                            transaction.commit();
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

                    FragmentTransaction transaction = m_fragmentViewManager.beginTransaction();
                    transaction.remove(instantWinMenuBarFragment);
                    transaction.remove(instantWinEventsListFragment);

                    /* Add new fragments */
                    transaction.add(R.id.menu_bar_container, lottoMenuBarFragment, "lottoMenuBar");
                    transaction.add(R.id.event_list_container, lottoProductFragment, "lottoProducts");
                    transaction.commit();
                }
            }
            findViewById(R.id.betting_slip_container).setVisibility(View.GONE);
            // The requested type, LOTTO or RAPIDOS, is stored only after the fragments have been
            // handled.
            GSportProductManager.getInstance().setProductType(nextProductType);
            // The shared event kind is set only for LOTTO. Entering RAPIDOS leaves it as it was.
            if ( nextProductType == GSportProductManager.EProductType.LOTTO )
            {
                AppContext.instance.setCurrentKind(EventKind.LOTTO);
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



    private void onShowLotto_5_90() {
        // Already on lotto 5/90, so nothing to swap; this also stops a second fragment being added
        // under the same tag.
        if (GSportProductManager.getInstance().getProductType() == EProductType.LOTTO_5_90)
            return;

        if (m_fragmentViewManager == null)
            return;

        if (isFinishing() || isDestroyed())
            return;

        // Bail out when the fragment manager reports it cannot take transactions now; committing
        // then could throw on a saved state.
        if (m_fragmentViewManager.isStateSaved())
            return;

        m_isSportsVisible = false;

        if (findViewById(R.id.status_bar_container) != null)
            findViewById(R.id.status_bar_container).setVisibility(View.GONE);

        // Reuse the fragment already registered under "lotto_5_90_View" so a repeat call does not
        // stack a second instance in the container.
        Lotto_5_90_IFrameFragment detailFragment = (Lotto_5_90_IFrameFragment)m_fragmentViewManager.findFragmentByTag("lotto_5_90_View");
        if (detailFragment == null)
            detailFragment = new Lotto_5_90_IFrameFragment();

        // Each branch below removes the fragments of the product being left and adds the lotto
        // 5/90 view in one transaction, so the container never shows both or neither. The product
        // type is read before it is overwritten at the end of the method.
        if (GSportProductManager.getInstance().getProductType() == EProductType.SPORTS) {
            detailFragment.setProductFrom(EProductType.SPORTS);
            // Clear the sports slip before leaving sports, so no selections carry over into the
            // next product.
            onEraseAllBettingSlipRows();

            //get sportBettingSlipFragment
            BettingSlipFragment sportBettingSlipFragment = (BettingSlipFragment)m_fragmentViewManager.findFragmentByTag("bettingSlip");

            //get menubarFragment
            GSportsMenuBarFragment menuBar = (GSportsMenuBarFragment)m_fragmentViewManager.findFragmentByTag("menuBar");
            if (menuBar != null)
                menuBar.setHasFocus(false);

            // remove the odd options fragment if displayed
            if (GSportEventsManager.getInstance().getIsOddMoreOptionsFragmentDisplayed()) {
                SportEventOddOptionsListFragment optionsFragment = (SportEventOddOptionsListFragment)m_fragmentViewManager.findFragmentByTag("oddOptions");
                if (optionsFragment != null) {
                    FragmentTransaction ft = m_fragmentViewManager.beginTransaction();
                    ft.remove(optionsFragment);
                    ft.commit();
                    // Run the removal of the odd options fragment right away, so it has been
                    // removed before the betting slip transaction below is built.
                    m_fragmentViewManager.executePendingTransactions();
                }
            }

            // The swap only happens when the slip is attached. If it is not, nothing is added
            // here, and the lotto 5/90 view is not shown for the sports path.
            if (sportBettingSlipFragment != null && sportBettingSlipFragment.isAdded()) {
                FragmentTransaction ft = m_fragmentViewManager.beginTransaction();
                ft.remove(sportBettingSlipFragment);
                ft.add(R.id.event_list_container, detailFragment, "lotto_5_90_View");
                ft.commit();
            }
        }
        else if (GSportProductManager.getInstance().getProductType() == EProductType.JACKPOT) {
            detailFragment.setProductFrom(EProductType.JACKPOT);
            // With no jackpot selected, the events list is on screen; otherwise the screen depends
            // on the jackpot view type (results or pools).
            if (BettingConfig.instance.currentGame == null) {
                JackpotEventsListFragment jackpotEventsListFragment = (JackpotEventsListFragment)m_fragmentViewManager.findFragmentByTag("jackpotEventsListView");

                if (jackpotEventsListFragment != null && jackpotEventsListFragment.isAdded()) {
                    FragmentTransaction ft = m_fragmentViewManager.beginTransaction();
                    ft.remove(jackpotEventsListFragment);
                    ft.add(R.id.event_list_container, detailFragment, "lotto_5_90_View");
                    ft.commit();
                }
            }
            else {
                if (GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.results) {
                    JackpotResultDetailListFragment resultsDetailListFragment = (JackpotResultDetailListFragment)m_fragmentViewManager.findFragmentByTag("jackpotResultDetailList");

                    if (resultsDetailListFragment != null && resultsDetailListFragment.isAdded()) {
                        FragmentTransaction ft = m_fragmentViewManager.beginTransaction();
                        ft.remove(resultsDetailListFragment);
                        ft.add(R.id.event_list_container, detailFragment, "lotto_5_90_View");
                        ft.commit();
                    }
                }
                else if (GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools) {
                    JackpotBettingSlipFragment jackpotBettingSlipFragment = (JackpotBettingSlipFragment)m_fragmentViewManager.findFragmentByTag("jackpotBettingSlip");
                    JackpotDetailListFragment detailListFragment = (JackpotDetailListFragment)m_fragmentViewManager.findFragmentByTag("jackpotDetailList");

                    // Both jackpot pool fragments must be attached before the swap; if either is
                    // missing, no transaction is made, but the selected odds are still cleared
                    // below.
                    if (jackpotBettingSlipFragment != null && jackpotBettingSlipFragment.isAdded() && detailListFragment != null && detailListFragment.isAdded()) {
                        FragmentTransaction ft = m_fragmentViewManager.beginTransaction();
                        ft.remove(jackpotBettingSlipFragment);
                        ft.remove(detailListFragment);
                        ft.add(R.id.event_list_container, detailFragment, "lotto_5_90_View");
                        ft.commit();
                    }

                    GSportJackpotManager.getInstance().clearSelectedJackpotOdds();
                }
                // Drop the selected jackpot game in every case where a jackpot was selected, so
                // coming back to jackpot starts from its events list.
                GSportJackpotManager.getInstance().setSelectedGame(null);
            }
        }
        else if (GSportProductManager.getInstance().getProductType() == EProductType.LOTTO || GSportProductManager.getInstance().getProductType() == EProductType.RAPIDOS) {
            detailFragment.setProductFrom(GSportProductManager.getInstance().getProductType());
            //Check if PayTable dialog is displayed
            if (GSportsLottoTraditionnalManager.getInstance().getIsPayTableShown()) {
                // Close the pay table first, so it does not stay on top of the new view.
                onDismissPayTableFragment();
            }

            // No lotto product is selected, so the product list or the results list is on screen,
            // depending on the results flag.
            if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() == null) {
                if (!GSportsLottoTraditionnalManager.getInstance().getIsResultsFragmentShown()) {
                    LottoProductFragment menuFragment = (LottoProductFragment)m_fragmentViewManager.findFragmentByTag("lottoProducts");
                    FragmentTransaction ft = m_fragmentViewManager.beginTransaction();
                    ft.remove(menuFragment);
                    ft.commit();

                }
                else {
                    LottoResultsFragment resultsFragment = (LottoResultsFragment)m_fragmentViewManager.findFragmentByTag("lottoResults");
                    FragmentTransaction ft = m_fragmentViewManager.beginTransaction();
                    ft.remove(resultsFragment);
                    ft.commit();
                }
            } else {
                // Traditional lotto and rapidos use the type detail screen; lotto betting also
                // shows the shared betting slip, so both are removed.
                if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType() == LottoProductItem.ELottoProductItemType.traditionnalLotto || GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType() == LottoProductItem.ELottoProductItemType.rapidos) {
                    LotteryTypeDetailFragment detailsFragment = (LotteryTypeDetailFragment)m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                    FragmentTransaction ft = m_fragmentViewManager.beginTransaction();
                    ft.remove(detailsFragment);
                    ft.commit();

                }
                else if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType() == LottoProductItem.ELottoProductItemType.lottoBetting) {
                    LottoBettingDetailFragment detailsFragment = (LottoBettingDetailFragment)m_fragmentViewManager.findFragmentByTag("lottoBetting");
                    BettingSlipFragment bettingSlipFragment = (BettingSlipFragment)m_fragmentViewManager.findFragmentByTag("bettingSlip");

                    FragmentTransaction ft = m_fragmentViewManager.beginTransaction();
                    ft.remove(detailsFragment);
                    ft.remove(bettingSlipFragment);
                    ft.commit();

                }
                // Reset the lotto selection and draw, so a later return to lotto opens on its
                // product list.
                GSportsLottoTraditionnalManager.getInstance().setSelectedLottoDataId(null);
                GSportsLottoTraditionnalManager.getInstance().setSelectedDrawId(null);
            }
            // Add the lotto 5/90 fragment only if it is not already attached; the lotto branch
            // removes its own fragments first but never adds this one in the same transaction, so
            // it is added here.
            if (!detailFragment.isAdded() && !detailFragment.isAdded()) {
                FragmentTransaction ft = m_fragmentViewManager.beginTransaction();
                ft.add(R.id.event_list_container, detailFragment, "lotto_5_90_View");
                ft.commit();
            }
        } else if (GSportProductManager.getInstance().getProductType() == EProductType.INSTANT_WIN) {//Set the product type
            detailFragment.setProductFrom(EProductType.INSTANT_WIN);
            InstantWinEventsListFragment instantWinFragment = (InstantWinEventsListFragment)m_fragmentViewManager.findFragmentByTag("instantWinEventsListVIew");

            if (instantWinFragment != null && instantWinFragment.isAdded()) {
                FragmentTransaction ft = m_fragmentViewManager.beginTransaction();
                ft.remove(instantWinFragment);
                ft.add(R.id.event_list_container, detailFragment, "lotto_5_90_View");
                ft.commit();
            }

        }

        // Set the product type only after the branches above, since they use the old value to
        // choose what to remove.
        GSportProductManager.getInstance().setProductType(EProductType.LOTTO_5_90);
        // Let listeners react to the product change once the new type is stored.
        AppContext.instance.setCurrentKind(EventKind.LOTTO_5_90);

        // Hide betting slip link
        if (findViewById(R.id.bet_slip_link_container) != null)
            findViewById(R.id.bet_slip_link_container).setVisibility(View.GONE);

        // Hide bet slip & menu views
        if (findViewById(R.id.betting_slip_container) != null)
            findViewById(R.id.betting_slip_container).setVisibility(View.GONE);
        if (findViewById(R.id.menu_bar_container) != null)
            findViewById(R.id.menu_bar_container).setVisibility(View.GONE);
    }

     // Show bottom sheet dialog fragment to display the menu
    private void onShowMenu(MenuBottomSheetDialogFragment menuBottomSheet) {
        menuBottomSheet.show(getSupportFragmentManager(), "menuBottomSheet");
        // The listener is set after show(); any callback that fires before this line will not
        // reach this activity.
        menuBottomSheet.setListener(this);
    }

    // Show prepaid deposit dialog fragment
    private void onShowPrepaidCard() {
        DepositDialogFragment fragment = new DepositDialogFragment();
        fragment.setDepositType(DepositDialogFragment.EDepositType.PREPAID_DEPOSIT);
        // Shown through m_fragmentViewManager, so this method needs it to be set.
        fragment.show(m_fragmentViewManager, "deposit");
    }

     // Show withdraw dialog fragment with the prepaid withdraw data
    private void onShowPrepaidWithdraw(final boolean isPrepaidWithdrawReady, final JSONObject withdrawData) {
        WithdrawDialogFragment fragment = new WithdrawDialogFragment();
        fragment.setWithdrawType(WithdrawDialogFragment.EWithdrawType.PREPAID_WITHDRAW);
        fragment.setIsPrepaidWithdrawReady(isPrepaidWithdrawReady);
        fragment.setPrepaidWithdrawData(withdrawData);
        fragment.show(m_fragmentViewManager, "withdraw");
    }

 // Show reports view with the required menu items above the content of each view
    private void onShowReports(final boolean hasTerminal, final boolean hasSportsBook, final boolean hasCasino, final boolean hasPaymentMethods,
                               final boolean hasFunPrepaid, final MenuType selectedItem) {
        m_isReportsVisible = true;
        // Reports are laid out for landscape only. In portrait, the arguments are saved in the
        // session and the method returns. It is expected to run again with the saved data once the
        // activity comes back in landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // save current reports data
            final SettingsFlags data = new SettingsFlags(hasTerminal, hasSportsBook, hasCasino, hasPaymentMethods, hasFunPrepaid, selectedItem);
            TerminalSession.getInstance().flags = data;
            return;
        }

        // reportsMode 1 is the general reports view; the switch below overrides it for particular
        // menu selections.
        TerminalSession.getInstance().retryCount = 1;

        // close button listeners
        if (findViewById(R.id.reports_dialog_close_button_port) != null) {
            findViewById(R.id.reports_dialog_close_button_port).setOnClickListener(
                    new MainActivityClickListener(this, 0));

        } else if (findViewById(R.id.reports_dialog_close_button_land) != null) {
            findViewById(R.id.reports_dialog_close_button_land).setOnClickListener(
                    new MainActivityClickListener(this, 1));
        }

        final List<ReportsMenuItem> items = buildReportsMenuList(hasTerminal, hasSportsBook, hasCasino, hasPaymentMethods,
                hasFunPrepaid, CommonUtils.isPhysicalKeyboardAvailable(this));

        final ListView reportsMenuListView = (ListView)findViewById(R.id.reports_menu_list_view);
        reportsMenuListView.setAdapter(new ReportsMenuListAdapter(this, R.layout.reports_menu_item, items));
        reportsMenuListView.setOnItemClickListener(new MainActivityItemClickListener(this, 0));

        final ViewPager pager = (ViewPager)findViewById(R.id.reports_pager);

        findViewById(R.id.reports_layout).setVisibility(View.VISIBLE);

        final PagerTabStrip tabStrip = (PagerTabStrip)findViewById(R.id.reports_pager_tab_strip);
        if (tabStrip != null) {
            tabStrip.setDrawFullUnderline(true);
            tabStrip.setTabIndicatorColor(Color.WHITE);
            tabStrip.setTextColor(Color.WHITE);
        }

        final ReportsMenuListAdapter adapter = (ReportsMenuListAdapter)reportsMenuListView.getAdapter();

        // The pager is created only when the adapter has a first item, whose period it uses. A
        // null item leaves the pager without an adapter.
        final ReportsMenuItem headerItem = (ReportsMenuItem) adapter.getItem(0);
        if (headerItem != null) {
            pager.setAdapter(new CollectionReportsFragmentAdapter(m_fragmentViewManager, getApplicationContext(), headerItem.getPeriod()));
        }

        // select the menu item matching the requested report
        switch (selectedItem.ordinal()) {
            case 14:
                onReportsMenuItemClick(1);
                TerminalSession.getInstance().retryCount = 2;
                break;

            case 15:
                TerminalSession.getInstance().retryCount = 3;
                if (hasTerminal) {
                    onReportsMenuItemClick(2);
                }
                else {
                    onReportsMenuItemClick(1);
                }
                break;

            case 16:
                TerminalSession.getInstance().retryCount = 4;
                if (hasTerminal && hasSportsBook) {
                    onReportsMenuItemClick(3);
                }
                else if (hasTerminal) {
                    onReportsMenuItemClick(2);

                }
                else {
                    onReportsMenuItemClick(1);
                }
                break;

            case 17:
                TerminalSession.getInstance().retryCount = 5;
                if (hasFunPrepaid) {
                    // When fun prepaid is present it occupies the last row, so the wanted item is
                    // second to last. For example, with 6 rows it is index 4 instead of 5.
                    onReportsMenuItemClick(adapter.getCount()-2);
                }
                else {
                    onReportsMenuItemClick(adapter.getCount()-1);
                }
                break;

            case 33:
                TerminalSession.getInstance().retryCount = 6;
                onReportsMenuItemClick(adapter.getCount()-1);
                break;

            default:
                break;
        }

        // refresh payment methods data
        if (hasPaymentMethods) {
            // Payment methods are fetched again each time the reports open, so this report shows
            // current data.
            GSportsApiManager.getInstance().sendGetPaymentMethodsRequest(this);
        }
    }

    private void onShowSendLog() {
        StatusBarFragment statusBarFragment = (StatusBarFragment)m_fragmentViewManager.findFragmentByTag("statusBar");
        // Skip while sending is blocked, while the status bar fragment is missing, or while a log
        // file is already being sent, so two uploads never overlap.
        if (AppContext.instance.isSendLogBlocked || statusBarFragment == null || statusBarFragment.getIsSendingLogFile())
            return;

        SendLogDialogFragment fragment = new SendLogDialogFragment();
        fragment.show(m_fragmentViewManager, "sendLog");
    }


    private void onShowSports() {
        GSportProductManager gSportProductManager = GSportProductManager.getInstance();

        if(gSportProductManager.getProductType() == GSportProductManager.EProductType.SPORTS) {
            return;
        }

        if (m_fragmentViewManager == null) {
            return;
        }

        if (isFinishing() || isDestroyed()) {
            return;
        }

        if(m_fragmentViewManager.isStateSaved()) {
            return;
        }

        m_isSportsVisible = true;
        if (findViewById(R.id.bet_slip_link_container) != null) {
            findViewById(R.id.bet_slip_link_container).setVisibility(View.VISIBLE);
        }
        GSportsMenuBarFragment menuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
        BettingSlipFragment bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");

        if (menuBarFragment == null) {
            menuBarFragment = new GSportsMenuBarFragment();
        }

        if (bettingSlipFragment == null) {
            bettingSlipFragment = new BettingSlipFragment();
        }

        if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.JACKPOT) {
            JackpotMenuBarFragment jackpotMenuBarFragment = (JackpotMenuBarFragment) m_fragmentViewManager.findFragmentByTag("jackpotMenuBar");

            if (BettingConfig.instance.currentGame == null) {
                JackpotEventsListFragment jackpotEventsListFragment = (JackpotEventsListFragment) m_fragmentViewManager.findFragmentByTag("jackpotEventsListView");
                if (jackpotEventsListFragment != null && jackpotMenuBarFragment != null && jackpotMenuBarFragment.isAdded() && jackpotEventsListFragment.isAdded()) {
                    // If fragments are already added to the fragment manager we hide them to show the sports fragments
                    FragmentTransaction transaction = m_fragmentViewManager.beginTransaction();
                    transaction.remove(jackpotMenuBarFragment);
                    transaction.remove(jackpotEventsListFragment);
                    transaction.commit();
                }
            } else  {
                if (GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.results) {
                    JackpotResultDetailListFragment jackpotResultsDetailListFragment = (JackpotResultDetailListFragment) m_fragmentViewManager.findFragmentByTag("jackpotResultDetailList");
                    if (jackpotResultsDetailListFragment != null && jackpotMenuBarFragment != null && jackpotMenuBarFragment.isAdded() && jackpotResultsDetailListFragment.isAdded()) {
                        // If fragments are already added to the fragment manager we hide them to show the sports fragments
                        FragmentTransaction transaction = m_fragmentViewManager.beginTransaction();
                        transaction.remove(jackpotMenuBarFragment);
                        transaction.remove(jackpotResultsDetailListFragment);
                        transaction.commit();
                    }
                } else if (GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools) {
                    JackpotBettingSlipFragment jackpotBettingSlipFragment = (JackpotBettingSlipFragment) m_fragmentViewManager.findFragmentByTag("jackpotBettingSlip");
                    JackpotDetailListFragment jackpotListFragment = (JackpotDetailListFragment) m_fragmentViewManager.findFragmentByTag("jackpotDetailList");
                    if (jackpotBettingSlipFragment != null && jackpotMenuBarFragment != null && jackpotMenuBarFragment.isAdded() && jackpotBettingSlipFragment.isAdded() &&
                        jackpotListFragment != null && jackpotListFragment.isAdded()) {
                        // If fragments are already added to the fragment manager we hide them to show the sports fragments
                        FragmentTransaction transaction = m_fragmentViewManager.beginTransaction();
                        transaction.remove(jackpotMenuBarFragment);
                        transaction.remove(jackpotBettingSlipFragment);
                        transaction.remove(jackpotListFragment);
                        transaction.commit();
                    }
                    GSportJackpotManager.getInstance().clearSelectedJackpotOdds();
                }
                GSportJackpotManager.getInstance().setSelectedGame(null);
            }

        } else if(GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.INSTANT_WIN) {
            InstantWinMenuBarFragment instantWinMenuBarFragment = (InstantWinMenuBarFragment) m_fragmentViewManager.findFragmentByTag("instantWinMenuBar");
            InstantWinEventsListFragment instantWinEventsListFragment = (InstantWinEventsListFragment) m_fragmentViewManager.findFragmentByTag("instantWinEventsListVIew");
            if (instantWinEventsListFragment != null && instantWinMenuBarFragment != null && instantWinMenuBarFragment.isAdded() && instantWinEventsListFragment.isAdded()) {
                // If fragments are already added to the fragment manager we hide them to show the sports fragments
                FragmentTransaction transaction = m_fragmentViewManager.beginTransaction();
                transaction.remove(instantWinMenuBarFragment);
                transaction.remove(instantWinEventsListFragment);
                transaction.commit();
            }
        } else if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.LOTTO
            || GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.RAPIDOS) {
            if (GSportsLottoTraditionnalManager.getInstance().getIsPayTableShown()) {
                onDismissPayTableFragment();
            }

            LottoMenuBarFragment lottoMenuBarFragment = (LottoMenuBarFragment) m_fragmentViewManager.findFragmentByTag("lottoMenuBar");

            if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() == null) {
                // List view
                if (!GSportsLottoTraditionnalManager.getInstance().getIsResultsFragmentShown()) {
                    LottoProductFragment lottoProductFragment = (LottoProductFragment) m_fragmentViewManager.findFragmentByTag("lottoProducts");
                    if (lottoProductFragment != null && lottoMenuBarFragment != null && lottoMenuBarFragment.isAdded() && lottoProductFragment.isAdded()) {
                        // If fragments are already added to the fragment manager we hide them to show the sports fragments
                        FragmentTransaction transaction = m_fragmentViewManager.beginTransaction();
                        transaction.remove(lottoMenuBarFragment);
                        transaction.remove(lottoProductFragment);
                        transaction.commit();
                    }
                } else {
                    LottoResultsFragment lottoResultsFragment = (LottoResultsFragment) m_fragmentViewManager.findFragmentByTag("lottoResults");
                    if (lottoResultsFragment != null && lottoMenuBarFragment != null && lottoMenuBarFragment.isAdded() && lottoResultsFragment.isAdded()) {
                        // If fragments are already added to the fragment manager we hide them to show the sports fragments
                        FragmentTransaction transaction = m_fragmentViewManager.beginTransaction();
                        transaction.remove(lottoMenuBarFragment);
                        transaction.remove(lottoResultsFragment);
                        transaction.commit();
                    }
                }
            } else {
                // Details view

                if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType() == LottoProductItem.ELottoProductItemType.traditionnalLotto ||
                    GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType() == LottoProductItem.ELottoProductItemType.rapidos) {
                    LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                    if (lotteryTypeDetailFragment != null && lottoMenuBarFragment != null && lottoMenuBarFragment.isAdded() && lotteryTypeDetailFragment.isAdded()) {
                        // If fragments are already added to the fragment manager we hide them to show the sports fragments
                        FragmentTransaction transaction = m_fragmentViewManager.beginTransaction();
                        transaction.remove(lottoMenuBarFragment);
                        transaction.remove(lotteryTypeDetailFragment);
                        transaction.commit();
                    }
                } else if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType() == LottoProductItem.ELottoProductItemType.lottoBetting) {
                    LottoBettingDetailFragment lottoBettingDetailFragment = (LottoBettingDetailFragment) m_fragmentViewManager.findFragmentByTag("lottoBetting");
                    if (lottoBettingDetailFragment != null && lottoMenuBarFragment != null && lottoMenuBarFragment.isAdded() && lottoBettingDetailFragment.isAdded()) {
                        // If fragments are already added to the fragment manager we hide them to show the sports fragments
                        FragmentTransaction transaction = m_fragmentViewManager.beginTransaction();
                        transaction.remove(lottoMenuBarFragment);
                        transaction.remove(lottoBettingDetailFragment);
                        transaction.commit();
                    }
                }

                GSportsLottoTraditionnalManager.getInstance().setSelectedLottoDataId(null);
                GSportsLottoTraditionnalManager.getInstance().setSelectedDrawId(null);
            }
        }

        if (!menuBarFragment.isAdded() && !bettingSlipFragment.isAdded()) {
            FragmentTransaction transaction = m_fragmentViewManager.beginTransaction();
            transaction.add(R.id.menu_bar_container, menuBarFragment, "menuBar");
            transaction.add(R.id.betting_slip_container, bettingSlipFragment, "bettingSlip");
            transaction.commit();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                findViewById(R.id.betting_slip_container).setVisibility(View.GONE);
            } else {
                findViewById(R.id.betting_slip_container).setVisibility(View.VISIBLE);
            }
        }  else if (!menuBarFragment.isAdded()) {
            FragmentTransaction transaction = m_fragmentViewManager.beginTransaction();
            transaction.add(R.id.menu_bar_container, menuBarFragment, "menuBar");
            transaction.commit();
        }

        gSportProductManager.setProductType(GSportProductManager.EProductType.SPORTS);
        AppContext.instance.setCurrentKind(EventKind.SPORT);
        bettingSlipFragment.updateBettingSlipView();
    }

    private void onShowSupport() {
        // Check if team viewer is installed
        Uri uri;
        String localPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/TeamViewerQS.apk";
        File outputFile = new File(localPath);
        uri = Uri.fromFile(outputFile);

        final String mimeType = "application/vnd.android.package-archive";
        if(getIsAppInstalled("com.teamviewer.quicksupport.market")) {
            startActivity(getPackageManager().getLaunchIntentForPackage("com.teamviewer.quicksupport.market"));
        } else if (getIsAppDownloaded(localPath)) {
            installTeamViewer(uri, outputFile, mimeType);
        } else {
            Toast.makeText(this, "Team Viewer is being downloaded...", Toast.LENGTH_SHORT).show();
            String appUrl = PreferencesUtils.getString(MainActivity.this.getApplicationContext(), "team_viewer_download_url");
            if (appUrl == null) {
                appUrl = "https://download.teamviewer.com/download/TeamViewerQS.apk";
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(appUrl));
            request.setDestinationUri(uri);
            final DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            // get download service and enqueue file
            long downloadId = manager.enqueue(request);
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctxt, Intent intent) {
                    installTeamViewer(uri, outputFile, manager.getMimeTypeForDownloadedFile(downloadId));
                    unregisterReceiver(this);
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    private void onShowWithdraw() {
        WithdrawDialogFragment withdrawDialogFragment = new WithdrawDialogFragment();
        withdrawDialogFragment.setWithdrawType(WithdrawDialogFragment.EWithdrawType.WITHDRAW);
        withdrawDialogFragment.show(m_fragmentViewManager, "withdraw");
    }

    private void onValidateBarcodeSelection(String barcode) {
        if (GSportsApiManager.getInstance().getOrderRequest(this, barcode) == null) {
            displayNetworkStatusDialog(true);
        }
    }

    private void onValidateEventSelection(SportEventItem sportEventItem) {
        SportEventsListFragment sportEventsListFragment = (SportEventsListFragment) m_fragmentViewManager.findFragmentByTag("eventsListView");
        if (sportEventsListFragment != null) {
            sportEventsListFragment.setListItemClick(sportEventsListFragment.getSportEventsArrayAdapter().getPosition(sportEventItem));
            GSportEventsManager.getInstance().setSelectedEvent(sportEventItem);

            GSportsMenuBarFragment menuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
            BettingSlipFragment bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");

            if (menuBarFragment != null && bettingSlipFragment != null) {
                bettingSlipFragment.setIsStakeHasFocus(false);
                menuBarFragment.setHasFocus(true);
            }
        }
    }

    private void onValidateOddSelection(Odd odd) {
        SportEventsListFragment sportEventsListFragment = (SportEventsListFragment) m_fragmentViewManager.findFragmentByTag("eventsListView");
        SportEventOddOptionsListFragment sportEventOddOptionsListFragment =(SportEventOddOptionsListFragment) m_fragmentViewManager.findFragmentByTag("oddOptions");
        if (sportEventsListFragment == null) {
            return;
        }

        int position;

        SportEventItem selectedEventItem;
        if (GSportEventsManager.getInstance().getIsEventSelectedMovedUp()) {
            // The event is now the first in the listview
            int firstItemPosition = 0;
            selectedEventItem = sportEventsListFragment.getSportEventsArrayAdapter().getItem(firstItemPosition);
            // Remove and re-add the event
            sportEventsListFragment.getSportEventsArrayAdapter().removeItem(selectedEventItem);
            sportEventsListFragment.getSportEventsArrayAdapter().addItem(selectedEventItem);
            GSportEventsManager.getInstance().setIsEventSelectedMovedUp(false);
            // Get the new position of the event
            position = sportEventsListFragment.getSportEventsArrayAdapter().getPosition(selectedEventItem);
            GSportEventsManager.getInstance().pullSelectedOddsUpInFunctionOfTheUnselectedItem(position);
        } else {
            // The event has not moved up
            selectedEventItem = GSportEventsManager.getInstance().getSelectedEvent();

            // Get the position of the selected event
            position = sportEventsListFragment.getSportEventsArrayAdapter().getPosition(selectedEventItem);
        }

        if (!GSportEventsManager.getInstance().getIsOddMoreOptionsFragmentDisplayed()) {
            // The odd counts as a main outcome when its shortcut is one of the first three main shortcuts
            String shortcut = odd.getShortcut();
            String[] mainShortcuts = Consts.MAIN_ODD_SHORTCUTS;
            boolean isBig = false;
            for (int i = 0; i < 3; i++) {
                boolean test = shortcut != null && shortcut.equals(mainShortcuts[i]);
                if (test) {
                    isBig = true;
                    break;
                }
            }
            if (isBig) {
                Integer oddPosition = odd.getOrder();
                if(oddPosition == null) {
                    if ("1".equals(shortcut)) {
                        oddPosition = 1;
                    } else if ("0".equals(shortcut)) {
                        oddPosition = 2;
                    } else if ("2".equals(shortcut)) {
                        oddPosition = 3;
                    }
                }

                if (selectedEventItem != null) {
                    final long capturedEventId = selectedEventItem.getEventId();
                    final long capturedBetId = selectedEventItem.getBestBet() != null ? selectedEventItem.getBestBet().getId() : -1;
                    final int capturedColumnIndex = oddPosition - 1;
                    Runnable cancelCallback = () -> { };
                    final int capturedPosition = position;
                    final Odd capturedOdd = odd;

                    // Put the selected odd in the betting slip
                    if (GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents()
                            .containsKey(capturedEventId)) {
                        ExistingBetbuilderDialog betbuilderDialog = new ExistingBetbuilderDialog(MainActivity.this, cancelCallback, new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(() -> {
                                    GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents()
                                            .remove(capturedEventId);
                                    GSportEventsManager.getInstance().removeEventFromBetbuilderWidget(capturedEventId);

                                    Realm realm = null;
                                    try {
                                        realm = RealmProvider.getInstance().getRealm();
                                        Event event = realm.where(Event.class)
                                                .equalTo("id", capturedEventId).findFirst();
                                        if (event != null) {
                                            Bt bt = capturedBetId >= 0 ? event.getBts().where()
                                                    .equalTo("id", capturedBetId).findFirst() : null;
                                            GSportEventsManager.getInstance().updateBettingSlipEvents(event, bt,
                                                    capturedOdd, capturedPosition, capturedColumnIndex, "1");
                                        }
                                    } finally {
                                        if (realm != null && !realm.isClosed()) {
                                            realm.close();
                                        }
                                    }
                                });
                            }
                        });
                        betbuilderDialog.show();
                    } else {
                        Realm realm = null;
                        try {
                            realm = RealmProvider.getInstance().getRealm();
                            Event event = realm.where(Event.class).equalTo("id", capturedEventId).findFirst();
                            if (event != null) {
                                GSportEventsManager.getInstance().updateBettingSlipEvents(event,
                                        selectedEventItem.getBestBet(), capturedOdd, capturedPosition, capturedColumnIndex, "1");
                            }
                        } finally {
                            if (realm != null && !realm.isClosed()) {
                                realm.close();
                            }
                        }
                    }
                }
            } else {
                setOddOptionSelection(sportEventOddOptionsListFragment, odd);
            }
        } else if (sportEventOddOptionsListFragment != null && GSportEventsManager.getInstance().getIsOddMoreOptionsFragmentDisplayed()) {
            setOddOptionSelection(sportEventOddOptionsListFragment, odd);
        }

        // If the top fragment is the event lists, set the selected event to null
        int topBackStackEntry = m_fragmentViewManager.getBackStackEntryCount() - 1;
        if ("eventsListView".equals(m_fragmentViewManager.getBackStackEntryAt(topBackStackEntry).getName())) {
            GSportEventsManager.getInstance().setSelectedEvent(null);
        }
    }


    private void onValidatePrepaidSelection(String barcodeData) {
        /* check permission and request prepaid user when authorized */
        int permissionGetPrepaidUserRequestLevel = 0;
        TerminalSession.getInstance();
        // Only the first session user's permissions are checked, so the user list must hold at
        // least one entry when a prepaid barcode is entered.
        List<User> users = TerminalSession.instance.users.getUsers();
        User user = users.get(0);

        // When several permissions carry this code the last one seen wins; without any match the
        // level stays 0 and no request is sent.
        for (Permission permission : user.getPermissions()) {
            if (permission.getCodeAttribute().compareTo("CASHBOX_PREPAID_WITHDRAW") == 0) {
                permissionGetPrepaidUserRequestLevel = permission.getPermissionLevel();
            }
        }
        // Level 3 or higher is required; a null request result is treated as a network failure.
        if (permissionGetPrepaidUserRequestLevel >= 3) {
            /* Authorized. request prepaid validation */
            if (GSportsApiManager.getInstance().sendGetPrepaidUserRequest(this, barcodeData, null) == null) {
                /* Send prepaid user request has failed => display info network issue message */
                displayNetworkStatusDialog(true);
            }
        }
    }

    /* function to pop back stack, or to queue it when the activity is stopped */
    final void popBackStack() {
        // While the activity is stopped the pop is queued in ActivityStoppedManager instead of
        // run, so the fragment manager is not touched in a stopped state.
        if(!ActivityStoppedManager.getInstance().getIsActivityStopped()) {
            /** activity is not stopped */
            m_fragmentViewManager.popBackStack();
        }
        else {
            /** activity is stopped
             *  -> add to the activity stopped queue the action 'popBackStack'
             */
            ActivityStoppedManager.getInstance().addActionToDo(ActivityStoppedManager.EActionsToDo.POP_BACK_STACK_IS_REQUIRED);
        }
    }

    private void pressEnterOnJackpotSearch(JackpotMenuBarFragment jackpotMenuBarFragment, String input) {
        /** jackpot search bar press enter key management **/
        jackpotMenuBarFragment.setSearchBarText(input);
        // An empty search bar in pools view with a current game means Enter advances: it opens
        // place bet when nothing or the last item is selected, otherwise it selects the next item.
        if(GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools &&
                jackpotMenuBarFragment.getIsSearchBarEmpty() && BettingConfig.instance.currentGame != null) {
            JackpotBettingSlipFragment jackpotBettingSlipFragment = (JackpotBettingSlipFragment) m_fragmentViewManager.findFragmentByTag("jackpotBettingSlip");

            if (GSportJackpotManager.getInstance().getSelectedJackpotDetailItem() == null) {
                if (jackpotBettingSlipFragment != null) {
                    /* Open Jackpot Betting Slip to Place Bet button */
                    jackpotBettingSlipFragment.showPlaceBetJackpot();
                }
            }
            else {
                /* check if selected jackpot detail item is the last item */
                JackpotDetailListFragment jackpotDetailListFragment = (JackpotDetailListFragment) m_fragmentViewManager.findFragmentByTag("jackpotDetailList");
                JackpotDetailItem selectedDetailItem = GSportJackpotManager.getInstance().getSelectedJackpotDetailItem();

                /* get selected jackpot detail item order */
                int selectedDetailItemOrder;
                // The show order of the selected event is compared with the adapter count, so show
                // order is treated as one-based: order equal to count means the last item, and
                // getItem(order) is the next item.
                PoolEvent event = BettingConfig.instance.currentGame.getEvents().where()
                        .equalTo("id", selectedDetailItem.getPoolEventId()).findFirst();
                selectedDetailItemOrder = event.getShowOrder();

                /* If order is equal to the last event */
                if (selectedDetailItemOrder == jackpotDetailListFragment.getJackpotDetailArrayAdapter().getCount()) {
                    if (jackpotBettingSlipFragment != null) {
                        /* Open Jackpot Betting Slip to Place Bet button */
                        jackpotBettingSlipFragment.showPlaceBetJackpot();
                    }
                }
                else {
                    /* move selected event detail item to the next item */
                    jackpotDetailListFragment.onDeselectJackpotDetailItem();
                    jackpotDetailListFragment.selectListItemByShortcut(jackpotDetailListFragment.getJackpotDetailArrayAdapter().getItem(selectedDetailItemOrder));
                }
            }
        }
        else {
            if (!jackpotMenuBarFragment.getIsSearchBarEmpty()) {
                /* check if barcode is entered in the searchBar */
                String searchBarBarcode = jackpotMenuBarFragment.getSearchBarText();
                boolean barcodeIsPrepaid = false;
                // Classifies the entered text as prepaid when it starts with one or more zeros:
                // group(0) is the whole zero-prefixed match, group(1) the digits after the leading
                // zeros. For "000123456", group(0) is "000123456" and group(1) is "123456".
                Pattern pattern = Pattern.compile("0+(\\d+)");
                Matcher matchPrepaidBarcode = pattern.matcher(searchBarBarcode);
                if (searchBarBarcode.startsWith("0") && matchPrepaidBarcode.find()) {
                    searchBarBarcode = matchPrepaidBarcode.group(1);
                    barcodeIsPrepaid = true;
                }
                // Barcode routing keys on length: a stripped prepaid code longer than 5 digits
                // whose full match is under 16 characters, or a plain code of 6 to 15 characters,
                // goes to barcode validation; 16 characters or more goes to prepaid validation.
                // Shorter input falls through to the shortcut lookups below.
                if (searchBarBarcode.length() > 5 && barcodeIsPrepaid == true && matchPrepaidBarcode.group(0).length() < 16) {
                    onValidateBarcodeSelection(searchBarBarcode);
                    jackpotMenuBarFragment.initSearchBar();
                }
                else if (searchBarBarcode.length() > 5 && barcodeIsPrepaid == false && searchBarBarcode.length() < 16) {
                    onValidateBarcodeSelection(searchBarBarcode);
                    jackpotMenuBarFragment.initSearchBar();
                }
                else if (barcodeIsPrepaid == true && matchPrepaidBarcode.group(0).length() >= 16   ) {
                    onValidatePrepaidSelection(matchPrepaidBarcode.group(0));
                    jackpotMenuBarFragment.initSearchBar();
                }
                else if (barcodeIsPrepaid == false && searchBarBarcode.length() >= 16) {
                    onValidatePrepaidSelection(searchBarBarcode);
                    jackpotMenuBarFragment.initSearchBar();
                }
                else {
                    // Shortcut lookup depends on state: with no current game the input is a pool
                    // game id; with a game and an unselected detail item it is an item index; with
                    // an item selected it is an odd index.
                    if(BettingConfig.instance.currentGame == null) {
                        /* check if entered id match a jackpot game id in the jackpot list to show the jackpot pools/results detail list */
                        if (selectPoolGame(searchBarBarcode) == true) {
                            jackpotMenuBarFragment.initSearchBar();
                        }
                    }
                    else if(BettingConfig.instance.currentGame != null &&
                            GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools) {
                        if (GSportJackpotManager.getInstance().getSelectedJackpotDetailItem() == null) {
                            /* check if entered value match a jackpot detail item index in jackpot detail list */
                            if (isSelectJackpotDetailItem(searchBarBarcode) == true) {
                                jackpotMenuBarFragment.initSearchBar();
                            }
                        } else {
                            /* check if entered value match an odd index in jackpot detail list for the current event */
                            if (isSelectJackpotDetailOdd(jackpotMenuBarFragment.getSearchBarText()) == true) {
                                jackpotMenuBarFragment.initSearchBar();
                            }
                        }
                    }
                }
            }
        }
    }

    private void pressEnterOnLottoSearch(LottoMenuBarFragment lottoMenuBarFragment, String input) {
        /** lotto search bar press enter key management **/
        lottoMenuBarFragment.setSearchBarText(input);
        // While the line edit grid is open, Enter only applies the edited line and ignores the
        // search text.
        if(GSportsLottoTraditionnalManager.getInstance().getIsEditLineFragmentShown()) {
            LotteryTypeDetailEditGridFragment lotteryTypeDetailEditGridFragment =
                    (LotteryTypeDetailEditGridFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetailEdit");
            if(lotteryTypeDetailEditGridFragment != null){
                lotteryTypeDetailEditGridFragment.updateLineByShortcut();
            }
        }
        else if(lottoMenuBarFragment.getIsSearchBarEmpty()) {
            if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null &&
                    GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() == null) {
                LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                // Rapidos products move focus to the stake field instead of opening place bet.
                if(GSportProductManager.getInstance().getProductType() != GSportProductManager.EProductType.RAPIDOS) {
                    if(lotteryTypeDetailFragment != null) {
                        /* Open Lotto Betting Slip to Place Bet button */
                        lotteryTypeDetailFragment.onPlaceBet();
                    }
                }
                else {
                    if(lotteryTypeDetailFragment != null) {
                        lottoMenuBarFragment.setHasFocus(false);
                        /* Open Lotto Betting Slip the focus on stake edittext */
                        lotteryTypeDetailFragment.setIsStakeHasFocus(true);
                    }
                }
            }
            else if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null &&
                    GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() != null) {
                LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");

                /* check if selected lottery type detail item is the last item */
                int selectedDetailItemOrder = GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem().getId();

                /* If order is equal to the last event */
                if (selectedDetailItemOrder == lotteryTypeDetailFragment.getLotteryTypeDetailArrayAdapter().getCount()) {
                    if(GSportProductManager.getInstance().getProductType() != GSportProductManager.EProductType.RAPIDOS) {
                        /* Open Lotto Betting Slip to Place Bet button */
                        lotteryTypeDetailFragment.onPlaceBet();
                    }
                    else {
                        /* Open Lotto Betting Slip the focus on stake edittext */
                        lotteryTypeDetailFragment.setIsStakeHasFocus(true);
                    }
                } else {
                    /* move selected event detail item to the next item */
                    lotteryTypeDetailFragment.onDeselectLotteryTypeDetailItem();
                    lotteryTypeDetailFragment.selectListItemByShortcut(lotteryTypeDetailFragment.getLotteryTypeDetailArrayAdapter().getItem(selectedDetailItemOrder));
                }
            }
        }
        else {
            /* check if barcode is entered in the searchBar */
            String searchBarBarcode = lottoMenuBarFragment.getSearchBarText();
            boolean barcodeIsPrepaid = false;
            Pattern pattern = Pattern.compile("0+(\\d+)");
            Matcher matchPrepaidBarcode = pattern.matcher(searchBarBarcode);
            if (searchBarBarcode.startsWith("0") && matchPrepaidBarcode.find()) {
                searchBarBarcode = matchPrepaidBarcode.group(1);
                barcodeIsPrepaid = true;
            }
            if (searchBarBarcode.length() > 5 && barcodeIsPrepaid == true && matchPrepaidBarcode.group(0).length() < 16) {
                onValidateBarcodeSelection(searchBarBarcode);
                lottoMenuBarFragment.initSearchBar();
            }
            else if (searchBarBarcode.length() > 5 && barcodeIsPrepaid == false && searchBarBarcode.length() < 16) {
                onValidateBarcodeSelection(searchBarBarcode);
                lottoMenuBarFragment.initSearchBar();
            }
            else if (barcodeIsPrepaid == true  && matchPrepaidBarcode.group(0).length() >= 16 ) {
                onValidatePrepaidSelection(matchPrepaidBarcode.group(0));
                lottoMenuBarFragment.initSearchBar();
            }
            else if (barcodeIsPrepaid == false && searchBarBarcode.length() >= 16) {
                onValidatePrepaidSelection(searchBarBarcode);
                lottoMenuBarFragment.initSearchBar();
            }
            else {
                if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() == null ) {
                    /* check if entered id match a lotto game id in the lotto list to show the lottery type detail list */
                    if (selectLottoProduct(searchBarBarcode) == true) {
                        lottoMenuBarFragment.initSearchBar();
                    }
                }
                else if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null
                        && GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() == null) {
                    /* check if entered value match a lottery type detail item index in lottery type detail list */
                    if (isSelectLotteryTypeDetailItem(searchBarBarcode) == true) {
                        lottoMenuBarFragment.initSearchBar();
                    }
                }
            }
        }
    }

    private void pressEnterOnSportSearch(GSportsMenuBarFragment menuBarFragment, BettingSlipFragment bettingSlipFragment, String input) {
        /** sport search bar press enter key management **/
        menuBarFragment.setSearchBarText(input);
        // A four-character input of the form "*#" plus two digits, such as "*#12", is a menu
        // shortcut; the two digits are passed on and the bar is cleared.
        if(menuBarFragment.getSearchBarText().startsWith("*#") &&
                menuBarFragment.getSearchBarText().length() == 4 && (menuBarFragment.getSearchBarText().substring(2)).matches("[0-9]{2}")) {
            /* *#XX for different actions */
            activeMenuShortcuts(menuBarFragment.getSearchBarText().substring(2));
            menuBarFragment.initSearchBar();
        }
        menuBarFragment.onPressEnterKey();

        /* get the name of the top back stack entry */
        int number = m_fragmentViewManager.getBackStackEntryCount() - 1;
        // Reads the name of the topmost back stack entry; this assumes the stack holds at least
        // one entry, since index -1 would throw.
        String entryName = m_fragmentViewManager.getBackStackEntryAt(number).getName();
        if(entryName != null) {
            // With an empty bar and a non-empty betting slip, Enter moves focus to the stake
            // amount, but only from the events list with no selected event or from the odd options
            // with one selected.
            if(menuBarFragment.getIsSearchBarEmpty() && (!GSportEventsManager.getInstance().getBettingSlipEvents().isEmpty() ||
                    !GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().isEmpty()) &&
                    ((GSportEventsManager.getInstance().getSelectedEvent() == null && entryName.compareTo("eventsListView") == 0) ||
                    (GSportEventsManager.getInstance().getSelectedEvent() != null && entryName.compareTo("oddOptions") == 0)) ) {
                /* Open the Betting Slip to focus on stake amount */
                bettingSlipFragment.initStakeAmount();
                /* Betting slip fragment has the focus on stake amount */
                menuBarFragment.setHasFocus(false);
                bettingSlipFragment.setIsStakeHasFocus(true);
            }
        }

        /* show more bet type options if search bar is empty */
        if(menuBarFragment.getIsSearchBarEmpty() && GSportEventsManager.getInstance().getSelectedEvent() != null) {
            // The events Realm is closed in finally so every path, including exceptions from the
            // query, releases it.
            final Realm realm = RealmProvider.getInstance().getEventsRealm();
            try {
                Event selectedEvent = realm.where(Event.class).
                        equalTo("id", Long.valueOf(GSportEventsManager.getInstance().getSelectedEvent().getEventId()))
                        .findFirst();
                // More bet type options open only from the events list and only for an event that
                // has a positive bet type count.
                if (entryName != null && entryName.compareTo("eventsListView") == 0 &&
                        selectedEvent != null && selectedEvent.getbtCount() > 0) {

                    /* get event from database */
                    final Event modelEvent = realm.where(Event.class).
                            equalTo("id", Long.valueOf(GSportEventsManager.getInstance().getSelectedEvent().getEventId()))
                            .findFirst();

                    /* show odds options */
                    onShowMoreOddsOptions(modelEvent);
                }
            } finally {
                RealmProvider.closeRealm(realm);
            }
        }

        menuBarFragment.initSearchBar();
    }

    private void printerErrorMessage(String error) {
        AppLogger.log("MainActivity: printer error: " + error);
        BettingSlipFragment bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
        if(bettingSlipFragment != null && AuthorizationManager.getInstance().getAuthorizationKey() != null)  {
            // The betting slip update runs on the UI thread because this handler can be called
            // from elsewhere; it is skipped without an authorization key.
            Runnable bettingSlip = new BettingSlipRunnable(bettingSlipFragment, 1);
            MainActivity.this.runOnUiThread(bettingSlip);
        }

        /* reset place bet process flags */
        BettingSlipFragment.s_isInPlaceBetProcess = false;
        JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess = false;
        GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = false;
        GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess = false;
        GSportsLotto5_90Manager.s_isInLotto5_90PlaceProcess = false;

        /* sport: reset reprint bet fields */
        GSportEventsManager.getInstance().clearReprintBet();

        /* Jackpot: reset reprint game fields */
        GSportJackpotManager.getInstance().clearReprintGame();
        GSportJackpotManager.getInstance().setGameToPrint(null);

        /* Lotto: reset reprint game fields */
        GSportsLottoTraditionnalManager.getInstance().clearReprintLottoGame();

        /* Instant win: reset reprint game fields */
        GSportsInstantWinManager.getInstance().clearReprintGame();

        /* Lotto 5/90: reset reprint game fields */
        GSportsLotto5_90Manager.getInstance().clearReprintGame();

        CommonUtils.showInfoDialog(MainActivity.this, MainActivity.this.getResources().getString(R.string.operation_result),
                error);
    }

    private void requestLocationPermissionIfNeeded() {
        // On devices in the Dorvovan list location is never requested.
        if(existsInDorvovanDeviceList) {
            // Dorvovan API location disabled
            return;
        }

        // Check if location permission is already granted or not
        if (LocationService.getInstance().hasLocationPermissions()) {
            // Location permission is already granted, do nothing and return
            return;
        }

        // Show the rationale first when required on SDK Api >= 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Inform user about permission and ask again for location permission
            CommonUtils.showInfoAlertDialog(this, getString(R.string.info),
                    getString(R.string.no_location_service_provided),
                    getString(R.string.check_permission),
                    true, true, true,
                    new CommonUtils.AlertDialogClickListener() {
                        @Override
                        public void onPositiveButtonClick() {
                            requestLocationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
                        }

                        @Override
                        public void onNegativeButtonClick() {
                            String tag = TAG;
                        }
                    });
        } else {
            // Ask for location permission
            requestLocationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    private boolean selectInstantWinGame(String input) {
        Realm realm = null;
        try {
            // Conversion de la chaîne en long
            long instantWinId = Long.parseLong(input);

            // Instance de Realm
            realm = RealmProvider.getInstance().getInstantWinRealm();

            // Exécution de la requête sur FastGame
            FastGame instantWin = realm.where(FastGame.class)
                    .equalTo("id", instantWinId)
                    .findFirst();

            // Si un résultat est trouvé, on ouvre le détail et on retourne true
            if (instantWin != null) {
                // The id is stored before the dialog opens so the dialog can read the selected
                // game from the sync state.
                final long finalInstantWinId = instantWin.getId();
                InstantWinSyncManager.instance.gameId = finalInstantWinId;
                onShowInstantWinDetailDialog();
                return true;
            } else {
                return false;
            }
        } catch (NumberFormatException e) {
            // Gestion des erreurs de conversion
            System.out.println("NumberFormatException: " + e.getMessage());
            return false;
        } finally {
            // Fermer le Realm si ouvert
            if (realm != null && !realm.isClosed()) {
                realm.close();
            }
        }
    }

    /* auto select game using entered shortcut */
    private boolean selectLottoProduct(String input) {
        // The input must be numeric. All but the last digit is the product id and the last digit
        // picks the screen: 1 for the lottery type list, 2 for betting detail. For "452", the
        // product is 45 and the type list opens.
        Long productGameId;

        try {
            Long.parseLong(input);
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }

        // Single-digit input selects nothing yet still returns true, and so does any other last
        // digit after the id is set, so the caller clears the search bar in both cases.
        if (input.length() > 1) {
            char lastChar = input.charAt(input.length() -1);
            String productIdString = input.substring(0, input.length()-1);
            productGameId = Long.parseLong(productIdString);
            GSportsLottoTraditionnalManager.getInstance().setSelectedLottoDataId(productGameId);
            if(lastChar == '1') {
                /* open lottery type detail list */
                onShowLotteryTypeDetailFragment();
            }
            else if(lastChar == '2') {
                /* open lotto betting detail fragment */
                onShowLottoBettingDetailFragment();
            }
            return true;
        }
        return true;
    }

    /* auto select game using entered shortcut */
    private boolean selectPoolGame(String input) {
        Realm realm = null;
        try {
            // Conversion de la chaîne en long
            long inputId = Long.parseLong(input);

            // Instance de Realm
            realm = RealmProvider.getInstance().getPoolRealm();

            // Exécution de la requête sur le modèle de pool game
            Game jPoolGame = realm.where(Game.class)
                    .equalTo("id", inputId)
                    .findFirst();

            // Si un résultat est trouvé, on ouvre le détail et on retourne true
            if (jPoolGame != null) {
                final long gameId = jPoolGame.getId();
                // A found game opens the detail for the current view type; in any other view type
                // nothing opens but true is still returned.
                if(GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools) {
                    onShowPoolDetailFragment(gameId);
                }
                else if(GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.results) {
                    onShowPoolResultDetailFragment(gameId);
                }
                return true;
            } else {
                return false;
            }
        } catch (NumberFormatException e) {
            // Gestion des erreurs de conversion
            System.out.println("NumberFormatException: " + e.getMessage());
            return false;
        } finally {
            // Fermer le Realm si ouvert
            if (realm != null && !realm.isClosed()) {
                realm.close();
            }
        }
    }

    // endregion Members

    private void setOddOptionSelection(SportEventOddOptionsListFragment sportEventOddOptionsListFragment, final Odd oddPressed) {
        // Both stay -1 when no adapter row matches the pressed odd by bet type, line and name, and
        // are passed on unchanged in that case.
        int listPosition = -1;
        int index = -1;

        Bt bt = GSportEventsManager.getInstance().findBtByOdd(oddPressed);
        // Find odd position
        if (sportEventOddOptionsListFragment != null) {
            for (int i = 0; i < sportEventOddOptionsListFragment.getSportEventOddOptionsArrayAdapter().getCount(); i++) {
                SportEventOddOptionsItem sportEventOddOptionsItem = sportEventOddOptionsListFragment.getSportEventOddOptionsArrayAdapter().getItem(i);
                if (sportEventOddOptionsItem != null && sportEventOddOptionsItem.getEventId() != null && String.valueOf(bt.getId()).equals(String.valueOf(sportEventOddOptionsItem.getBet().getId()))) {
                    // both line and name must match
                    if (oddPressed.getLine() == null || (oddPressed.getLine().equalsIgnoreCase(sportEventOddOptionsItem.getOddsLine()))) {
                        for (int j = 0; j < sportEventOddOptionsItem.getOddNameLinePairs().size(); j++) {
                            String oddName = sportEventOddOptionsItem.getOddNameLinePairs().get(j).first;
                            String oddLine = sportEventOddOptionsItem.getOddNameLinePairs().get(j).second;
                            // When the pair carries a non-empty line, both name and line must
                            // match; when the line is empty or null, the name alone decides.
                            if((oddLine != null && !oddLine.isEmpty()) ? (oddName.equals(oddPressed.getName()) && oddLine.equals(oddPressed.getLine())) : oddName.equals(oddPressed.getName())) {
                                listPosition = i;
                                index = j;
                                // This break only leaves the inner loop, so a later matching row
                                // overwrites listPosition and index and the last match wins.
                                break;
                            }
                        }
                    }
                }
            }
        }

        // -1 marks "no selected event" or "no bet type"; the betbuilder check below only runs when
        // eventId is 0 or more.
        long lEventId = -1;
        long lBetId = -1;
        if (GSportEventsManager.getInstance().getSelectedEvent() != null) {
            lEventId = GSportEventsManager.getInstance().getSelectedEvent().getEventId();
        }
        if (bt != null) {
            lBetId = bt.getId();
        }
        Event eventPressed = null;

        // The realm is closed in finally on every path, so eventPressed is only read for its
        // fields afterwards and is null when the event id is not found.
        Realm eventsRealm = null;
        try {
            eventsRealm = RealmProvider.getInstance().getSportRealm();
            eventPressed = eventsRealm.where(Event.class).equalTo("id", GSportEventsManager.getInstance().getSelectedEvent().getEventId()).findFirst();
        } finally {
            if (eventsRealm != null && !eventsRealm.isClosed()) {
                eventsRealm.close();
            }
        }

        final long eventId = lEventId;
        final long betId = lBetId;
        final int listPositionFinal = listPosition;
        final int indexFinal = index;

        // If the selected event already has betbuilder selections on the slip, the odd is not
        // added straight away; the dialog lets the user cancel or replace them, and only the
        // update runnable touches the slip.
        if (eventId >= 0 && GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().containsKey(eventId)) {
            Runnable cancelRunnable = new Runnable() {
                @Override
                public void run() {
                }
            };
            Runnable updateEventRunnable = new Runnable() {
                @Override
                public void run() {

                    // The dialog may call this runnable off the UI thread, so the slip and adapter
                    // work is posted to the UI thread.
                    MainActivity.this.runOnUiThread(() -> updateBetbuilderSlip(eventId, betId, listPositionFinal, indexFinal, oddPressed));
                }

                private void updateBetbuilderSlip(long eventId, long betId, int listPositionFinal, int indexFinal, Odd oddPressed) {
                    // The event's betbuilder entries are dropped from both the slip map and the
                    // widget data before the new odd is added, so the slip never holds the old
                    // betbuilder selections next to the new one.
                    GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().remove(eventId);
                    // remove event stored in betbuilder widget data
                    GSportEventsManager.getInstance().removeEventFromBetbuilderWidget(eventId);

                    Realm eventsRealm = null;
                    try {
                        eventsRealm = RealmProvider.getInstance().getSportRealm();
                        // The event and bet type are looked up again by id inside this realm
                        // rather than reusing the earlier objects, since the earlier realm was
                        // closed once the lookup finished.
                        Event bettingSlipEvent = eventsRealm.where(Event.class).equalTo("id", eventId).findFirst();
                        Bt bie = null;
                        if (bettingSlipEvent != null && betId >= 0)
                            bie = bettingSlipEvent.getBts().where().equalTo("id", betId).findFirst();

                        // Row 1 of the options list is the row shown inline in the events list, so
                        // its position is taken from the events adapter and the "1" flag marks it;
                        // every other row keeps its own list position with the "0" flag.
                        if (listPositionFinal == 1 && bettingSlipEvent != null) {
                            SportEventsListFragment sportEventsListFragment = (SportEventsListFragment) m_fragmentViewManager.findFragmentByTag("eventsListView");
                            if (sportEventsListFragment != null) {
                                int eventPosition = sportEventsListFragment.getSportEventsArrayAdapter().getPosition(GSportEventsManager.getInstance().getSelectedEvent());
                                Set<String> eventsWithTwoRows = new HashSet<>(Arrays.asList("Tennis", "Volleyball", "Bowls", "Football", "Boxing", "Motor sport", "Snooker", "Cricket", "MMA", "Squash", "Table tennis", "Winter sports"));
                                int indexToAdd = indexFinal;

                                // For these sports the inline row skips a column, so the second
                                // odd (index 1) is stored at index 2; for example, the second odd
                                // in a Tennis row is stored at index 2.
                                if (indexFinal == 1 && eventsWithTwoRows.contains(bettingSlipEvent.getSportName())) {
                                    indexToAdd += 1;
                                }
                                GSportEventsManager.getInstance().updateBettingSlipEvents(bettingSlipEvent, bie, oddPressed, eventPosition, indexToAdd, "1");
                            }
                        } else if (bettingSlipEvent != null) {
                            GSportEventsManager.getInstance().updateBettingSlipEvents(bettingSlipEvent, bie, oddPressed, listPositionFinal, indexFinal, "0");
                        }
                    } finally {
                        if (eventsRealm != null && !eventsRealm.isClosed()) {
                            eventsRealm.close();
                        }
                    }
                }
            };
            ExistingBetbuilderDialog existingBetbuilderDialog = new ExistingBetbuilderDialog(this, cancelRunnable, updateEventRunnable);
            existingBetbuilderDialog.show();
        } else {
            if (listPosition == 1 && eventPressed != null) {
                SportEventsListFragment sportEventsListFragment = (SportEventsListFragment) m_fragmentViewManager.findFragmentByTag("eventsListView");
                if (sportEventsListFragment != null) {
                    int eventPosition = sportEventsListFragment.getSportEventsArrayAdapter().getPosition(GSportEventsManager.getInstance().getSelectedEvent());
                    Set<String> eventsWithTwoRows = new HashSet<>(Arrays.asList("Tennis", "Volleyball", "Bowls", "Football", "Boxing", "Motor sport", "Snooker", "Cricket", "MMA", "Squash", "Table tennis", "Winter sports"));
                    int indexToAdd = index;

                    if (index == 1 && eventsWithTwoRows.contains(eventPressed.getSportName())) {
                        indexToAdd += 1;
                    }
                    GSportEventsManager.getInstance().updateBettingSlipEvents(eventPressed, bt, oddPressed, eventPosition, indexToAdd, "1");
                }
            } else {
                GSportEventsManager.getInstance().updateBettingSlipEvents(eventPressed, bt, oddPressed, listPosition, index, "0");
            }
        }
    }

    private void setRealmListeners() {
        mSportRealm = RealmProvider.getInstance().getSportRealm();
        mPoolRealm = RealmProvider.getInstance().getPoolRealm();
        mLottoRealm = RealmProvider.getInstance().getLottoRealm();
        mInstantWinRealm = RealmProvider.getInstance().getInstantWinRealm();

        // The second argument tells the listener which realm changed: 0 sport, 1 pool, 2 lotto, 3
        // instant win. These realms are kept in fields so they stay open and the listeners stay
        // registered.
        mSportRealm.addChangeListener(new MainActivityRealmListener(this, 0));
        mPoolRealm.addChangeListener(new MainActivityRealmListener(this, 1));
        mLottoRealm.addChangeListener(new MainActivityRealmListener(this, 2));
        mInstantWinRealm.addChangeListener(new MainActivityRealmListener(this, 3));
    }

    private void showCommissionDialog() {
        TerminalSession.getInstance();
        // Only the first user in the session is used for commission and currency.
        Double commission = TerminalSession.instance.users.getUsers().get(0).getData().getCommission();

        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);

        TerminalSession.getInstance();
        Currency currency = TerminalSession.instance.users.getUsers().get(0).getData().getCurrency();
        // A null commission is shown as 0, formatted with US separators so the decimal point does
        // not follow the device locale.
        double dCommission = commission != null ? commission : 0.0;

        String sCommission;
        if (currency != null) {
            TerminalSession.getInstance();
            sCommission = numberFormat.format(dCommission) + " (" + TerminalSession.instance.users.getUsers().get(0).getData().getCurrency().getName() + ")";
        } else {
            // "(?)" stands in for the currency name when the first user has no currency.
            sCommission = numberFormat.format(dCommission) + " (?)";
        }

        CommonUtils.showInfoDialog(this, this.getResources().getString(R.string.commission), String.format(this.getString(R.string.commission_info_txt), sCommission));
    }

    private void showPinDialog(PinConfig config, FeatureSetup feature) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        PinManagementDialogFragment pinManagementDialogFragment = PinManagementDialogFragment.newInstance(config, feature, this);
        pinManagementDialogFragment.show(fragmentManager, "PinManagementDialogFragment");
    }

    private void unselectEvent(SportEventsListFragment sportEventsListFragment) {
        SportEventItem item = GSportEventsManager.getInstance().getSelectedEvent();

        if (sportEventsListFragment != null && sportEventsListFragment.getSportEventsArrayAdapter() != null && item != null) {

            // check if the event was selected moved up and the odds selected if so we get the new position of the tapped item
            if (GSportEventsManager.getInstance().getIsEventSelectedMovedUp()) {
                // save selected odds before removing
                String[] selectedOdds = GSportEventsManager.getInstance().getSelectedodds().get(0);

                // Removing and adding again moves the selected event from the top back into the
                // list; its new position is read afterwards.
                sportEventsListFragment.getSportEventsArrayAdapter().removeItem(item);
                sportEventsListFragment.getSportEventsArrayAdapter().addItem(item);

                GSportEventsManager.getInstance().setIsEventSelectedMovedUp(false);

                // get the new position of the event
                int tappedItemPosition = sportEventsListFragment.getSportEventsArrayAdapter().getPosition(item);
                GSportEventsManager.getInstance().pullSelectedOddsUpInFunctionOfTheUnselectedItem(tappedItemPosition);

                // update selected odds with the new key of the latest event
                if (selectedOdds != null) {
                    // The saved odds are put back under the event's new position so they keep
                    // pointing at the same event.
                    GSportEventsManager.getInstance().getSelectedodds().append(tappedItemPosition, selectedOdds);
                }
            }

            // nullify selectedEvent
            GSportEventsManager.getInstance().setSelectedEvent(null);

            // The list is redrawn only after the selection is cleared, so no row is still drawn as
            // selected.
            sportEventsListFragment.getSportEventsArrayAdapter().notifyDataSetChanged();
        }
    }

    private void updateAndroidSecurityProvider(Activity callingActivity) {
        try {
            // This updates the platform security provider through Google Play services; if Play
            // services cannot be repaired, the exception is ignored and the activity carries on.
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            // Thrown when Google Play Services is not installed, up-to-date, or enabled
            // Show dialog to allow users to install, update, or otherwise enable Google Play services.
            int errorCode = e.getConnectionStatusCode();
                        // When the first check passes, code 18 is shown instead of the error code from the
            // exception.
            int dialogCode = GooglePlayServicesUtilLight.isPlayServicesPossiblyUpdating(callingActivity, errorCode) ? 18 : errorCode;

            GoogleApiAvailability.getInstance().showErrorDialogFragment(callingActivity, dialogCode, 0, null);
        } catch (GooglePlayServicesNotAvailableException e) {
        }
    }

    //region Real Time Update methods

    private void updateBetSlipAmount(Double amount) {
        BettingSlipFragment bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
        GSportsMenuBarFragment menuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
        // The amount is written into the stake only when the stake field does not have focus yet;
        // this takes focus from the menu bar first, so a value the user is typing is not
        // overwritten.
        if (!bettingSlipFragment.getIsStakeHasFocus()) {
            menuBarFragment.setHasFocus(false);
            bettingSlipFragment.setIsStakeHasFocus(true);
            bettingSlipFragment.initStakeAmount();
            bettingSlipFragment.setStakeText(String.valueOf(amount));
        }
    }

    private void updatePoolUI(Realm realm) {
        if (realm != null && m_fragmentViewManager != null) {
            JackpotEventsListFragment jelf = (JackpotEventsListFragment) m_fragmentViewManager.findFragmentByTag("jackpotEventsListView");
            BettingConfig bettingConfig = BettingConfig.instance;
            Long selectedJackpotGameId = bettingConfig != null && bettingConfig.currentGame != null ? bettingConfig.currentGame.getId() : null;

            // Views are not refreshed while the realm is still inside a write transaction, so they
            // never read half-applied changes.
            if (!realm.isInTransaction()) {
                // With no jackpot game selected, only the events list is refreshed; with one
                // selected, the selected game is loaded again from the changed realm so the detail
                // views use current data.
                if (jelf != null && selectedJackpotGameId == null) {
                    jelf.updateView(realm);
                } else if (selectedJackpotGameId != null) {
                    GSportJackpotManager jackpotManagerInstance = GSportJackpotManager.getInstance();
                    if (jackpotManagerInstance == null) {
                        return;
                    }

                    // findFirst returns null when the game is gone from the realm, and the
                    // selected game is then set to null.
                    jackpotManagerInstance.setSelectedGame(realm.where(Game.class).equalTo("id", selectedJackpotGameId).findFirst());

                    if (jackpotManagerInstance.getJackpotViewType() == GSportJackpotManager.EJackpotViewType.results) {
                        JackpotResultDetailListFragment resultDetailListFh = (JackpotResultDetailListFragment) m_fragmentViewManager.findFragmentByTag("jackpotResultDetailList");
                        if (resultDetailListFh != null) {
                            resultDetailListFh.displayJackpotResultDetailList();
                        }
                    } else if (jackpotManagerInstance.getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools) {
                        JackpotDetailListFragment jpdlf = (JackpotDetailListFragment) m_fragmentViewManager.findFragmentByTag("jackpotDetailList");
                        JackpotBettingSlipFragment jbsf = (JackpotBettingSlipFragment) m_fragmentViewManager.findFragmentByTag("jackpotBettingSlip");

                        if (jpdlf == null || jbsf == null) {
                            return;
                        }

                        Game selectedGame = bettingConfig.currentGame;
                        int selectedGameStatus = selectedGame != null ? selectedGame.getStatus() : -1;
                        // Status 2 keeps the user's selections. Any other status with odds
                        // selected clears them and empties the betting slip, because the pool
                        // changed under them.
                        if (selectedGameStatus != 2 && jackpotManagerInstance.getSelectedJackpotOdds() != null && jackpotManagerInstance.getSelectedJackpotOdds().size() > 0) {
                            jpdlf.displayJackpotDetailList(true);
                            jackpotManagerInstance.clearSelectedJackpotOdds(); // Clear all jackpot odds selected
                            jackpotManagerInstance.updateJackpotBettingSlip(null, null);// Display the betting slip as empty
                        } else {
                            // The argument tells the detail list whether the adapter holds rows to
                            // show.
                            if (jpdlf.getJackpotDetailArrayAdapter() != null && jpdlf.getJackpotDetailArrayAdapter().getCount() > 0) {
                                jpdlf.displayJackpotDetailList(true);
                                jbsf.displayJackpotBettingSlip();
                            } else {
                                jpdlf.displayJackpotDetailList(false);
                                jbsf.displayJackpotBettingSlip();
                            }
                        }
                    }
                }
            }
        }
    }

    private void updateLottoUI(Realm realm) {
        if (realm != null && m_fragmentViewManager != null) {
            LottoProductFragment lottoProductsFragment = null;
            GSportsLottoTraditionnalManager lottoManagerInstance = GSportsLottoTraditionnalManager.getInstance();
            if (lottoManagerInstance == null) {
                return;
            }

            // if user selected a lotto data don't update the view
            if (lottoManagerInstance.getSelectedLottoDataId() == null) {
                lottoProductsFragment = (LottoProductFragment) m_fragmentViewManager.findFragmentByTag("lottoProducts");

                if (lottoProductsFragment != null) {
                    lottoProductsFragment.displayLottoTypes();
                }
            }
        }
    }

    private void updateInstantWinUI(Realm realm) {
        if (realm != null && m_fragmentViewManager != null) {
            // The tag spelling must match the tag the fragment was added with, or this lookup
            // returns null and nothing is refreshed.
            InstantWinEventsListFragment instantWinEventsListFragment = (InstantWinEventsListFragment) m_fragmentViewManager.findFragmentByTag("instantWinEventsListVIew");
            if (instantWinEventsListFragment != null)
                instantWinEventsListFragment.updateView(realm);
        }
    }

    private void updateRealmEvent(JSONArray onlineEvents) {
        Realm realm = null;
        try {
            realm = RealmProvider.getInstance().getSportRealm();
            // Each online event runs in its own transaction, so one bad entry is rolled back
            // without losing the ones before it.
            for (int i = 0; i < onlineEvents.length(); i++) {
                try {
                    JSONObject onlineEvent = onlineEvents.getJSONObject(i);
                    // Entries without an eventId are skipped before a transaction is opened.
                    if (onlineEvent.isNull("eventId")) {
                        continue;
                    }

                    long lEventId = onlineEvent.getLong("eventId");
                    if (!realm.isInTransaction()) {
                        realm.beginTransaction();
                    }
                    Event eventOfTheOnilineEvent = realm.where(Event.class).equalTo("id", lEventId).findFirst();
                    // Events not in the realm, or no longer valid, are skipped; the open
                    // transaction is committed empty so the next entry starts clean.
                    if (eventOfTheOnilineEvent == null || !eventOfTheOnilineEvent.isValid()) {
                        if (realm.isInTransaction()) {
                            realm.commitTransaction();
                        }
                        continue;
                    }

                    // update event status
                    if (!onlineEvent.isNull("eventStatus")) {
                        eventOfTheOnilineEvent.setStatus(onlineEvent.getInt("eventStatus"));
                    }

                    // update Bt
                    if (!onlineEvent.isNull("betTypeId")) {
                        long onilineBtId = onlineEvent.getLong("betTypeId");
                        Bt bt = eventOfTheOnilineEvent.getBts().where().equalTo("id", onilineBtId).findFirst();
                        if (bt != null) {
                            if (!onlineEvent.isNull("betTypeStatus")) {
                                bt.setStatus(onlineEvent.getInt("betTypeStatus"));
                            }

                            // update ODD
                            if (!onlineEvent.isNull("oddName")) {
                                Odd oddToUpdate = null;
                                // A line that is missing, empty, or the literal text "null" counts
                                // as no line, and the odd is then matched by name alone, taking
                                // the first odd with that name.
                                if (!onlineEvent.isNull("betTypeLine") && !onlineEvent.getString("betTypeLine").equals("null") && !onlineEvent.getString("betTypeLine").isEmpty()) {
                                    oddToUpdate = bt.getOdds().where().equalTo("n", onlineEvent.getString("oddName")).and().equalTo("l", onlineEvent.getString("betTypeLine")).findFirst();
                                } else {
                                    oddToUpdate = bt.getOdds().where().equalTo("n", onlineEvent.getString("oddName")).findFirst();
                                }

                                if (oddToUpdate != null) {
                                    if (!onlineEvent.isNull("oddStatus")) {
                                        oddToUpdate.setStatus(onlineEvent.getInt("oddStatus"));
                                    }
                                    if (!onlineEvent.isNull("oddPrice")) {
                                        // The price is stored as the string it arrives as.
                                        oddToUpdate.setPrice(onlineEvent.getString("oddPrice"));
                                    }
                                }
                            }
                        }
                    }
                    if (realm.isInTransaction()) {
                        realm.commitTransaction();
                    }
                } catch (JSONException e) {
                    // A malformed field cancels only this entry's transaction; the loop goes on to
                    // the next entry.
                    if (realm != null && realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (realm != null && realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        } finally {
            // The realm is closed whatever happens, including when the loop ends on an exception.
            if (realm != null && !realm.isClosed()) {
                realm.close();
            }
        }
    }


    /**
     * Refreshes the event list, odd options, betting slip and payout dialog after the local
     * database changes. Nothing happens without a realm or a fragment manager.
     */
    private void updateSportUI(Realm realm) {
        if (null == realm || null == m_fragmentViewManager) {
            return;
        }

        SportEventsListFragment sportEventsListFragment;
        BettingSlipFragment bettingSlipFragment;
        SportEventOddOptionsListFragment sportEventOddOptionsListFragment;

        sportEventsListFragment = (SportEventsListFragment) m_fragmentViewManager.findFragmentByTag("eventsListView");
        bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
        sportEventOddOptionsListFragment = (SportEventOddOptionsListFragment) m_fragmentViewManager.findFragmentByTag("oddOptions");
        GSportEventsManager sportEventsManager = GSportEventsManager.getInstance();

        // need to test if there is event in local database:
        boolean testEmpty = realm.isEmpty();
        // A missing events manager is treated as "no events displayed".
        boolean testAreEventsDisplayed = sportEventsManager == null ? false : sportEventsManager.getAreEventsDisplayed();

        if (null != sportEventsListFragment) {
            // The database is empty but the list still shows events. The adapter and its backing
            // item list are both cleared and the flag is reset, so the next non-empty update takes
            // the displayList branch.
            if (testEmpty && testAreEventsDisplayed) {
                if (null != sportEventsListFragment.getSportEventsArrayAdapter()) {
                    sportEventsListFragment.getSportEventsArrayAdapter().clear();
                    sportEventsListFragment.getSportEventsArrayAdapter().getSportEventItems().clear();
                }
                if (null != sportEventsManager) {
                    sportEventsManager.setAreEventsDisplayed(false);
                }
                // no events in the displayed events list
                // if one bet or more slip rows have been loaded then empty all
                try {
                    // Any failure while erasing slip rows is swallowed, so the list refresh above
                    // still stands.
                    onEraseAllBettingSlipRows();
                } catch (Exception e) {
                    // ignored
                }

            } else if (null != sportEventsManager && !sportEventsManager.getAreEventsDisplayed()) {
                // refresh on empty view
                sportEventsListFragment.displayListEvents();
                if (null != sportEventsListFragment.getSportEventsArrayAdapter()) {
                    sportEventsListFragment.getSportEventsArrayAdapter().notifyDataSetChanged();
                }
            } else {
                if (null != sportEventOddOptionsListFragment) {
                    sportEventOddOptionsListFragment.updateSportEventOddOptionsListFragment();
                    if (null != sportEventOddOptionsListFragment.getSportEventOddOptionsArrayAdapter()) {
                        sportEventOddOptionsListFragment.getSportEventOddOptionsArrayAdapter().notifyDataSetChanged();
                    }
                }

                // updateListEvents is called before notifyDataSetChanged
                if (null != sportEventsListFragment.getSportEventsArrayAdapter()) {
                    sportEventsListFragment.updateListEvents();
                    sportEventsListFragment.getSportEventsArrayAdapter().notifyDataSetChanged();
                } else {
                    sportEventsListFragment.displayListEvents();
                }

                if (null != bettingSlipFragment && null != bettingSlipFragment.getBettingSlipArrayAdapter()) {
                    bettingSlipFragment.getBettingSlipArrayAdapter().notifyDataSetChanged();
                }
                if (null != bettingSlipFragment) {
                    bettingSlipFragment.updateBetbuilderEvents();
                }
            }
        }

        PayoutDialogFragment payoutDialogFragment = (PayoutDialogFragment) m_fragmentViewManager.findFragmentByTag("payout");
        if (null != payoutDialogFragment) {
            boolean validateCashout = PreferencesUtils.getBoolean(getApplicationContext(), "validateCashout");
            if (validateCashout) {
                // payout is enabled when there are no events or the server approves the cashout
                AppContext appContext = AppContext.instance;
                boolean isApproveCashoutFromServer = appContext == null ? false : appContext.isApproveCashoutFromServer;
                // When cashout validation is on, payout is enabled if the database has no events
                // or the server has approved the cashout. A missing AppContext counts as not
                // approved.
                payoutDialogFragment.evaluatePayoutEnableConditions(testEmpty || isApproveCashoutFromServer ? true : false);
            }
        }
    }

    // opens the screen of a bottom menu shortcut when the user's permissions allow it
    @Override
    public void activeMenuShortcuts(String shortcutsId) {

        // Every level starts at 0. A permission the user lacks therefore counts as level 0 and
        // fails every ">= 1" and ">= 3" check below.
        int iPoolBetting = 0;
        int iVirtuals = 0;
        int iSpinnWheel = 0;
        int iCasino = 0;
        int iLotto = 0;
        int iRapidos = 0;
        int iInstantWin = 0;
        int iLotto5_90 = 0;
        int iDeposit = 0;
        int iVoucher = 0;
        int iWithdraw = 0;
        int iDailyTrx = 0;
        int iWeeklyTrx = 0;
        int iMonthlyTrx = 0;
        int iTransfers = 0;
        int iExpenses = 0;
        int iLastTicket = 0;
        int iSupport = 0;
        int iCallMe = 0;
        int iPrepaidCard = 0;
        int iPinManagement = 0;
        int iShowCommission = 0;

        TerminalSession.getInstance();
        // Only the first user's permissions are read. If a code appears twice, the later entry's
        // level wins.
        for (Permission permission : TerminalSession.instance.users.getUsers().get(0).getPermissions()) {
            switch (permission.getCodeAttribute()) {
                case "POOL_BETTING":
                    iPoolBetting = permission.getPermissionLevel();
                    break;
                case "VIRTUAL":
                    iVirtuals = permission.getPermissionLevel();
                    break;
                case "SPIN_AND_WIN":
                    iSpinnWheel = permission.getPermissionLevel();
                    break;
                case "CASINO":
                    iCasino = permission.getPermissionLevel();
                    break;
                case "LOTTO":
                    iLotto = permission.getPermissionLevel();
                    break;
                case "LOTTO_RAPIDOS":
                    iRapidos = permission.getPermissionLevel();
                    break;
                case "INSTANT_WIN":
                    iInstantWin = permission.getPermissionLevel();
                    break;
                case "LOTTO_5_90_SCREEN":
                    iLotto5_90 = permission.getPermissionLevel();
                    break;
                case "DEPOSIT":
                    iDeposit = permission.getPermissionLevel();
                    break;
                case "VOUCHER_SUPPORT_POS":
                    iVoucher = permission.getPermissionLevel();
                    break;
                case "WITHDRAW":
                    iWithdraw = permission.getPermissionLevel();
                    break;
                case "DAILY_TRANSACTIONS":
                    iDailyTrx = permission.getPermissionLevel();
                    break;
                case "WEEKLY_TRANSACTIONS":
                    iWeeklyTrx = permission.getPermissionLevel();
                    break;
                case "MONTHLY_TRANSACTIONS":
                    iMonthlyTrx = permission.getPermissionLevel();
                    break;
                case "MANAGE_TRANSFERS":
                    iTransfers = permission.getPermissionLevel();
                    break;
                case "EXPENSES":
                    iExpenses = permission.getPermissionLevel();
                    break;
                case "LAST_TICKET":
                    iLastTicket = permission.getPermissionLevel();
                    break;
                case "SUPPORT":
                    iSupport = permission.getPermissionLevel();
                    break;
                case "CALL_ME":
                    iCallMe = permission.getPermissionLevel();
                    break;
                case "PREPAID_CARD":
                    iPrepaidCard = permission.getPermissionLevel();
                    break;
                case "PIN_SECURITY_ACTION":
                    iPinManagement = permission.getPermissionLevel();
                    break;
                case "SHOW_COMMISSION":
                    iShowCommission = permission.getPermissionLevel();
                    break;
            }
        }

        // Only the first matching branch runs. An unknown id, or a known id whose permission level
        // is too low, does nothing and gives no feedback. Most screens need level 3. Transfers,
        // expenses reports and last ticket need only level 1. Sports, logout, chat, about,
        // booking, send log and the statement report have no permission check.
        if (shortcutsId.compareTo("11") == 0) {
            onShowSports();
        } else if (shortcutsId.compareTo("15") == 0 && iPoolBetting >= 3) {
            onShowJackpot();
        } else if (shortcutsId.compareTo("12") == 0 && iVirtuals >= 3) {
            onShowVirtual();
        } else if (shortcutsId.compareTo("13") == 0 && iSpinnWheel >= 3) {
            onShowSpinAndWin();
        } else if (shortcutsId.compareTo("14") == 0 && iCasino >= 3) {
            onShowCasino();
        } else if (shortcutsId.compareTo("16") == 0 && iLotto >= 3) {
            onShowLotto(GSportProductManager.EProductType.LOTTO);
        } else if (shortcutsId.compareTo("17") == 0 && iRapidos >= 3) {
            onShowLotto(GSportProductManager.EProductType.RAPIDOS);
        } else if (shortcutsId.compareTo("18") == 0 && iInstantWin >= 3) {
            onShowInstantWin();
        } else if (shortcutsId.compareTo("19") == 0 && iLotto5_90 >= 3) {
            onShowLotto_5_90();
        } else if (shortcutsId.compareTo("34") == 0 && iDeposit >= 3) {
            onShowDeposit(false);
        } else if (shortcutsId.compareTo("38") == 0 && iVoucher >= 3) {
            onCreateVoucher(false);
        } else if (shortcutsId.compareTo("33") == 0 && iWithdraw >= 3) {
            onShowWithdraw();
        } else if (shortcutsId.compareTo("21") == 0) {
            // statement report, with the permitted report tabs
            boolean isDailyPermited = iDailyTrx >= 3;
            boolean isWeeklyPermited = iWeeklyTrx >= 3;
            boolean isMonthlyPermited = iMonthlyTrx >= 3;
            boolean isTransfersPermited = iTransfers >= 1;
            boolean isExpensesPermited = iExpenses >= 1;
            onShowReports(isDailyPermited, isWeeklyPermited, isMonthlyPermited,
                    isTransfersPermited, isExpensesPermited, MenuType.statements);
        } else if (shortcutsId.compareTo("22") == 0 && iDailyTrx >= 3) {
            boolean isDailyPermited = iDailyTrx >= 3;
            boolean isWeeklyPermited = iWeeklyTrx >= 3;
            boolean isMonthlyPermited = iMonthlyTrx >= 3;
            boolean isTransfersPermited = iTransfers >= 1;
            boolean isExpensesPermited = iExpenses >= 1;
            onShowReports(isDailyPermited, isWeeklyPermited, isMonthlyPermited,
                    isTransfersPermited, isExpensesPermited, MenuType.daily);
        } else if (shortcutsId.compareTo("23") == 0 && iWeeklyTrx >= 3) {
            boolean isDailyPermited = iDailyTrx >= 3;
            boolean isWeeklyPermited = iWeeklyTrx >= 3;
            boolean isMonthlyPermited = iMonthlyTrx >= 3;
            boolean isTransfersPermited = iTransfers >= 1;
            boolean isExpensesPermited = iExpenses >= 1;
            onShowReports(isDailyPermited, isWeeklyPermited, isMonthlyPermited,
                    isTransfersPermited, isExpensesPermited, MenuType.weekly);
        } else if (shortcutsId.compareTo("24") == 0 && iMonthlyTrx >= 3) {
            boolean isDailyPermited = iDailyTrx >= 3;
            boolean isWeeklyPermited = iWeeklyTrx >= 3;
            boolean isMonthlyPermited = iMonthlyTrx >= 3;
            boolean isTransfersPermited = iTransfers >= 1;
            boolean isExpensesPermited = iExpenses >= 1;
            onShowReports(isDailyPermited, isWeeklyPermited, isMonthlyPermited,
                    isTransfersPermited, isExpensesPermited, MenuType.monthly);
        } else if (shortcutsId.compareTo("25") == 0 && iTransfers >= 1) {
            boolean isDailyPermited = iDailyTrx >= 3;
            boolean isWeeklyPermited = iWeeklyTrx >= 3;
            boolean isMonthlyPermited = iMonthlyTrx >= 3;
            boolean isTransfersPermited = iTransfers >= 1;
            boolean isExpensesPermited = iExpenses >= 1;
            onShowReports(isDailyPermited, isWeeklyPermited, isMonthlyPermited,
                    isTransfersPermited, isExpensesPermited, MenuType.transfers);
        } else if (shortcutsId.compareTo("26") == 0 && iExpenses >= 1) {
            boolean isDailyPermited = iDailyTrx >= 3;
            boolean isWeeklyPermited = iWeeklyTrx >= 3;
            boolean isMonthlyPermited = iMonthlyTrx >= 3;
            boolean isTransfersPermited = iTransfers >= 1;
            boolean isExpensesPermited = iExpenses >= 1;
            onShowReports(isDailyPermited, isWeeklyPermited, isMonthlyPermited,
                    isTransfersPermited, isExpensesPermited, MenuType.expenses);
        } else if (shortcutsId.compareTo("31") == 0 && iLastTicket >= 1) {
            onShowLastTicket();
        } else if (shortcutsId.compareTo("39") == 0) {
            GSportsApiManager.getInstance().sendLogoutRequest(this);
        } else if (shortcutsId.compareTo("00") == 0 && iSupport >= 3) {
            onShowSupport();
        } else if (shortcutsId.compareTo("30") == 0 && GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.SPORTS) {
            // The slip is emptied first so the loaded last bet does not mix with rows already on
            // it. This applies only while the product is sports.
            onEraseAllBettingSlipRows();
            GSportEventsManager.getInstance().loadLastBet();
        } else if (shortcutsId.compareTo("03") == 0) {
            onShowChat();
        } else if (shortcutsId.compareTo("09") == 0) {
            onShowAbout();
        } else if (shortcutsId.compareTo("32") == 0) {
            onShowGetBookingBet();
        } else if (shortcutsId.compareTo("02") == 0) {
            onShowSendLog();
        } else if (shortcutsId.compareTo("04") == 0 && iCallMe >= 3) {
            onShowCallMe();
        } else if (shortcutsId.compareTo("35") == 0 && iPrepaidCard >= 3) {
            onShowPrepaidCard();
        } else if (shortcutsId.compareTo("36") == 0 && iExpenses >= 3) {
            onShowCreateExpense();
        } else if (shortcutsId.compareTo("05") == 0 &&
                GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.SPORTS) {
            onRefresh();
        } else if (shortcutsId.compareTo("08") == 0 && iPinManagement >= 3) {
            showPinDialog(PinConfig.PIN_CHANGE, FeatureSetup.DEPOSIT_SETUP);
        } else if (shortcutsId.compareTo("37") == 0 && iShowCommission >= 3 && PreferencesUtils.getBoolean(getApplicationContext(), "showCommissionBottomMenu")) {
            showCommissionDialog();
        }
    }

    // the listener from the answer json component
    @Override
    public void answerFailed(GSportsApiManager.ApiRequestToken token, Object data) {
        // Handles a failed request. The token's userInfo decides which branch runs. A failure that
        // comes while the printing view is open first pops that view.
        PrintingFragmentView printingFragmentView = (PrintingFragmentView) m_fragmentViewManager.findFragmentByTag("printing");
        BettingSlipFragment bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
        GSportsMenuBarFragment menuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");

        if (printingFragmentView != null) {
            popBackStack();
            // after failing, focus back to menu bar and betting slip list
            if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.SPORTS) {
                // In sports mode, focus goes back from the menu bar to the stake field of the
                // slip.
                menuBarFragment.setHasFocus(false);
                bettingSlipFragment.setIsStakeHasFocus(true);
            }
        }

        // The error text is either the raw string payload or the server message for the JSON
        // errorCode. Any other payload leaves no message, and no snackbar appears.
        String strErrorMessage = null;
        if (data instanceof String) {
            strErrorMessage = (String) data;
        } else if (data instanceof JSONObject) {
            try {
                int error = ((JSONObject) data).getInt("errorCode");
                // Error 1505 carries a new cashout offer instead of a plain error. It only
                // refreshes an open confirmation dialog and returns early, so no snackbar is shown
                // and no other branch runs for it.
                if (error == 1505) {
                    //use the data at cashout confirmation dialog

                    CashoutConfirmationDialogFragment cashoutConfirmationDialog = (CashoutConfirmationDialogFragment) m_fragmentViewManager.findFragmentByTag("cashoutConfirmation");
                    if (cashoutConfirmationDialog != null) {
                        //build the new offer, keeping the current offer fee
                        CashoutOffer offer = new CashoutOffer(((JSONObject) data).getDouble("netPayout"), ((JSONObject) data).getDouble("nakedPayout"), ((JSONObject) data).getDouble("tax")
                                , ((JSONObject) data).getString("taxPercent"), cashoutConfirmationDialog.getCurrentOffer().getCashoutOfferFee(),
                                cashoutConfirmationDialog.getTaxRefundRate() > 0);
                        cashoutConfirmationDialog.setCurrentOffer(offer);
                        cashoutConfirmationDialog.configureView(cashoutConfirmationDialog.getCurrentOffer(), true);
                    }
                    return;
                }
                strErrorMessage = GSportsApiManager.getInstance().getServerError(((JSONObject) data).getInt("errorCode"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            strErrorMessage = null;
        }

        String userInfo = (String) token.m_userInfo;

        if (userInfo.compareTo("placeBet") == 0) {
            // The fragments are restored 2000 ms later, posted through the handler rather than run
            // at once.
            m_waitForPrintingView.postDelayed(new MainActivityFragmentRunnable(this, menuBarFragment, bettingSlipFragment), 2000);

            // log the failed place bet
            AppLogger.log("MainActivity: place bet failed");

            GSportEventsManager sportEventsManager = GSportEventsManager.getInstance();
            // remove the temp values
            sportEventsManager.clearTempBetEventsInformation();

            // if the place bet authorization key is activated
            try {
                // Error 272 with an active authorization key means the authorization is no longer
                // valid. The approved state is removed from the slip and the user is told.
                if (AuthorizationManager.getInstance().getAuthorizationKey() != null &&
                        data instanceof JSONObject && ((JSONObject) data).getInt("errorCode") == 272) {
                    bettingSlipFragment.removeAuthorizationApprovedDesign();
                    bettingSlipFragment.cancelAuthorizationApproved(true);
                    showExpiredOrCanceledAuthorization();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // reset the timeout canceled guid
            GSportEventsManager.getInstance().setTimeoutGuidCanceled(null);
            // set the place bet isInPlaceBetProcess to false
            BettingSlipFragment.s_isInPlaceBetProcess = false;

            //send get pending transfers request
            if (!TerminalSession.getInstance().transfersNotified && !TerminalSession.getInstance().openTransferIds.isEmpty() && !BettingSlipFragment.s_isInPlaceBetProcess) {
                //mark the transfers as notified
                TerminalSession.getInstance().transfersNotified = true;
                GSportsApiManager.getInstance().sendGetTransfersRequest(this, (Integer) TerminalSession.getInstance().openTransferIds.iterator().next(), false, null, null);
            }

            //update the events given by the rejection and check the betting slip for suspended or closed events
            try {
                if (data instanceof JSONObject) {
                    // The rejection's additionalInfo updates the local events before the slip is
                    // checked. If that array is missing, the JSONException skips the slip check
                    // and setAcceptChanges.
                    updateRealmEvent(((JSONObject) data).getJSONArray("additionalInfo"));
                    bettingSlipFragment.checkIfSuspendedOrClosedEvents();

                    int errorCode = ((JSONObject) data).getInt("errorCode");
                    // Only these rejection codes ask the slip to offer accepting the changed
                    // values.
                    if (errorCode == 241 || errorCode == 255
                            || errorCode == 254 || errorCode == 253
                            || errorCode == 256) {
                        bettingSlipFragment.setAcceptChanges(((JSONObject) data).getJSONArray("additionalInfo"), ((JSONObject) data).getInt("errorCode"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (userInfo.compareTo("order") == 0 && data instanceof JSONObject) {
            int error = -1;
            try {
                error = ((JSONObject) data).getInt("errorCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Error 203 means the order was already reprinted. Without an "id" in the payload, the
            // title shows -1.
            if (error == 203) {
                // order_has_been_reprint dialog
                long orderId = -1;
                try {
                    orderId = ((JSONObject) data).getLong("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String dialogTitle = getString(R.string.betting_slip) + " (" + getString(R.string.id) + ": " + orderId + ")";

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // message, title and button
                builder.setMessage(getString(R.string.order_has_been_reprint)).setTitle(dialogTitle);
                builder.setPositiveButton(R.string.ok,
                        new DialogClickListener(2));
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else if (userInfo.compareTo("getPrepaidUser") == 0 && data instanceof JSONObject) {
            // A failed prepaid user lookup opens the prepaid withdraw screen with the error
            // payload. It returns before the snackbar.
            onShowPrepaidWithdraw(false, (JSONObject) data);
            return;
        } else if (userInfo.compareTo("getVoucherAmounts") == 0) {
            //on fail get voucher amounts do nothing
        }
        //tag of the last back stack entry
        String fragmentName = m_fragmentViewManager.getBackStackEntryAt(m_fragmentViewManager.getBackStackEntryCount() - 1).getName();
        m_fragmentViewManager.findFragmentByTag(fragmentName);
        if (null != getCurrentFocus() && null != strErrorMessage) {
            // The snackbar is anchored to the focused view, so nothing is shown when no view has
            // focus.
            Snackbar snackbar = Snackbar.make(getCurrentFocus(), strErrorMessage, Snackbar.LENGTH_LONG);
            int resultColor = ContextCompat.getColor(this, R.color.divider_list_events_title_layout);
            snackbar.getView().setBackgroundColor(resultColor);
            snackbar.show();
        }
    }



    /**
     * Dispatches on token.m_userInfo. Any tag that is not a String, or that has no case below, is
     * ignored. JSONExceptions from required keys propagate to the caller, so one missing field
     * aborts the whole branch partway through.
     */
    @Override
    public void answerReceived(GSportsApiManager.ApiRequestToken token, JSONObject jSONObject) throws JSONException {
        Object obj = token.m_userInfo;
        if (obj instanceof String) {
            switch ((String) obj) {
                case "cancelOrder":
                    // A non-null timeout GUID means a cancel was started by the timeout flow, and
                    // that flow handles its own answer. Only a cancel without one is reported as a
                    // transfer update.
                    String timeoutGuidCanceled = GSportEventsManager.getInstance().getTimeoutGuidCanceled();
                    if (timeoutGuidCanceled != null) {
                        return;
                    }
                    transferUpdated("CANCEL");
                    return;
                case "doPayout":
                    String payoutMessage = getString(R.string.payout_successful);
                    // The message bar needs a view to anchor to. When nothing has focus, the
                    // success message is dropped silently.
                    if (getCurrentFocus() != null) {
                        Snackbar payoutBar = Snackbar.make(getCurrentFocus(), payoutMessage, Snackbar.LENGTH_LONG);
                        payoutBar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.divider_list_events_title_layout));
                        payoutBar.show();
                        return;
                    }
                    return;
                case "executeCashout":
                    // The confirmation dialog may already be gone. dismissAllowingStateLoss keeps
                    // a late answer from throwing after the activity has saved its state.
                    CashoutConfirmationDialogFragment cashoutConfirmationDialogFragment = (CashoutConfirmationDialogFragment) this.m_fragmentViewManager.findFragmentByTag("cashoutConfirmation");
                    if (cashoutConfirmationDialogFragment != null) {
                        cashoutConfirmationDialogFragment.dismissAllowingStateLoss();
                    }
                    String cashoutMessage = getString(R.string.cashout_success);
                    if (getCurrentFocus() != null) {
                        Snackbar cashoutBar = Snackbar.make(getCurrentFocus(), cashoutMessage, Snackbar.LENGTH_LONG);
                        cashoutBar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.divider_list_events_title_layout));
                        cashoutBar.show();
                        return;
                    }
                    return;
                case "getExpensesItems":
                    CreateExpenseDialogFragment createExpenseDialogFragment = new CreateExpenseDialogFragment();
                    createExpenseDialogFragment.setExpensesItems(jSONObject.getJSONObject("data").getJSONArray("Items"));
                    createExpenseDialogFragment.show(this.m_fragmentViewManager, "createExpense");
                    return;
                // The log text says "pool bet", but this branch prints an order fetched by its
                // request GUID. A printType of -1 means nothing is printed and the printing view
                // is not updated.
                case "getOrderByRequestGuid":
                    AppLogger.log("MainActivity: place pool bet success");
                    int printType = jSONObject.getInt("printType");
                    if (printType != -1) {
                        observePrintWork(CommonUtils.executePrinting(this, jSONObject.getJSONObject("order"), printType));
                        PrintingFragmentView printingFragmentView = (PrintingFragmentView) this.m_fragmentViewManager.findFragmentByTag("printing");
                        if (printingFragmentView != null) {
                            printingFragmentView.setPrintingView();
                            return;
                        }
                        return;
                    }
                    return;
                case "getPaymentMethod":
                    TerminalSession instance = TerminalSession.getInstance();
                    JSONArray paymentMethods = jSONObject.getJSONArray("data");
                    // The two lists are replaced, not cleared, on every answer. Anyone holding the
                    // old list keeps stale contents. An empty "data" array leaves both lists
                    // empty.
                    instance.getClass();
                    instance.withdrawMethods = new ArrayList();
                    instance.depositMethods = new ArrayList();
                    // Each entry is parsed inside its own try, so one malformed method is logged
                    // and skipped while the rest are still loaded.
                    for (int index = 0; index < paymentMethods.length(); index++) {
                        try {
                            JSONObject paymentMethod = paymentMethods.getJSONObject(index);
                            // Only EMBEDDED methods with action value AMOUNT are kept. All other
                            // action types never reach either list.
                            if (paymentMethod.getString("actionType").compareTo("EMBEDDED") == 0 && paymentMethod.getString("actionValue").compareTo("AMOUNT") == 0) {
                                // && binds tighter than ||. The rule reads: (deposit and no max)
                                // or (max present and non-zero). So a method with a non-zero max
                                // is added as a deposit even when isDeposit is false. A max of 0
                                // excludes the method here.
                                if (paymentMethod.getBoolean("isDeposit") && paymentMethod.isNull("max") || !paymentMethod.isNull("max") && paymentMethod.getInt("max") != 0) {
                                    DepositMethod depositMethod;
                                    if (paymentMethod.isNull("max")) {
                                        // The id is read only so that a missing "id" throws and
                                        // the entry is skipped. The value itself is not stored.
                                        paymentMethod.getInt("id");
                                        // A null max is passed through as null, meaning no upper
                                        // bound. A min is required in both forms.
                                        depositMethod = new DepositMethod(paymentMethod.getString("name"), paymentMethod.getString("codeAttribute"), Integer.valueOf(paymentMethod.getInt("min")), null);
                                    } else {
                                        paymentMethod.getInt("id");
                                        depositMethod = new DepositMethod(paymentMethod.getString("name"), paymentMethod.getString("codeAttribute"), Integer.valueOf(paymentMethod.getInt("min")), Integer.valueOf(paymentMethod.getInt("max")));
                                    }
                                    instance.depositMethods.add(depositMethod);
                                }
                                // Mirrors the deposit rule for withdrawals: (not deposit and no
                                // max) or (max present and non-zero). A method with a non-zero max
                                // therefore lands in both lists.
                                if (!paymentMethod.getBoolean("isDeposit") && paymentMethod.isNull("max") || !paymentMethod.isNull("max") && paymentMethod.getInt("max") != 0) {
                                    TerminalInfo terminalInfo;
                                    if (paymentMethod.isNull("max")) {
                                        paymentMethod.getInt("id");
                                        terminalInfo = new TerminalInfo(paymentMethod.getString("name"), paymentMethod.getString("codeAttribute"), Integer.valueOf(paymentMethod.getInt("min")), null);
                                    } else {
                                        paymentMethod.getInt("id");
                                        terminalInfo = new TerminalInfo(paymentMethod.getString("name"), paymentMethod.getString("codeAttribute"), Integer.valueOf(paymentMethod.getInt("min")), Integer.valueOf(paymentMethod.getInt("max")));
                                    }
                                    instance.withdrawMethods.add(terminalInfo);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                case "getSettings":
                    TerminalSession session = TerminalSession.getInstance();
                    // The settings are held in memory and also persisted, so later reads through
                    // PreferencesUtils see the same values.
                    session.settings = jSONObject.getJSONObject("settings");
                    TerminalSession.getInstance().getClass();
                    TerminalSession.saveSettings(getApplicationContext(), jSONObject);
                    EventSyncManager eventSync = EventSyncManager.getInstance();
                    // The configured request timeout in seconds becomes the event sync refresh
                    // interval.
                    int requestTimeoutSec = PreferencesUtils.getInt(this.getApplicationContext(), "initEventRequestTimeoutSec");
                    eventSync.getClass();
                    EventSyncManager.instance.refreshInterval = requestTimeoutSec;
                    // The flag is persisted once set, so the first settings answer ever runs
                    // startInit(true), and every later answer, including after restarts, runs
                    // startInit(false).
                    boolean initEventsStarted = PreferencesUtils.getBoolean(getApplicationContext(), "start_init_events");
                    if (!initEventsStarted) {
                        EventSyncManager.getInstance().startInit(true);
                        PreferencesUtils.putBoolean(getApplicationContext(), "start_init_events", true);
                    } else {
                        EventSyncManager.getInstance().startInit(false);
                    }
                    // Runs last so the brand update sees the settings stored above.
                    onBrandSettingsUpdated();
                    return;
                case "getTransfers":
                    JSONArray transfers = jSONObject.getJSONArray("transfers");
                    // One dialog is shown per pending transfer, all under the same "transfer" tag.
                    // A later findFragmentByTag("transfer") returns only one of them.
                    for (int index = 0; index < transfers.length(); index++) {
                        JSONObject transfer = transfers.getJSONObject(index);
                        TransferDialogFragment transferDialogFragment = new TransferDialogFragment();
                        Bundle bundle = new Bundle();
                        JSONObject toUser = transfer.getJSONObject("toUser");
                        JSONObject fromUser = transfer.getJSONObject("fromUser");
                        bundle.putString("requestComments", transfer.getString("requestComments"));
                        bundle.putDouble("requestAmount", transfer.getDouble("requestAmount"));
                        bundle.putString("requestCodeAttribute", transfer.getString("requestCodeAttribute"));
                        bundle.putBoolean("mustApprove", transfer.getBoolean("mustApprove"));
                        bundle.putString("firstNameSubAgent", toUser.getString("firstName"));
                        bundle.putString("firstNameAgent", fromUser.getString("firstName"));
                        // The id arrives as a string. A non-numeric id throws
                        // NumberFormatException, which answerReceived does not catch.
                        bundle.putInt("transferId", Integer.parseInt(transfer.getString("id")));
                        bundle.putString("requestTime", transfer.getString("requestTime"));
                        transferDialogFragment.setArguments(bundle);
                        // Showing is skipped while the activity is finishing or destroyed, so an
                        // answer that arrives late does not crash. The transfer is then not shown
                        // at all.
                        if (!isFinishing() && !isDestroyed() && this.m_fragmentViewManager != null) {
                            transferDialogFragment.show(this.m_fragmentViewManager, "transfer");
                        }
                        // Made non-cancelable so the approve or decline decision cannot be skipped
                        // by touching outside the dialog.
                        transferDialogFragment.setCancelable(false);
                    }
                    return;
                case "getVoucherAmounts":
                    JSONArray voucherAmounts = jSONObject.getJSONArray("data");
                    // An empty amount list opens no dialog and shows only a message, and only if
                    // some view has focus.
                    if (voucherAmounts.length() > 0) {
                        VoucherDialogFragment.getInstance(voucherAmounts).show(this.m_fragmentViewManager, "voucher");
                        return;
                    }
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        Snackbar voucherBar = Snackbar.make(currentFocus, currentFocus.getResources().getText(R.string.voucher_no_amount), Snackbar.LENGTH_LONG);
                        voucherBar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.divider_list_events_title_layout));
                        voucherBar.show();
                    }

                    return;
                case "logoutUser":
                    SportEventsListFragment sportEventsListFragment = (SportEventsListFragment) this.m_fragmentViewManager.findFragmentByTag("eventsListView");
                    GSportsMenuBarFragment gSportsMenuBarFragment = (GSportsMenuBarFragment) this.m_fragmentViewManager.findFragmentByTag("menuBar");
                    BettingSlipFragment bettingSlipFragment = (BettingSlipFragment) this.m_fragmentViewManager.findFragmentByTag("bettingSlip");
                    // Search and stake inputs are reset only when both fragments exist. If just
                    // one is present, neither is reset.
                    if (gSportsMenuBarFragment != null && bettingSlipFragment != null) {
                        gSportsMenuBarFragment.initSearchBar();
                        bettingSlipFragment.initStakeAmount();
                        gSportsMenuBarFragment.setHasFocus(false);
                        bettingSlipFragment.setIsStakeHasFocus(false);
                    }
                    // The keep-alive timer is stopped on logout. A cancelled Timer cannot be
                    // rescheduled, so a new one is needed after the next login.
                    Timer timer = this.m_keepAliveTimer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    LocationService.getInstance().disableGPS();
                    unselectEvent(sportEventsListFragment);
                    // Every money or bet dialog is looked up first and then removed in its own
                    // transaction. This keeps anything from the logged-out session open over the
                    // login screen.
                    Fragment withdrawDepositFragment = this.m_fragmentViewManager.findFragmentByTag("withdrawDeposit");
                    Fragment withdrawFragment = this.m_fragmentViewManager.findFragmentByTag("withdraw");
                    Fragment depositFragment = this.m_fragmentViewManager.findFragmentByTag("deposit");
                    Fragment payoutFragment = this.m_fragmentViewManager.findFragmentByTag("payout");
                    Fragment cashoutConfirmationFragment = this.m_fragmentViewManager.findFragmentByTag("cashoutConfirmation");
                    Fragment acceptAllChangesFragment = this.m_fragmentViewManager.findFragmentByTag("acceptAllChanges");
                    Fragment placeBetFragment = this.m_fragmentViewManager.findFragmentByTag("placeBet");
                    Fragment transferFragment = this.m_fragmentViewManager.findFragmentByTag("transfer");
                    if (withdrawDepositFragment != null) {
                        FragmentManager fragmentManager = this.m_fragmentViewManager;
                        fragmentManager.getClass();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        // remove() queues the removal and commit() commits it. Each removal is its own
                        // commit, so they are applied independently of one another.
                        transaction.remove(withdrawDepositFragment);
                        transaction.commit();
                    }
                    if (withdrawFragment != null) {
                        FragmentManager fragmentManager = this.m_fragmentViewManager;
                        fragmentManager.getClass();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.remove(withdrawFragment);
                        transaction.commit();
                    }
                    if (depositFragment != null) {
                        FragmentManager fragmentManager = this.m_fragmentViewManager;
                        fragmentManager.getClass();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.remove(depositFragment);
                        transaction.commit();
                    }
                    if (payoutFragment != null) {
                        FragmentManager fragmentManager = this.m_fragmentViewManager;
                        fragmentManager.getClass();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.remove(payoutFragment);
                        transaction.commit();
                    }
                    if (cashoutConfirmationFragment != null) {
                        FragmentManager fragmentManager = this.m_fragmentViewManager;
                        fragmentManager.getClass();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.remove(cashoutConfirmationFragment);
                        transaction.commit();
                    }
                    if (acceptAllChangesFragment != null) {
                        FragmentManager fragmentManager = this.m_fragmentViewManager;
                        fragmentManager.getClass();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.remove(acceptAllChangesFragment);
                        transaction.commit();
                    }
                    if (placeBetFragment != null) {
                        FragmentManager fragmentManager = this.m_fragmentViewManager;
                        fragmentManager.getClass();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.remove(placeBetFragment);
                        transaction.commit();
                    }
                    if (transferFragment != null) {
                        FragmentManager fragmentManager = this.m_fragmentViewManager;
                        fragmentManager.getClass();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.remove(transferFragment);
                        transaction.commit();
                    }
                    if (this.m_isReportsVisible) {
                        closeReportsView();
                    }

                    // Reports navigation starts again from the first item after the next login.
                    this.m_selectedReportsMenuItemIndex = 0;
                    TerminalSession.getInstance().getClass();
                    // The login screen is shown only once no users remain in the session.
                    if (TerminalSession.instance.users == null) {
                        // Fragment transactions are not allowed while the activity is stopped. The
                        // logout is queued in ActivityStoppedManager and replayed when the
                        // activity comes back.
                        if (!ActivityStoppedManager.getInstance().getIsActivityStopped()) {
                            initLoginFragment();
                            return;
                        } else {
                            ActivityStoppedManager.getInstance().addActionToDo(ActivityStoppedManager.EActionsToDo.LOGOUT_IS_REQUIRED);
                            return;
                        }
                    }
                    return;
                case "order":
                    String canceledGuid = GSportEventsManager.getInstance().getTimeoutGuidCanceled();
                    // Without a pending timeout cancel, an "order" answer is a payout lookup and
                    // opens the payout dialog with the raw JSON.
                    if (canceledGuid == null) {
                        PayoutDialogFragment payoutDialogFragment = new PayoutDialogFragment();
                        Bundle payoutBundle = new Bundle();
                        payoutBundle.putString("payoutResponse", jSONObject.toString());
                        payoutDialogFragment.setArguments(payoutBundle);
                        payoutDialogFragment.show(this.m_fragmentViewManager, "payout");
                        return;
                    }
                    // With a timeout GUID set, this answer checks whether the timed-out bet was
                    // actually placed.
                    JSONObject order = jSONObject.getJSONObject("order");
                    String requestGuid = order.getString("requestGuid");
                    // The key is spelled "cancelTimePossibile" in the response. A null value
                    // counts as not cancelable.
                    Date cancelTimePossible = order.isNull("cancelTimePossibile") ? null : DateFormatter.parseDate(order.getString("cancelTimePossibile"));
                    // The bet is auto-cancelled only when the order matches the timed-out request
                    // and its cancel window is still open. Otherwise the user is told the cancel
                    // failed and may print the ticket.
                    if (canceledGuid.compareTo(requestGuid) == 0 && cancelTimePossible != null && cancelTimePossible.after(new Date())) {
                        GSportsApiManager.getInstance().sendCancelOrderRequest(this, "Network Error", "3", order.getInt("id"));
                        return;
                    }
                    CommonUtils.showInfoAlertDialog(this, getResources().getString(R.string.cancel_ticket_failed), getResources().getString(R.string.cancel_ticket_failed_content) + "\nid: " + order.getInt("id"), getString(R.string.print), true, true, true, new CommonUtils.AlertDialogClickListener() {
                        @Override
                        public void onPositiveButtonClick() {
                            try {
                                // Prints the order as a regular bet ticket, using the same print
                                // type 20 as the "placeBet" branch.
                                observePrintWork(CommonUtils.executePrinting(MainActivity.this, jSONObject.getJSONObject("order"), PrintConst.PRINTINVOCE));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MainActivity.this.addPrintingViewFragmentForPrint();
                            // Marks the slip as busy placing a bet while the ticket prints.
                            BettingSlipFragment.s_isInPlaceBetProcess = true;
                        }

                        @Override
                        public void onNegativeButtonClick() {
                        }
                    });
                    return;
                case "placeBet":
                    // A successful bet consumes any booking code that was loaded.
                    GSportEventsManager.getInstance().setBookingCode(null);
                    String barcode = jSONObject.getString("barcode");
                    Long orderNumber = Long.valueOf(Long.parseLong(jSONObject.getString("orderNumber")));
                    // A repeated answer carrying the last stored barcode is ignored, so the same
                    // ticket is not saved or printed twice.
                    if (GSportEventsManager.getInstance().getLastBet().m_barcode != null && GSportEventsManager.getInstance().getLastBet().m_barcode.compareTo(barcode) == 0) {
                        return;
                    }
                    AppLogger.log("MainActivity: place bet success:  barcode number: " + barcode);
                    // Assumes the betting slip fragment exists. Its stake and payout strings are
                    // saved with the barcode as the last bet.
                    BettingSlipFragment bettingSlip = (BettingSlipFragment) this.m_fragmentViewManager.findFragmentByTag("bettingSlip");
                    String stakeUSAmount = bettingSlip.getStakeUSAmount();
                    String payoutAmount = bettingSlip.getPayoutAmount();
                    GSportEventsManager.getInstance().saveLastBetEventsInformations(stakeUSAmount, payoutAmount, barcode, orderNumber);
                    // Temporary bet data is cleared only after the last bet has been saved from
                    // it.
                    GSportEventsManager.getInstance().clearTempBetEventsInformation();
                    if (AuthorizationManager.getInstance().getAuthorizationKey() != null) {
                        bettingSlip.removeAuthorizationApprovedDesign();
                    }
                    if (GSportEventsManager.getInstance().getNextBonusOrder() != null) {
                        bettingSlip.cleanNextBetBonus();
                    }
                    // Clears the timeout marker. A later "order" or "cancelOrder" answer is then
                    // handled as a normal one.
                    GSportEventsManager.getInstance().setTimeoutGuidCanceled(null);

                    // Print type 20 is used for sport bets, 27 for instant win, 18 for lotto and
                    // 19 for pool bets.
                    observePrintWork(CommonUtils.executePrinting(this, jSONObject, PrintConst.PRINTINVOCE));
                    PrintingFragmentView printingView = (PrintingFragmentView) this.m_fragmentViewManager.findFragmentByTag("printing");
                    if (printingView != null) {
                        printingView.setPrintingView();
                        return;
                    }
                    return;
                case "placeInstantWinBet":
                    AppLogger.log("MainActivity: place instant win bet success");

                    InstantWinDialogFragment instantWinDialogFragment = (InstantWinDialogFragment) this.m_fragmentViewManager.findFragmentByTag("instantWinDialog");
                    // The current game and the selected fast game are reset only when the dialog
                    // was still open.
                    if (instantWinDialogFragment != null) {
                        instantWinDialogFragment.dismiss();
                        InstantWinSyncManager.instance.gameId = null;
                        GSportsInstantWinManager.getInstance().setSelectedFastGame(null);
                    }

                    observePrintWork(CommonUtils.executePrinting(this, jSONObject, PrintConst.PRINTINSTANTWININVOICE));
                    PrintingFragmentView instantWinPrintingView = (PrintingFragmentView) this.m_fragmentViewManager.findFragmentByTag("printing");
                    if (instantWinPrintingView != null) {
                        instantWinPrintingView.setPrintingView();
                        return;
                    }
                    return;
                case "placeLottoBet":
                    AppLogger.log("MainActivity: place lotto bet success");

                    observePrintWork(CommonUtils.executePrinting(this, jSONObject, PrintConst.PRINTLOTTOINVOICE));

                    PrintingFragmentView lottoPrintingView = (PrintingFragmentView) this.m_fragmentViewManager.findFragmentByTag("printing");
                    if (lottoPrintingView != null) {
                        lottoPrintingView.setPrintingView();
                    }
                    LotteryTypeDetailFragment lotteryTypeDetailView = (LotteryTypeDetailFragment) this.m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                    if (lotteryTypeDetailView != null) {
                        lotteryTypeDetailView.clearLines();
                    }
                    // Clears the booked lotto selection so it is not reused for the next ticket.
                    GSportsLottoTraditionnalManager.getInstance().setLottoBooked(null);
                    return;
                case "placePoolBet":
                    AppLogger.log("MainActivity: place pool bet success");

                    observePrintWork(CommonUtils.executePrinting(this, jSONObject, PrintConst.PRINTPOOLINVOICE));

                    PrintingFragmentView poolPrintingView = (PrintingFragmentView) this.m_fragmentViewManager.findFragmentByTag("printing");
                    if (poolPrintingView != null) {
                        poolPrintingView.setPrintingView();
                        return;
                    }
                    return;
                case "getPrepaidUser":
                    onShowPrepaidWithdraw(true, jSONObject);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void claimBonus() {
        BettingSlipFragment bettingSlipFragment = (BettingSlipFragment) this.m_fragmentViewManager.findFragmentByTag("bettingSlip");
        if (bettingSlipFragment != null) {
            bettingSlipFragment.showBetBonus();
        }
    }

    @Override
    public void continueUninstallingOtherApp() {
        // Asks the system to uninstall the package named here. EXTRA_RETURN_RESULT makes the
        // uninstaller return a result to uninstallOldAppLauncher's callback.
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        intent.setData(Uri.parse("package:com.galnorio.sportterminal"));
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        uninstallOldAppLauncher.launch(intent);
    }



    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Before the fragment manager is set, every key is dropped. Returning false keeps it from
        // reaching any view.
        if (m_fragmentViewManager == null) {
            return false;
        }
        GSportsMenuBarFragment menuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
        JackpotMenuBarFragment jackpotMenuBarFragment = (JackpotMenuBarFragment) m_fragmentViewManager.findFragmentByTag("jackpotMenuBar");
        LottoMenuBarFragment lottoMenuBarFragment = (LottoMenuBarFragment) m_fragmentViewManager.findFragmentByTag("lottoMenuBar");
        InstantWinMenuBarFragment instantWinMenuBarFragment = (InstantWinMenuBarFragment) m_fragmentViewManager.findFragmentByTag("instantWinMenuBar");
        BettingSlipFragment bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
        LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
        LottoResultsFragment lottoResultsFragment = (LottoResultsFragment) m_fragmentViewManager.findFragmentByTag("lottoResults");
        Lotto_5_90_IFrameFragment lotto_5_90_iFrameFragment = (Lotto_5_90_IFrameFragment)
                m_fragmentViewManager.findFragmentByTag("lotto_5_90_View");

        boolean isMenuBarAdded = (menuBarFragment != null && menuBarFragment.isAdded());
        boolean isJackpotMenuBarAdded = (jackpotMenuBarFragment != null && jackpotMenuBarFragment.isAdded());
        boolean isLottoMenuBarAdded = (lottoMenuBarFragment != null && lottoMenuBarFragment.isAdded());
        boolean isInstantWinMenuBarAdded = (instantWinMenuBarFragment != null && instantWinMenuBarFragment.isAdded());
        boolean isBettingSlipAdded = (bettingSlipFragment != null && bettingSlipFragment.isAdded());
        boolean isLotto590FragmentAdded = (lotto_5_90_iFrameFragment != null && lotto_5_90_iFrameFragment.isAdded());

        boolean isRapidosStakeEditTextHasFocus = false;
        boolean isRapidosResultsDatePickerHasFocus = false;

        if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.RAPIDOS) {
            if (lotteryTypeDetailFragment != null && lotteryTypeDetailFragment.getIsStakeHasFocus()) {
                isRapidosStakeEditTextHasFocus = true;
            } else if (lottoResultsFragment != null && lottoResultsFragment.getIsEditTextHasFocus()) {
                isRapidosResultsDatePickerHasFocus = true;
            }
        }

        // The Lotto 5/90 screen takes every key, including those pressed while a placement is in
        // progress. This check must stay ahead of the busy-flag checks below, or that screen would
        // lose input during placement.
        if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.LOTTO_5_90 && isLotto590FragmentAdded) {
            return lotto_5_90_iFrameFragment.dispatchKeyEvent(event);
        }

        // Keys are routed to menus only once the session is open and no product is placing a bet.
        // If any of these static flags stays true, the keypad falls through to the later branches
        // and most keys are dropped.
        if (TerminalSession.getInstance().loggedIn && !BettingSlipFragment.s_isInPlaceBetProcess && !JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess && !GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess && !GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess && !GSportsLotto5_90Manager.s_isInLotto5_90PlaceProcess) {
            // Digits 7, 8 and 9 go to the active product's search bar. A search text starting with
            // "*#" opts out of this, so such codes can be typed without the bar grabbing focus.
            if (!m_isReportsVisible && (event.getKeyCode() == KeyEvent.KEYCODE_7 || event.getKeyCode() == KeyEvent.KEYCODE_8 || event.getKeyCode() == KeyEvent.KEYCODE_9)) {

                // For sports, the digit is kept away from the search bar while the betting slip
                // stake field has focus, so stake entry is not redirected.
                if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.SPORTS && isMenuBarAdded && !menuBarFragment.getSearchBarText().startsWith("*#") && isBettingSlipAdded && !bettingSlipFragment.getIsStakeHasFocus()) {
                    menuBarFragment.setHasFocus(true);
                    return super.dispatchKeyEvent(event);
                } else if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.JACKPOT && isJackpotMenuBarAdded && !jackpotMenuBarFragment.getSearchBarText().startsWith("*#")) {
                    jackpotMenuBarFragment.setHasFocus(true);
                    return super.dispatchKeyEvent(event);
                } else if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.INSTANT_WIN && isInstantWinMenuBarAdded && !instantWinMenuBarFragment.getSearchBarText().startsWith("*#")) {
                    instantWinMenuBarFragment.setHasFocus(true);
                    return super.dispatchKeyEvent(event);
                } else if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.LOTTO && isLottoMenuBarAdded && !lottoMenuBarFragment.getSearchBarText().startsWith("*#") && !GSportsLottoTraditionnalManager.getInstance().getIsEditLineFragmentShown()) {
                    lottoMenuBarFragment.setHasFocus(true);
                    // For lotto only the key-up is passed on here. The key-down falls through to
                    // the focus logic below.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        return super.dispatchKeyEvent(event);
                    }
                } else if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.RAPIDOS && isLottoMenuBarAdded && !lottoMenuBarFragment.getSearchBarText().startsWith("*#") && !GSportsLottoTraditionnalManager.getInstance().getIsEditLineFragmentShown()) {
                    // For the Rapidos product, a digit reaches the menu bar only when neither the
                    // stake field nor the results date picker is being edited, depending on which
                    // screen is showing.
                    if (!isRapidosStakeEditTextHasFocus && !GSportsLottoTraditionnalManager.getInstance().getIsResultsFragmentShown() && event.getAction() == KeyEvent.ACTION_UP) {
                        lottoMenuBarFragment.setHasFocus(true);
                        return super.dispatchKeyEvent(event);
                    } else if (!isRapidosResultsDatePickerHasFocus && GSportsLottoTraditionnalManager.getInstance().getIsResultsFragmentShown() && event.getAction() == KeyEvent.ACTION_UP) {
                        lottoMenuBarFragment.setHasFocus(true);
                        return super.dispatchKeyEvent(event);
                    }
                }
            }
            // On key-down the menu bar of the current product gets focus, unless the payments view
            // or the stake field holds it. The key-down itself is not dispatched; the matching
            // key-up is, through the branch below.
            if (!m_isPaymentsHasFocus && event.getAction() == KeyEvent.ACTION_DOWN && isBettingSlipAdded && !bettingSlipFragment.getIsStakeHasFocus() && isMenuBarAdded && !menuBarFragment.getHasFocus()) {
                if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.SPORTS) {
                    menuBarFragment.setHasFocus(true);
                } else if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.JACKPOT && isJackpotMenuBarAdded) {
                    jackpotMenuBarFragment.setHasFocus(true);
                } else if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.INSTANT_WIN && isInstantWinMenuBarAdded) {
                    instantWinMenuBarFragment.setHasFocus(true);
                } else if ((GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.LOTTO || GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.RAPIDOS) && isLottoMenuBarAdded && !isRapidosStakeEditTextHasFocus && !isRapidosResultsDatePickerHasFocus) {
                    lottoMenuBarFragment.setHasFocus(true);
                } else if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.RAPIDOS && isLottoMenuBarAdded) {
                    // A Rapidos key-down while one of its inputs is being edited is consumed here,
                    // so it does not reach the views.
                    return true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP && ((isBettingSlipAdded && bettingSlipFragment.getIsStakeHasFocus()) || (isMenuBarAdded && menuBarFragment.getHasFocus()) || (isJackpotMenuBarAdded && jackpotMenuBarFragment.getHasFocus()) || (isInstantWinMenuBarAdded && instantWinMenuBarFragment.getHasFocus()) || (isLottoMenuBarAdded && lottoMenuBarFragment.getHasFocus()) || isRapidosResultsDatePickerHasFocus || isRapidosStakeEditTextHasFocus)) {
                return super.dispatchKeyEvent(event);
            }
        } else if (TerminalSession.getInstance().loggedIn && BettingSlipFragment.s_isInPlaceBetProcess) {
            if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_DEL || event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                return super.dispatchKeyEvent(event);
            }
        } else {


            // With no open session, only the login screen receives keys. The star, pound and enter
            // keys are handled here on key-down.
            Fragment fragment = m_fragmentViewManager.findFragmentByTag("login");
            LoginFragment loginFragment = fragment instanceof LoginFragment ? (LoginFragment) fragment : null;

            if (loginFragment != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    int keyCode = event.getKeyCode();
                    if (keyCode == KeyEvent.KEYCODE_STAR) {
                        loginFragment.onStarPressed();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_POUND) {
                        loginFragment.onHashPressed();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Enter sends a login only when no login or password change is pending and
                        // the terminal is known. An unknown terminal sends the activation code
                        // instead. In both cases a conflicting installed app blocks the action and
                        // shows the uninstall dialog.
                        if (!loginFragment.getIsLoginRequestSent() && !loginFragment.getIsChangePasswordRequestSent() && loginFragment.getIsTerminalFound()) {
                            if (CommonUtils.appWithUriNotInstalled(this, "com.galnorio.sportterminal")) {
                                loginFragment.onEnterPressed();
                            } else {
                                showUninstallAppDialog();
                            }
                            return true;
                        } else if (!loginFragment.getIsTerminalFound()) {
                            if (CommonUtils.appWithUriNotInstalled(this, "com.galnorio.sportterminal")) {
                                loginFragment.onActivationCodeEnter();
                            } else {
                                showUninstallAppDialog();
                            }
                            return true;
                        }
                    }
                }
                return super.dispatchKeyEvent(event);
            }
        }

        // Every key not handled above is swallowed.
        return false;
    }

    @Override
    public void doWhenPinChangedSuccessfully() {
        String successMessage = getString(R.string.success_changing_pin);

        View currentFocusView = getCurrentFocus();
        if (currentFocusView != null) {
            View parentLayout = currentFocusView;
            Snackbar messageBar = Snackbar.make(parentLayout, successMessage, Snackbar.LENGTH_LONG);

            int green = ContextCompat.getColor(this, R.color.divider_list_events_title_layout);
            messageBar.getView().setBackgroundColor(green);

            messageBar.show();
        }
    }

    @Override
    public void doWhenPinChecked(FeatureSetup featureSetupType) {
        // Only deposit and voucher continue after a successful PIN check. Any other feature type
        // is ignored.
        switch (featureSetupType) {
            case DEPOSIT_SETUP:
                onShowDeposit(true);
                break;
            case VOUCHER_SETUP:
                onCreateVoucher(true);
                break;
        }
    }

    @Override
    public void doWhenPinFileNotExists() {
        String successMessage = getString(R.string.pin_not_found_msg);

        View currentFocusView = getCurrentFocus();
        if (currentFocusView != null) {
            View parentLayout = currentFocusView;
            Snackbar messageBar = Snackbar.make(parentLayout, successMessage, Snackbar.LENGTH_LONG);
            int green = ContextCompat.getColor(this, R.color.divider_list_events_title_layout);
            messageBar.getView().setBackgroundColor(green);
            messageBar.show();
        }

        // Without a PIN file the user is logged out even when no view could show the message.
        forceUserLogout();
    }

    @Override
    public void doWhenPinIsSetup() {
        String successMessage = getString(R.string.pin_is_setup_msg);

        View currentFocusView = getCurrentFocus();
        if (currentFocusView != null) {
            View parentLayout = currentFocusView;
            Snackbar messageBar = Snackbar.make(parentLayout, successMessage, Snackbar.LENGTH_LONG);

            int green = ContextCompat.getColor(this, R.color.divider_list_events_title_layout);
            messageBar.getView().setBackgroundColor(green);

            messageBar.show();
        }
    }

    @Override
    public void getBasicBettingSlipData(final Integer menuIndex) {
        // These views exist only when the betting slip layout is on screen, so each lookup is
        // null-checked.
        if (findViewById(R.id.event_bet_slip_number_selection) != null) {
            ((TextView) findViewById(R.id.event_bet_slip_number_selection)).setText(menuIndex.toString());
        }
        if (findViewById(R.id.event_bet_slip_total_odds) != null) {
            ((TextView) findViewById(R.id.event_bet_slip_total_odds)).setText(GSportEventsManager.getInstance().getTotalOdds());
        }
    }

    @Override
    public void instantWinPlaceBet(Integer quantity, Integer stake) {
        final InstantWinSyncManager manager = InstantWinSyncManager.instance;
        final GSportsInstantWinManager gsportsInstantWinManager = GSportsInstantWinManager.getInstance();

        final Long gameId = manager.gameId;

        if (gameId != null && gsportsInstantWinManager.getSelectedFastGame() != null) {
            FastGame fastGame = gsportsInstantWinManager.getSelectedFastGame();
            Realm realm = RealmProvider.getInstance().getRealm();
            // The selected game is read again from Realm by id, and a detached copy is stored for
            // printing. If it is no longer found or valid, the print copy is left as it was.
            final FastGame result = realm.where(FastGame.class).equalTo("id", fastGame.getId()).findFirst();
            if (result != null && result.isValid()) {
                gsportsInstantWinManager.setFastGameToPrint(realm.copyFromRealm(result));
            }

            try {
                checkPrinterAndContinue(() -> handleInstantWinPlaceBet(quantity, stake, gameId));
            } catch (TelpoException t) {
                t.printStackTrace();
                Toast.makeText(this, R.string.printer_check_error, Toast.LENGTH_SHORT).show();
                // The busy flag is cleared on a printer error so the keypad unblocks.
                GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess = false;
            }
        }
    }

    @Override
    public void jackpotPlaceBet() {
        BettingConfig bettingConfig = BettingConfig.instance;
        GSportJackpotManager gSportJackpotManager = GSportJackpotManager.getInstance();

        Game game = bettingConfig.currentGame;
        if (game == null) {
            return;
        }
        Realm realm = RealmProvider.getInstance().getCurrentRealm();
        // A detached copy is stored so the print job does not depend on the live Realm object.
        Game result = realm.copyFromRealm(game);
        gSportJackpotManager.setGameToPrint(result);

        try {
            checkPrinterAndContinue(new MainActivityCallback(this, 1));
        } catch (TelpoException t) {
            t.printStackTrace();
            Toast.makeText(this, R.string.printer_check_error, Toast.LENGTH_SHORT).show();
            // The busy flag is cleared on a printer error, as in the instant-win path.
            JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess = false;
        }
    }

    @Override
    public void loginSucceeded() {

        TerminalSession session = TerminalSession.getInstance();

        // Setting this flag switches key routing from the login screen to the product menus.
        session.loggedIn = true;

        Fragment originalStatusBarFragment = m_fragmentViewManager.findFragmentByTag("statusBar");
        StatusBarFragment statusBarFragment = (StatusBarFragment) originalStatusBarFragment;

        if (statusBarFragment != null) {
            statusBarFragment.setStatusBarView();
        }

        Fragment originalLoginFragment = m_fragmentViewManager.findFragmentByTag("login");
        LoginFragment loginFragment = (LoginFragment) originalLoginFragment;
        if (loginFragment != null) {
            // The login screen sits on the back stack and is removed once login succeeds.
            popBackStack();
        }

        Fragment originalFragment = m_fragmentViewManager.findFragmentByTag("menuBar");
        GSportsMenuBarFragment menuBarFragment = (GSportsMenuBarFragment) originalFragment;

        if (menuBarFragment != null) {
            menuBarFragment.setFragmentFocusable();
        }
        // Location services start only for devices outside that list, and only once permission is
        // ready. A denial leaves them off.
        if (!existsInDorvovanDeviceList) {
            LocationService.getInstance().initContext(this);
            if (m_locationPermissionHelper != null) {
                m_locationPermissionHelper.ensureLocationReady(new LocationPermissionHelper.LocationPermissionCallback() {
                    @Override
                    public void onLocationReady() {
                        LocationService.getInstance().initLocationServices();
                    }
                    @Override
                    public void onLocationDenied() { }
                });
            }
        }

        // One keep-alive is sent right away. The timer then repeats it every 60 s (60 * 1000 =
        // 60000 ms). The Handler is built on the thread running this method, so each timer tick is
        // posted back to it rather than run on the timer thread.
        keepAlive(true);

        final Handler handler = new Handler();
        m_keepAliveTimer = new Timer();
        TimerTask q = new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> keepAlive(false));
            }
        };
        m_keepAliveTimer.schedule(q, 60 * 1000, 60 * 1000);

        Fragment bettingSlipFragment = m_fragmentViewManager.findFragmentByTag("bettingSlip");
        BettingSlipFragment bettingSlipFragmentCasted = (BettingSlipFragment) bettingSlipFragment;

        if (bettingSlipFragmentCasted != null) {
            bettingSlipFragmentCasted.setSellTicketsPermission();
        }

        checkPrintHistory();

        // For model names starting with TPS, P or V the external printer app check is skipped.
        String check = PreferencesUtils.getString(MainActivity.this, "modelType");
        if (!check.startsWith("TPS") && !check.startsWith("P") && !check.startsWith("V")) {

            CommonUtils.checkRawBTAppInstalled(this, new CommonUtils.AppInstallCheckListener() {
                @Override
                public void doWenAppInstalled() {
                    // Nothing to do because RawBT is installed
                }

                @Override
                public void doWhenAppNotInstalled() {
                    // When the printer app is missing, all busy flags and pending reprints are
                    // cleared first, so the keypad is not left locked by a placement that cannot
                    // print.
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
                    GSportsLotto5_90Manager.getInstance().clearReprintGame();
                    CommonUtils.showInfoAlertDialog(MainActivity.this, MainActivity.this.getString(R.string.install_app_title), MainActivity.this.getString(R.string.install_app_msg), MainActivity.this.getResources().getString(R.string.btn_install), true, false, true, new CommonUtils.AlertDialogClickListener() {
                        @Override
                        public void onPositiveButtonClick() {

                            // The store link is tried first. If no app can open it, the web link
                            // is used instead.
                            try {
                                // Open store for the first link
                                MainActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=ru.a402d.rawbtprinter")));
                            } catch (ActivityNotFoundException e) {
                                // Open store for the second link
                                MainActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=ru.a402d.rawbtprinter")));
                            }
                        }

                        @Override
                        public void onNegativeButtonClick() {

                        }
                    });
                }
            });
        }

        TerminalSession.getInstance();
        // This assumes the login data holds at least one user and takes the first one.
        User user = TerminalSession.instance.users.getUsers().get(0);
        // A user with PIN security and no PIN yet is asked to set one, and deposit is the feature
        // resumed afterwards.
        if (user.hasPermission("PIN_SECURITY_ACTION") && PinManagerImpl.getInstance(getApplicationContext(), AppLogger.instance.key).noPinSetup()) {
            showPinDialog(PinConfig.PIN_SETUP, FeatureSetup.DEPOSIT_SETUP);
        }


    }

	
	
	/**
	 * Dispatches a bottom-sheet menu choice. Permission flags are computed for every choice, even
	 * those that don't open reports, so the user store must already hold a user before any menu
	 * item is chosen. A null menu does nothing.
	 */
	@Override
	public void newMenuSelected(MenuType menu)	{
		if (menu != null)	{

			TerminalSession.getInstance();
			List users = TerminalSession.instance.users.getUsers();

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
		if (TerminalSession.getInstance().transfersNotified == false
    			&& TerminalSession.getInstance().openTransferIds.isEmpty() == false
    			&& BettingSlipFragment.s_isInPlaceBetProcess == false)	{
    		TerminalSession.getInstance().transfersNotified = true;
    		GSportsApiManager.getInstance().sendGetTransfersRequest(this, (Integer) TerminalSession.getInstance().openTransferIds.iterator().next(), false, null, null);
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


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before the content view is set, so this call has to stay
        // ahead of setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        //UPDATE ANDROID SECURITY PROVIDER
        updateAndroidSecurityProvider(this);

        NetworkStateService.initInstance(this);

        BatteryStateService.initInstance(this, this);

        // On re-creation the saved flags are restored, and the fragment setup in the next block is
        // skipped because the FragmentManager restores those fragments itself.
        if (null != savedInstanceState) {
            m_isReportsVisible = savedInstanceState.getBoolean(IS_REPORT_VISIBLE);
            m_isSportsVisible = savedInstanceState.getBoolean(SPORTS_VISIBLE);
        }

        m_fragmentViewManager = getSupportFragmentManager();
        setContentView(R.layout.activity_main);

        // Only on a fresh start: add the events list, register it for event updates, reset the bet
        // slip counters and mark the sport view as visible.
        if (savedInstanceState == null) {
            SportEventsListFragment sportEventList = new SportEventsListFragment();
            onInitFragmentManager(sportEventList);

            // No logged-in user yet: show the login screen
            TerminalSession.getInstance();
            if (TerminalSession.instance.users == null) {
                initLoginFragment();
            }

            GSportEventsManager.getInstance().addSportEventsListener(sportEventList);
            if (null != findViewById(R.id.bet_slip_link_container)) {
                TextView totalBetSlipSelection = (TextView) findViewById(R.id.event_bet_slip_number_selection);
                totalBetSlipSelection.setText("0");

                TextView totalOdd = (TextView) findViewById(R.id.event_bet_slip_total_odds);
                totalOdd.setText("0");
            }
            m_isSportsVisible = true;
        }

        // The session keeps a shared listener list, so this contains check stops the same activity
        // being added twice when it is re-created.
        ArrayList<UserUpdateListener> l = TerminalSession.getInstance().listeners;
        if (!l.contains(this)) {
            l.add(this);
        }

        //DORVOVAN DEVICES DO NOT USE THE ANDROID DYNAMIC PERMISSION HELPER
        if (!existsInDorvovanDeviceList) {
            m_locationPermissionHelper = new LocationPermissionHelper(this, requestLocationPermissionLauncher);
        }

        setRealmListeners();

        View view = findViewById(R.id.main_activity_menu);
        view.setOnClickListener(this);

        // Each singleton holds one listener, and the newest activity replaces the old one. These
        // must be set again on every creation so callbacks reach the live instance.
        GSportsApiManager.getInstance().setGSportApiPlaceBetAuthorizationListener(this);
        AuthorizationManager.getInstance().setAuthorizationManagerListener(this);
        GSportsApiManager.getInstance().setGSportApiPlaceBetConnectionLostListener(this);
        NetworkStateService.getInstance().setListener(this);

        NetworkStateService.getInstance().setMainListener(this);

        GSportEventsManager.getInstance().setBettingSlipDataListener(this);

        EventSyncManager eventSyncManager = EventSyncManager.getInstance();
        eventSyncManager.logger = this;
        GSportsApiManager.getInstance().sendGetSettings(this);

        // The bet slip link is optional in some layouts, so every lookup of it is null-checked.
        if (null != findViewById(R.id.bet_slip_link_container)) {
            findViewById(R.id.bet_slip_link_container).setOnClickListener(this);
        }

        if (null != findViewById(R.id.bet_slip_link_container)) {
            findViewById(R.id.bet_slip_link_container).setVisibility(
                    m_isSportsVisible ? View.VISIBLE : View.GONE);
        }

        // The dialog is shown when the helper reports that the package is installed, because the
        // call is negated.
        if (!CommonUtils.appWithUriNotInstalled(this, "com.galnorio.sportterminal")) {
            showUninstallAppDialog();
        }

        // LOTTO_5_90 hides the status bar, the bet slip and the menu containers. This runs after
        // the visibility set above, so it overrides it.
        if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.LOTTO_5_90) {
            if (null != findViewById(R.id.status_bar_container)) {
                findViewById(R.id.status_bar_container).setVisibility(View.GONE);
            }
            if (null != findViewById(R.id.bet_slip_link_container)) {
                findViewById(R.id.bet_slip_link_container).setVisibility(View.GONE);
            }
            if (null != findViewById(R.id.betting_slip_container)) {
                findViewById(R.id.betting_slip_container).setVisibility(View.GONE);
            }
            if (null != findViewById(R.id.menu_bar_container)) {
                findViewById(R.id.menu_bar_container).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Tear down in order: receivers, sync executors, GPS, the update alarm, then the Realms, and
     * only then the super call.
     */
    @Override
    public void onDestroy() {
        BatteryStateService.getInstance().unregisterBatteryReceiver();
        NetworkStateService.getInstance().unregisterNetworkReceiver();

        EventSyncManager.getInstance();
        // Executors may never have been created or may already be stopped, so each is checked for
        // null and for shutdown before shutdownNow.
        if (null != EventSyncManager.instance.updateExecutor) {
            EventSyncManager.getInstance();
            if (!EventSyncManager.instance.updateExecutor.isShutdown()) {
                EventSyncManager.getInstance();
                EventSyncManager.instance.updateExecutor.shutdownNow();
            }
        }

        EventSyncManager.getInstance();
        if (null != EventSyncManager.instance.rescheduleExecutor) {
            EventSyncManager.getInstance();
            if (!EventSyncManager.instance.rescheduleExecutor.isShutdown()) {
                EventSyncManager.getInstance();
                EventSyncManager.instance.rescheduleExecutor.shutdownNow();
            }
        }

        LocationService.getInstance().disableGPS();

        m_waitForPrintingView = null;

        // Cancel the sport update alarm if it is scheduled
        EventSyncManager eventSyncManager = EventSyncManager.getInstance();
        // Rebuilding a PendingIntent with the same service, request code 0 and intent matches the
        // one that was scheduled, so AlarmManager.cancel can find it. From Android S on a
        // mutability flag is required, which is why FLAG_MUTABLE is passed there.
        if (eventSyncManager.alarmScheduled) {
            eventSyncManager.alarmScheduled = false;
            Intent intent = new Intent(eventSyncManager.context, AlarmUpdaterSportService.class);
            eventSyncManager.alarmIntent = intent;
            PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? PendingIntent.getService(eventSyncManager.context, 0, intent, PendingIntent.FLAG_MUTABLE)
                    : PendingIntent.getService(eventSyncManager.context, 0, intent, 0);
            ((AlarmManager) eventSyncManager.context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        }

        // Listeners are removed before each Realm is closed, and the field is cleared so a later
        // call cannot touch a closed instance.
        if (null != mSportRealm) {
            mSportRealm.removeAllChangeListeners();
            RealmProvider.closeRealm(mSportRealm);
            mSportRealm = null;
        }

        if (null != mPoolRealm) {
            mPoolRealm.removeAllChangeListeners();
            RealmProvider.closeRealm(mPoolRealm);
            mPoolRealm = null;
        }

        if (null != mLottoRealm) {
            mLottoRealm.removeAllChangeListeners();
            RealmProvider.closeRealm(mLottoRealm);
            mLottoRealm = null;
        }

        if (null != mInstantWinRealm) {
            mInstantWinRealm.removeAllChangeListeners();
            RealmProvider.closeRealm(mInstantWinRealm);
            mInstantWinRealm = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDismissPayTableFragment() {
        //Get the fragment tagged payoutTable
        PayTableFragment fragment = (PayTableFragment) m_fragmentViewManager.findFragmentByTag("payoutTable");
        if (null != fragment) {
            // Removes the pay table in its own transaction and commits it, then clears the shown
            // flag. This only happens if the fragment exists.
            FragmentTransaction fragmentTransaction = m_fragmentViewManager.beginTransaction();

            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();

            GSportsLottoTraditionnalManager.getInstance().setIsPayTableShown(false);
        }
    }

    @Override
    public void onDisplaySuccessDialog(String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setPositiveButton(getString(R.string.ok), new DialogClickListener(3));

        dialog.show();
    }

    @Override
    public void onEraseAllBettingSlipRows() {
        BettingSlipFragment bettingSlipFrag = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");

        if (null != bettingSlipFrag) {
            GSportEventsManager.getInstance().getSelectedodds().clear();

            ArrayAdapter<BettingSlipItem> bettingSlipArrayAdapter = bettingSlipFrag.getBettingSlipArrayAdapter();
            bettingSlipArrayAdapter.clear();

            GSportEventsManager.getInstance().getBettingSlipEvents().clear();
            GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().clear();

            bettingSlipFrag.clearBetbuilderWidgetEvents();

            bettingSlipFrag.updateTotalBettingSlipInfo();
        }

        SportEventOddOptionsListFragment oddListFrag = (SportEventOddOptionsListFragment) m_fragmentViewManager.findFragmentByTag("oddOptions");
        SportEventsListFragment sportEventsFrag = (SportEventsListFragment) m_fragmentViewManager.findFragmentByTag("eventsListView");

        if (null != oddListFrag) {
            oddListFrag.getSportEventOddOptionsArrayAdapter().notifyDataSetChanged();
        }

        if (null != sportEventsFrag && null != sportEventsFrag.getSportEventsArrayAdapter()) {
            sportEventsFrag.getSportEventsArrayAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onEraseBettingSlipRow(String gameCode) {
        BettingSlipFragment bettingSlipFrag = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");

        if (null != bettingSlipFrag) {
            ArrayAdapter<BettingSlipItem> bettingSlipArrayAdapter = bettingSlipFrag.getBettingSlipArrayAdapter();

            // Removal goes through the manager by event id while the loop reads the adapter by
            // index. If the manager also shrinks the adapter, the item after a removed one is
            // skipped.
            for (int i = 0; i < bettingSlipArrayAdapter.getCount(); ++i) {
                BettingSlipItem item = bettingSlipArrayAdapter.getItem(i);

                if (null != item && item.getEventGameNumber().compareTo(gameCode) == 0) {
                    GSportEventsManager.getInstance().removeBettingSlipItem(item.getEventId());
                }
            }
        }
    }

    @Override
    public void onFilterSelection() {
        SportEventsListFragment sportEventsFrag = (SportEventsListFragment) m_fragmentViewManager.findFragmentByTag("eventsListView");

        // Only acts when an event is selected. It reads the top back stack entry, so it assumes
        // the back stack is not empty while an event is selected.
        if (null != GSportEventsManager.getInstance().getSelectedEvent()) {
            int i = m_fragmentViewManager.getBackStackEntryCount() - 1;
            // Compare the name of the top BackStackEntry
            if (m_fragmentViewManager.getBackStackEntryAt(i).getName().compareTo("oddOptions") == 0) {
                //If the more odds fragment is displayed then hide it to display the list of the events
                onHideMoreOddsOptions();
            } else {
                unselectEvent(sportEventsFrag);
            }
        }
    }

    @Override
    public void onHideMoreOddsOptions() {
        // Only acts while the more-odds fragment is flagged as shown. A missing events list is
        // replaced by a new one, but that new fragment is never attached.
        if (GSportEventsManager.getInstance().getIsOddMoreOptionsFragmentDisplayed()) {
            SportEventsListFragment sportEventsFrag = (SportEventsListFragment) m_fragmentViewManager.findFragmentByTag("eventsListView");
            SportEventOddOptionsListFragment sportEventOddOpsFrag = (SportEventOddOptionsListFragment) m_fragmentViewManager.findFragmentByTag("oddOptions");

            if (null == sportEventsFrag) {
                sportEventsFrag = new SportEventsListFragment();
            }

            if (null != sportEventOddOpsFrag) {
                FragmentTransaction fragmentTransaction = m_fragmentViewManager.beginTransaction();

                fragmentTransaction.remove(sportEventOddOpsFrag);
                fragmentTransaction.commit();
            }

            // This pops the back stack so the events list is shown again under the removed odds
            // fragment.
            m_fragmentViewManager.executePendingTransactions();
            GSportEventsManager.getInstance().setIsOddMoreOptionsFragmentDisplayed(false);

            GSportsMenuBarFragment menuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");

            if (null != menuBarFragment) {
                menuBarFragment.showMenuBarFilters();
            }

            if (null != sportEventOddOpsFrag) {
                GSportEventsManager.getInstance().removeSportEventsListener(sportEventOddOpsFrag);
            }

            // A selected event that was flagged for removal while its odds were open is removed
            // now. The selected odd's index is adjusted from the event's position in the list
            // before the item is dropped.
            if (GSportEventsManager.getInstance().getIsSelectedEventToRemove()) {
                SportEventItem removedEvent = GSportEventsManager.getInstance().getSelectedEvent();

                GSportEventsManager.getInstance().updateSelectedOddWhenEventRemoved(
                        sportEventsFrag.getSportEventsArrayAdapter().getPosition(removedEvent));

                // The selection is only cleared when the event has moved up and is still the
                // selected one.
                if (GSportEventsManager.getInstance().getIsEventSelectedMovedUp() &&
                        removedEvent.getEventId() == GSportEventsManager.getInstance().getSelectedEvent().getEventId()) {
                    GSportEventsManager.getInstance().setSelectedEvent(null);
                    GSportEventsManager.getInstance().setIsEventSelectedMovedUp(false);
                }

                sportEventsFrag.getSportEventsArrayAdapter().removeItem(removedEvent);

                GSportEventsManager.getInstance().setIsSelectedEventToRemove(false);
                sportEventsFrag.getSportEventsArrayAdapter().notifyDataSetChanged();
            } else if (null != GSportEventsManager.getInstance().getSelectedEvent()) {
                unselectEvent(sportEventsFrag);
            }
        }
    }

    @Override
    public void onInternetAvailable() {
        // A non-null canceled timeout GUID means a place-bet request may have been lost. When the
        // connection returns, the last order is fetched to settle it.
        if (null != GSportEventsManager.getInstance().getTimeoutGuidCanceled()) {
            GSportsApiManager.getInstance().sendGetLastOrderRequest(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        GSportsMenuBarFragment gSportsMenuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
        JackpotMenuBarFragment jackpotMenuBarFragment = (JackpotMenuBarFragment) m_fragmentViewManager.findFragmentByTag("jackpotMenuBar");
        InstantWinMenuBarFragment instantWinMenuBarFragment = (InstantWinMenuBarFragment) m_fragmentViewManager.findFragmentByTag("instantWinMenuBar");
        LottoMenuBarFragment lottoMenuBarFragment = (LottoMenuBarFragment) m_fragmentViewManager.findFragmentByTag("lottoMenuBar");

        if (gSportsMenuBarFragment.getHasFocus()) {
            if (keyCode == KeyEvent.KEYCODE_7 ||
                    keyCode == KeyEvent.KEYCODE_8 ||
                    keyCode == KeyEvent.KEYCODE_9) {
                String gnum = gSportsMenuBarFragment.getSearchBarText();
                if (!gnum.startsWith("*#")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // startTracking plus returning true is what lets the system deliver
                        // onKeyLongPress for this key.
                        event.startTracking();
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } else {

            if (null != jackpotMenuBarFragment && jackpotMenuBarFragment.getHasFocus()) {
                if (keyCode == KeyEvent.KEYCODE_7 ||
                        keyCode == KeyEvent.KEYCODE_8 ||
                        keyCode == KeyEvent.KEYCODE_9) {
                    String gnum = jackpotMenuBarFragment.getSearchBarText();
                    if (!gnum.startsWith("*#")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            event.startTracking();
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } else {
                if (null != instantWinMenuBarFragment && instantWinMenuBarFragment.getHasFocus()) {
                    if (keyCode == KeyEvent.KEYCODE_7 ||
                            keyCode == KeyEvent.KEYCODE_8 ||
                            keyCode == KeyEvent.KEYCODE_9) {
                        String gnum = instantWinMenuBarFragment.getSearchBarText();
                        if (!gnum.startsWith("*#")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                event.startTracking();
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }
                } else {
                    if (null != lottoMenuBarFragment && lottoMenuBarFragment.getHasFocus()) {
                        if (keyCode == KeyEvent.KEYCODE_7 ||
                                keyCode == KeyEvent.KEYCODE_8 ||
                                keyCode == KeyEvent.KEYCODE_9) {
                            String gnum = lottoMenuBarFragment.getSearchBarText();
                            if (!gnum.startsWith("*#")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    event.startTracking();
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        GSportsMenuBarFragment gSportsMenuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
        JackpotMenuBarFragment jackpotMenuBarFragment = (JackpotMenuBarFragment) m_fragmentViewManager.findFragmentByTag("jackpotMenuBar");
        LottoMenuBarFragment lottoMenuBarFragment = (LottoMenuBarFragment) m_fragmentViewManager.findFragmentByTag("lottoMenuBar");
        if (gSportsMenuBarFragment.getHasFocus() ||
                (null != jackpotMenuBarFragment && jackpotMenuBarFragment.getHasFocus()) ||
                (null != lottoMenuBarFragment && lottoMenuBarFragment.getHasFocus())) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_7 ||
                    event.getKeyCode() == KeyEvent.KEYCODE_8 ||
                    event.getKeyCode() == KeyEvent.KEYCODE_9) {
                if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.SPORTS) {
                    String gnum = gSportsMenuBarFragment.getSearchBarText();

                    if (!gnum.startsWith("*#")) {
                        gSportsMenuBarFragment.setLongPressKey(keyCode);
                        return true;
                    }

                } else {
                    if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.JACKPOT) {
                        String gnum = jackpotMenuBarFragment.getSearchBarText();
                        if (!gnum.startsWith("*#")) {
                            jackpotMenuBarFragment.setLongPressKey(keyCode);
                            return true;
                        }
                    } else {
                        if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.LOTTO) {
                            String gnum = lottoMenuBarFragment.getSearchBarText();
                            if (!gnum.startsWith("*#")) {
                                lottoMenuBarFragment.setLongPressKey(keyCode);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return super.onKeyLongPress(keyCode, event);
    }


    // Routes hardware key presses to the menu bar or input that currently has focus and handles the keyboard shortcuts.
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Key-ups that end a long press the framework already cancelled are skipped, so a long
        // press never also counts as a short press. While any product is placing a bet, every
        // shortcut below is blocked. The only thing still possible is cancelling a pending sport
        // authorization in the else-if at the end.
        if((event.getFlags() & KeyEvent.FLAG_CANCELED_LONG_PRESS) == 0 &&
           !BettingSlipFragment.s_isInPlaceBetProcess         &&
           !JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess  &&
           !GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess &&
           !GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess      &&
           !GSportsLotto5_90Manager.s_isInLotto5_90PlaceProcess){

            // Only menuBar and bettingSlip are dereferenced without a null check below. The other
            // menu bars are tested for null before use.
            GSportsMenuBarFragment menuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
            JackpotMenuBarFragment jackpotMenuBarFragment = (JackpotMenuBarFragment) m_fragmentViewManager.findFragmentByTag("jackpotMenuBar");
            InstantWinMenuBarFragment instantWinMenuBarFragment = (InstantWinMenuBarFragment) m_fragmentViewManager.findFragmentByTag("instantWinMenuBar");
            LottoMenuBarFragment lottoMenuBarFragment = (LottoMenuBarFragment) m_fragmentViewManager.findFragmentByTag("lottoMenuBar");
            BettingSlipFragment bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
            SportEventsListFragment eventsListFragment = (SportEventsListFragment) m_fragmentViewManager.findFragmentByTag("eventsListView");

            // The label is a single character. Keys without a printable label do not match the
            // "[0-9]" or "[0-9.]" tests, so they never reach the search bar as digits.
            String displayLabelKey = String.valueOf(event.getDisplayLabel());

            //Check if menuBarFragment has focus
            if (menuBarFragment.getHasFocus() ) {
                if(!m_isReportsVisible) {
                    //Top menu handle long press gestionent
                    //When long press if the key is the same with the last press, return
                    //else add the first key pressed and write key
                    if ((keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9) && !menuBarFragment.getSearchBarText().startsWith("*#")) {
                        // Before KitKat a long press is emulated from timing. A repeat of the same
                        // key arriving 400 to 450 ms after the previous press counts as a long
                        // press. Any other gap writes the digit again. Example: presses of 7 at
                        // t=1000 and t=1420 give passed=420, which is a long press. A press at
                        // t=1500 gives 80, which writes "7".
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                            long now = System.currentTimeMillis();
                            long passed = now - m_lastTimePress;
                            m_lastTimePress = now;
                            // The first press of a different key only records the key and writes
                            // its label. It can never be a long press, even if the timing falls in
                            // the window.
                            if (m_keyCode != keyCode) {
                                m_keyCode = keyCode;
                                menuBarFragment.setSearchBarText(displayLabelKey);
                                return true;
                            } else {
                                if (passed >= 400 && passed <= 450) {
                                    menuBarFragment.setLongPressJellyBean(event, m_keyCode);
                                    // Resetting to 0 makes the next gap very large, so three quick
                                    // presses do not give two long presses.
                                    m_lastTimePress = 0;
                                } else {
                                    m_keyCode = keyCode;
                                    menuBarFragment.setSearchBarText(displayLabelKey);
                                }
                                return true;
                            }
                        } else {//Above Jelly Bean
                            // From KitKat on, long presses are filtered by
                            // FLAG_CANCELED_LONG_PRESS at the top, so only the digit is written
                            // here.
                            menuBarFragment.setSearchBarText(displayLabelKey);
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_POUND && menuBarFragment.getIsSearchBarEmpty()) {
                        if (!GSportEventsManager.getInstance().getBettingSlipEvents().isEmpty() ||
                                !GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().isEmpty()) {
                            menuBarFragment.setHasFocus(false);
                            bettingSlipFragment.setIsStakeHasFocus(true);
                            bettingSlipFragment.initStakeAmount();
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_STAR) {//Star key press
                        // The sport filter handling of the star key takes priority. "*#" and "**"
                        // are only checked when onPressStarKey did not consume it.
                        if (menuBarFragment.onPressStarKey()) {//If sports events filters
                            menuBarFragment.initSearchBar();
                            return true;
                        } else if (menuBarFragment.getSearchBarText().compareTo("*#") == 0) {//Open menu
                            onShowMenu(new MenuBottomSheetDialogFragment());
                            menuBarFragment.initSearchBar();
                            return true;
                        } else if (menuBarFragment.getSearchBarText().compareTo("**") == 0) {//Return to **
                            menuBarFragment.initSearchBar();
                            return true;
                        }
                    } //All filter
                    else if (keyCode == KeyEvent.KEYCODE_0 && menuBarFragment.getSearchBarText() != null && menuBarFragment.getSearchBarText().compareTo("**") == 0) {
                        menuBarFragment.onAllFilterClick();
                        menuBarFragment.initSearchBar();
                        onFilterSelection();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_1 && menuBarFragment.getSearchBarText() != null && menuBarFragment.getSearchBarText().compareTo("**") == 0) {//Live filter
                        menuBarFragment.onLiveFilterClick();
                        menuBarFragment.initSearchBar();
                        onFilterSelection();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_2 && menuBarFragment.getSearchBarText() != null && menuBarFragment.getSearchBarText().compareTo("**") == 0) {//Pre match filter
                        menuBarFragment.onPrematchFilterClick();
                        menuBarFragment.initSearchBar();
                        onFilterSelection();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                        // Delete on an empty bar steps back from the selected event. Which step is
                        // taken depends on the top back-stack entry, so that entry must be named
                        // "eventsListView" or "oddOptions". This line assumes at least one
                        // back-stack entry exists. Delete always removes a search character as
                        // well.
                        if (menuBarFragment.getIsSearchBarEmpty() && GSportEventsManager.getInstance().getSelectedEvent() != null) {
                            String tag = m_fragmentViewManager.getBackStackEntryAt(m_fragmentViewManager.getBackStackEntryCount() - 1).getName();
                            if (tag.compareTo("eventsListView") == 0) {
                                unselectEvent(eventsListFragment);
                            } else if (tag.compareTo("oddOptions") == 0) {
                                onHideMoreOddsOptions();
                            }
                        }
                        menuBarFragment.removeSearchBarText();
                        return true;
                    } else if (menuBarFragment.getSearchBarText().startsWith("*#")  && menuBarFragment.getSearchBarText().length() == 3 && displayLabelKey.matches("[0-9]") && menuBarFragment.getSearchBarText().substring(2).matches("[0-9]")) {
                        String selectionValue = menuBarFragment.getSearchBarText().substring(2) + displayLabelKey;
                        activeMenuShortcuts(selectionValue);
                        menuBarFragment.initSearchBar();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Enter on the search text comes first. Only when onPressEnterKey declines
                        // does Enter move to the stake or open more odds.
                        if (menuBarFragment.onPressEnterKey()) {
                            menuBarFragment.initSearchBar();
                            return true;
                        }
                        else {
                            String tag = m_fragmentViewManager.getBackStackEntryAt(m_fragmentViewManager.getBackStackEntryCount() - 1).getName();
                            // Enter jumps to the stake only from the event list with no event
                            // selected, or from odd options with an event selected, and only when
                            // the slip has selections.
                            if (tag != null && menuBarFragment.getIsSearchBarEmpty()
                                    && (!GSportEventsManager.getInstance().getBettingSlipEvents().isEmpty() ||
                                            !GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().isEmpty())
                                    && ((GSportEventsManager.getInstance().getSelectedEvent() == null && tag.compareTo("eventsListView") == 0) ||
                                        (GSportEventsManager.getInstance().getSelectedEvent() != null && tag.compareTo("oddOptions") == 0))) {
                                bettingSlipFragment.initStakeAmount();
                                menuBarFragment.setHasFocus(false);
                                bettingSlipFragment.setIsStakeHasFocus(true);
                                return true;
                            }
                            else if (menuBarFragment.getIsSearchBarEmpty() && GSportEventsManager.getInstance().getSelectedEvent() != null) {
                                // The Realm instance is closed in finally, so the Event objects
                                // read here must be used before this block ends.
                                Realm realm = RealmProvider.getInstance().getRealm();
                                try {
                                    Event eventItem = realm.where(Event.class).equalTo("id", GSportEventsManager.getInstance().getSelectedEvent().getEventId()).findFirst();
                                    // More odds open only for a selected event still in the
                                    // database that has a btCount above 0. The method returns true
                                    // even when nothing opens.
                                    if (tag != null && tag.compareTo("eventsListView") == 0 && eventItem != null && eventItem.getbtCount() > 0) {
                                        Event item = realm.where(Event.class).equalTo("id", GSportEventsManager.getInstance().getSelectedEvent().getEventId()).findFirst();
                                        onShowMoreOddsOptions(item);
                                    }
                                } finally {
                                    RealmProvider.closeRealm(realm);
                                }
                                return true;
                            }
                        }
                    }
                    //use for search bar
                    if (displayLabelKey.matches("[0-9]") || keyCode == KeyEvent.KEYCODE_POUND || keyCode == KeyEvent.KEYCODE_STAR || keyCode == KeyEvent.KEYCODE_PERIOD) {
                        menuBarFragment.setSearchBarText(displayLabelKey);
                        return true;
                    }

                } else {
                    // A null result means the reports view did not handle the key, so it falls
                    // through to the framework.
                    Boolean enterShortcutPreparationWhenTicketAlreadyPaid = enterShortcutWhenReportsVisible(displayLabelKey, event);
                    if(enterShortcutPreparationWhenTicketAlreadyPaid != null){
                        return enterShortcutPreparationWhenTicketAlreadyPaid;
                    }
                }
            }
            //Check if bettingSlipFragment StakeAmount has focus
            else if(bettingSlipFragment.getIsStakeHasFocus()) {
                // Pound returns to the menu bar unless "*#" is being typed or an approved
                // authorization is being placed. Once approved, the stake only accepts Enter and
                // Delete.
                if (keyCode == KeyEvent.KEYCODE_POUND && menuBarFragment.getSearchBarText().compareTo("*#") != 0 && !BettingSlipFragment.s_isInPlaceBetAfterAuthorizationApproved) {
                    bettingSlipFragment.setIsStakeHasFocus(false);
                    menuBarFragment.setHasFocus(true);
                    menuBarFragment.initSearchBar();
                    return true;
                }
                else if (keyCode == KeyEvent.KEYCODE_STAR && !BettingSlipFragment.s_isInPlaceBetAfterAuthorizationApproved) {
                    // "*#*" opens the menu. In every case the star then starts a fresh sequence in
                    // the menu bar, and focus moves back there.
                    if (menuBarFragment.getSearchBarText().compareTo("*#*") == 0) {
                        onShowMenu(new MenuBottomSheetDialogFragment());
                        menuBarFragment.initSearchBar();
                    }

                    if (!menuBarFragment.getIsSearchBarEmpty()) {
                        menuBarFragment.initSearchBar();
                    }
                    menuBarFragment.setSearchBarText(displayLabelKey);
                    bettingSlipFragment.setIsStakeHasFocus(false);
                    menuBarFragment.setHasFocus(true);
                    return true;
                }
                else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter places the bet even while an approved authorization is active.
                    bettingSlipFragment.onPlaceBetClick();
                    return true;
                }
                else if (displayLabelKey.matches("[0-9.]")&& !BettingSlipFragment.s_isInPlaceBetAfterAuthorizationApproved) {
                    bettingSlipFragment.setStakeText(displayLabelKey);
                    return true;
                }
                else if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // Delete during an approved authorization cancels it instead of editing the
                    // stake.
                    if(BettingSlipFragment.s_isInPlaceBetAfterAuthorizationApproved){
                        bettingSlipFragment.removeAuthorizationApprovedDesign();
                        bettingSlipFragment.cancelAuthorizationApproved(true);
                        showExpiredOrCanceledAuthorization();
                    } else if (GSportEventsManager.getInstance().getNextBonusOrder() != null &&
                            (bettingSlipFragment.getStakeAmount() == null || bettingSlipFragment.getStakeAmount().isEmpty() || bettingSlipFragment.getStakeAmount().compareTo("0") == 0)) {
                        bettingSlipFragment.cleanNextBetBonus();
                    } else {
                        bettingSlipFragment.removeStakeText();
                    }
                    return true;
                }
            }
            //Check if jackpotMenuBarFragment has focus
            else if(jackpotMenuBarFragment != null && jackpotMenuBarFragment.getHasFocus() ) {
                        if(!m_isReportsVisible){
                            //Top menu handle long press gestionent
                            //When long press if the key is the same with the last press, return
                            //else add the first key pressed and write key
                            if((keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9)  && !jackpotMenuBarFragment.getSearchBarText().startsWith("*#")){
                                // This is the same pre-KitKat long-press emulation as in the sport
                                // menu bar, with the same shared fields and 400 to 450 ms window.
                                if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT){
                                    long now = System.currentTimeMillis();
                                    long passed = now - m_lastTimePress;
                                    m_lastTimePress = now;
                                    if(m_keyCode != keyCode){
                                        m_keyCode = keyCode;
                                        jackpotMenuBarFragment.setSearchBarText(displayLabelKey);
                                        return true;
                                    }
                                    else{
                                        if (passed >= 400 && passed <= 450) {
                                            jackpotMenuBarFragment.setLongPressJellyBean(event, m_keyCode);
                                            m_lastTimePress = 0;
                                        } else {
                                                m_keyCode = keyCode;
                                            jackpotMenuBarFragment.setSearchBarText(displayLabelKey);
                                        }
                                        return true;
                                    }
                                }
                                else{//Above Jelly Bean
                                    jackpotMenuBarFragment.setSearchBarText(displayLabelKey);
                                    return true;
                                }
                            }

                            else if (keyCode == KeyEvent.KEYCODE_STAR) {//Star key press
                                if (jackpotMenuBarFragment.getSearchBarText().compareTo("*#") == 0) {//Open menu
                                    onShowMenu(new MenuBottomSheetDialogFragment());
                                    jackpotMenuBarFragment.initSearchBar();
                                    return true;
                                } else if (jackpotMenuBarFragment.getSearchBarText().compareTo("**") == 0) {//Return to **
                                    jackpotMenuBarFragment.initSearchBar();
                                    return true;
                                }
                                //Random selection of bet options
                                else if (jackpotMenuBarFragment.getSearchBarText().compareTo("*1") == 0 && GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools && BettingConfig.instance.currentGame != null) {
                                    GSportJackpotManager.getInstance().updateJackpotBettingSlip(null, null);
                                    GSportJackpotManager.getInstance().selectOddsRandomally();
                                    jackpotMenuBarFragment.initSearchBar();
                                    return true;
                                } else if (jackpotMenuBarFragment.getSearchBarText().compareTo("*2") == 0 && GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools && BettingConfig.instance.currentGame != null) {
                                    GSportJackpotManager.getInstance().updateJackpotBettingSlip(null, null);
                                    GSportJackpotManager.getInstance().selectOddsByFavorite();
                                    jackpotMenuBarFragment.initSearchBar();
                                    return true;
                                } else if (jackpotMenuBarFragment.getSearchBarText().compareTo("*9") == 0 && GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools && BettingConfig.instance.currentGame != null) {
                                    GSportJackpotManager.getInstance().clearSelectedJackpotOdds();
                                    GSportJackpotManager.getInstance().updateJackpotBettingSlip(null, null);
                                    jackpotMenuBarFragment.initSearchBar();
                                    return true;
                                }
                            }
                            else if(keyCode == KeyEvent.KEYCODE_1 &&
                                    jackpotMenuBarFragment.getSearchBarText() != null && jackpotMenuBarFragment.getSearchBarText().compareTo("**") == 0 &&
                                    !GSportJackpotManager.getInstance().getIsInRequestProcess()){
                                // With no pool loaded, only the view type is stored. With one
                                // loaded, the fragment is rebuilt. Results also clear the selected
                                // odds.
                                if (BettingConfig.instance.currentGame == null) {
                                    GSportJackpotManager.getInstance().setJackpotViewType(GSportJackpotManager.EJackpotViewType.pools);
                                }
                                else {
                                    onShowPoolsFragment(GSportJackpotManager.EJackpotViewType.pools);
                                }
                                jackpotMenuBarFragment.onPoolsButtonSelection();
                                jackpotMenuBarFragment.initSearchBar();
                                return true;
                            }
                            else if(keyCode == KeyEvent.KEYCODE_2 &&
                                    jackpotMenuBarFragment.getSearchBarText() != null && jackpotMenuBarFragment.getSearchBarText().compareTo("**") == 0 &&
                                    !GSportJackpotManager.getInstance().getIsInRequestProcess()){
                                if (BettingConfig.instance.currentGame == null) {
                                    GSportJackpotManager.getInstance().setJackpotViewType(GSportJackpotManager.EJackpotViewType.results);
                                }
                                else {
                                    onShowPoolsFragment(GSportJackpotManager.EJackpotViewType.results);
                                    GSportJackpotManager.getInstance().clearSelectedJackpotOdds();
                                }
                                jackpotMenuBarFragment.onResultsButtonSelection();
                                jackpotMenuBarFragment.initSearchBar();
                                return true;
                            }
                            else if (keyCode == KeyEvent.KEYCODE_DEL) {
                                // Delete on an empty bar steps back from the selected detail item,
                                // or to the pool list if none is selected. It always removes a
                                // search character.
                                if (jackpotMenuBarFragment.getIsSearchBarEmpty() && BettingConfig.instance.currentGame != null) {
                                    if(GSportJackpotManager.getInstance().getSelectedJackpotDetailItem() == null) {
                                        onShowPoolsFragment(GSportJackpotManager.getInstance().getJackpotViewType());
                                    }
                                    else{
                                        JackpotDetailListFragment jackpotListFragment = (JackpotDetailListFragment) m_fragmentViewManager.findFragmentByTag("jackpotDetailList");
                                        if(jackpotListFragment != null) {
                                            jackpotListFragment.onDeselectJackpotDetailItem();
                                        }
                                    }
                                }
                                jackpotMenuBarFragment.removeSearchBarText();
                                return true;
                            }
                            else if(keyCode == KeyEvent.KEYCODE_ENTER &&
                                    GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools &&
                                    jackpotMenuBarFragment.getIsSearchBarEmpty() && BettingConfig.instance.currentGame != null) {

                                JackpotBettingSlipFragment betttingSlipFragment = (JackpotBettingSlipFragment) m_fragmentViewManager.findFragmentByTag("jackpotBettingSlip");


                                if (GSportJackpotManager.getInstance().getSelectedJackpotDetailItem() == null) {
                                    if (betttingSlipFragment != null) {
                                        betttingSlipFragment.showPlaceBetJackpot();
                                    }
                                } else {
                                    JackpotDetailListFragment jackpotListFragment = (JackpotDetailListFragment) m_fragmentViewManager.findFragmentByTag("jackpotDetailList");
                                    JackpotDetailItem jackpotItem = GSportJackpotManager.getInstance().getSelectedJackpotDetailItem();

                                    // showOrder is used as an adapter index. When it equals the
                                    // item count the selected event is the last. Otherwise the
                                    // item at index showOrder is the one after the selected event,
                                    // as long as show orders start at 1 and follow adapter order.
                                    int showOrder = BettingConfig.instance.currentGame.getEvents().where().equalTo("id", jackpotItem.getPoolEventId()).findFirst().getShowOrder();

                                    if(showOrder == jackpotListFragment.getJackpotDetailArrayAdapter().getCount()){
                                        if (betttingSlipFragment != null) {
                                            betttingSlipFragment.showPlaceBetJackpot();
                                        }
                                    }
                                    else{
                                        jackpotListFragment.onDeselectJackpotDetailItem();
                                        jackpotListFragment.selectListItemByShortcut(jackpotListFragment.getJackpotDetailArrayAdapter().getItem(showOrder));
                                    }
                                }
                                return true;
                            }
                            else if(keyCode == KeyEvent.KEYCODE_ENTER && !jackpotMenuBarFragment.getIsSearchBarEmpty()){
                                //0000000000000543458 in the barcode for Jackpo**
                                String barCodeValue = jackpotMenuBarFragment.getSearchBarText();

                                // Leading zeros are stripped before the length tests. group(1)
                                // keeps the digits after them and group(0) keeps the whole run.
                                // The greedy 0+ backtracks so group(1) is never empty. For
                                // example, "000" gives "0".
                                Pattern pattern =  Pattern.compile("0+(\\d+)");
                                Matcher matcher = pattern.matcher(barCodeValue);
                                boolean matchFound = false;
                                // Worked example: "0000000000000543458" (19 chars) gives
                                // group(1)="543458", which is 6 long, and group(0) is 19 long.
                                // Because group(0) is 16 or more, it goes to prepaid with the full
                                // zero-padded text. "0000543458" has a group(0) of 10, so the
                                // stripped "543458" goes to barcode validation.
                                if(barCodeValue.startsWith("0") && matcher.find()){
                                    barCodeValue = matcher.group(1);
                                    matchFound = true;
                                }

                                //Validate the barcode or prepaid card number before selecting the sport product. Otherwise, proceed with selecting the jackpot/draw.

                                if(barCodeValue.length() > 5 && matchFound && matcher.group(0).length() < 16){
                                    onValidateBarcodeSelection(barCodeValue);
                                    jackpotMenuBarFragment.initSearchBar();
                                    return true;
                                }
                                else if(barCodeValue.length() > 5 && !matchFound && barCodeValue.length() < 16){
                                    onValidateBarcodeSelection(barCodeValue);
                                    jackpotMenuBarFragment.initSearchBar();
                                    return true;
                                }
                                else if(matchFound && matcher.group(0).length() >= 16){
                                    // Prepaid numbers are validated with their leading zeros kept.
                                    // Barcodes get the stripped value.
                                    onValidatePrepaidSelection(matcher.group(0));
                                    jackpotMenuBarFragment.initSearchBar();
                                    return true;
                                }
                                else if(!matchFound && barCodeValue.length() >= 16){
                                    onValidatePrepaidSelection(barCodeValue);
                                    jackpotMenuBarFragment.initSearchBar();
                                    return true;
                                }
                                else {//Valid the barCode depend of the next value
                                        // With no pool loaded, the typed number selects a pool
                                        // game. With pools shown, it selects a detail item when
                                        // none is selected, and an odd otherwise.
                                        if(BettingConfig.instance.currentGame == null) {
                                            if (selectPoolGame(barCodeValue)) {
                                                jackpotMenuBarFragment.initSearchBar();
                                                return true;
                                            }
                                        }
                                        else if(BettingConfig.instance.currentGame != null && GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools){
                                            if(GSportJackpotManager.getInstance().getSelectedJackpotDetailItem() == null){
                                                if(isSelectJackpotDetailItem(barCodeValue)){
                                                    jackpotMenuBarFragment.initSearchBar();
                                                    return true;
                                                }
                                            }
                                            else{
                                                // Odd selection gets the raw search text, not the
                                                // zero-stripped value.
                                                if(isSelectJackpotDetailOdd(jackpotMenuBarFragment.getSearchBarText())){
                                                    jackpotMenuBarFragment.initSearchBar();
                                                    return true;
                                                }
                                            }
                                        }
                                    }
                                }
                            else if(jackpotMenuBarFragment.getSearchBarText().startsWith("*#")  && jackpotMenuBarFragment.getSearchBarText().length() == 3 && displayLabelKey.matches("[0-9]") && jackpotMenuBarFragment.getSearchBarText().substring(2).matches("[0-9]")){
                                String selectionValue = jackpotMenuBarFragment.getSearchBarText().substring(2) + displayLabelKey;
                                activeMenuShortcuts(selectionValue);
                                jackpotMenuBarFragment.initSearchBar();
                                return true;
                            }

                        //use for search bar
                        if (displayLabelKey.matches("[0-9]") || keyCode == KeyEvent.KEYCODE_POUND || keyCode == KeyEvent.KEYCODE_STAR || keyCode == KeyEvent.KEYCODE_PERIOD) {
                            jackpotMenuBarFragment.setSearchBarText(displayLabelKey);
                                return true;
                            }
                        }
                    else {
                        Boolean enterShortcutPreparationWhenTicketAlreadyPaid = enterShortcutWhenReportsVisible(displayLabelKey, event);
                        if (enterShortcutPreparationWhenTicketAlreadyPaid != null) {
                            return enterShortcutPreparationWhenTicketAlreadyPaid;
                        }
                    }
            }
            //Check if instantWinMenuBarFragment has focus
            else if(instantWinMenuBarFragment != null && instantWinMenuBarFragment.getHasFocus() ) {
                        if (!m_isReportsVisible) {
                            //Top menu handle long press gestionent
                            //When long press if the key is the same with the last press, return
                            //else add the first key pressed and write key
                            if ((keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9) && !instantWinMenuBarFragment.getSearchBarText().startsWith("*#")) {
                                // This is the same pre-KitKat long-press emulation, sharing
                                // m_keyCode and m_lastTimePress with the other menu bars.
                                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                                    long now = System.currentTimeMillis();
                                    long passed = now - m_lastTimePress;
                                    m_lastTimePress = now;
                                    if (m_keyCode != keyCode) {
                                        m_keyCode = keyCode;
                                        instantWinMenuBarFragment.setSearchBarText(displayLabelKey);
                                        return true;
                                    } else {
                                        if (passed >= 400 && passed <= 450) {
                                            instantWinMenuBarFragment.setLongPressJellyBean(event, m_keyCode);
                                            m_lastTimePress = 0;
                                        } else {
                                            m_keyCode = keyCode;
                                            instantWinMenuBarFragment.setSearchBarText(displayLabelKey);
                                        }
                                        return true;
                                    }
                                } else {//Above Jelly Bean
                                    instantWinMenuBarFragment.setSearchBarText(displayLabelKey);
                                    return true;
                                }
                            }
                            //Use for the menu
                            else if (keyCode == KeyEvent.KEYCODE_STAR) {//Star key press
                                if (instantWinMenuBarFragment.getSearchBarText().compareTo("*#") == 0) {//Open menu
                                    onShowMenu(new MenuBottomSheetDialogFragment());
                                    instantWinMenuBarFragment.initSearchBar();
                                    return true;
                                } else if (instantWinMenuBarFragment.getSearchBarText().compareTo("**") == 0) {//Return to **
                                    instantWinMenuBarFragment.initSearchBar();
                                    return true;
                                }
                            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                                instantWinMenuBarFragment.removeSearchBarText();
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_ENTER) { //Scane barCode
                                //000000000000000545752
                                if (!instantWinMenuBarFragment.getIsSearchBarEmpty()) {
                                    String barCodeValue = instantWinMenuBarFragment.getSearchBarText();

                                    // The split between barcode, prepaid and game number is the
                                    // same as in jackpot: fewer than 16 characters and more than 5
                                    // significant digits means barcode, and 16 or more means
                                    // prepaid.
                                    Pattern pattern = Pattern.compile("0+(\\d+)");
                                    Matcher matcher = pattern.matcher(barCodeValue);
                                    boolean matchFound = false;
                                    if (barCodeValue.startsWith("0") && matcher.find()) {
                                        barCodeValue = matcher.group(1);
                                        matchFound = true;
                                    }

                                    //Validate the barcode or prepaid card number before selecting the sport product. Otherwise, proceed with selecting the jackpot/draw.

                                    if (barCodeValue.length() > 5 && matchFound && matcher.group(0).length() < 16) {
                                        onValidateBarcodeSelection(barCodeValue);
                                        instantWinMenuBarFragment.initSearchBar();
                                        return true;
                                    } else if (barCodeValue.length() > 5 && !matchFound && barCodeValue.length() < 16) {
                                        onValidateBarcodeSelection(barCodeValue);
                                        instantWinMenuBarFragment.initSearchBar();
                                        return true;
                                    } else if (matchFound && matcher.group(0).length() >= 16) {
                                        onValidatePrepaidSelection(matcher.group(0));
                                        instantWinMenuBarFragment.initSearchBar();
                                        return true;
                                    } else if (!matchFound && barCodeValue.length() >= 16) {
                                        onValidatePrepaidSelection(barCodeValue);
                                        instantWinMenuBarFragment.initSearchBar();
                                        return true;
                                    } else {//Valid the barCode depend of the next value
                                        // A short number selects a game only while none is active.
                                        // Otherwise Enter returns to the framework.
                                        if (InstantWinSyncManager.getInstance().getGameId() == null) {
                                            if (selectInstantWinGame(barCodeValue)) {
                                                instantWinMenuBarFragment.initSearchBar();
                                                return true;
                                            }
                                        }
                                    }
                                }
                            } else if (instantWinMenuBarFragment.getSearchBarText().startsWith("*#") && instantWinMenuBarFragment.getSearchBarText().length() == 3 && displayLabelKey.matches("[0-9]") && instantWinMenuBarFragment.getSearchBarText().substring(2).matches("[0-9]")) {
                                String selectionValue = instantWinMenuBarFragment.getSearchBarText().substring(2) + displayLabelKey;
                                activeMenuShortcuts(selectionValue);
                                instantWinMenuBarFragment.initSearchBar();
                                return true;
                            }

                            //use for search bar
                            if (displayLabelKey.matches("[0-9]") || keyCode == KeyEvent.KEYCODE_POUND || keyCode == KeyEvent.KEYCODE_STAR || keyCode == KeyEvent.KEYCODE_PERIOD) {
                                instantWinMenuBarFragment.setSearchBarText(displayLabelKey);
                                return true;
                            }
                        } else {
                            Boolean enterShortcutPreparationWhenTicketAlreadyPaid = enterShortcutWhenReportsVisible(displayLabelKey, event);
                            if (enterShortcutPreparationWhenTicketAlreadyPaid != null) {
                                return enterShortcutPreparationWhenTicketAlreadyPaid;
                            }
                        }
            }
            //Check if lottoMenuBarFragment has focus
            else if(lottoMenuBarFragment != null && lottoMenuBarFragment.getHasFocus() ) {
                if(!m_isReportsVisible){
                    //Top menu handle long press gestionent
                    //When long press if the key is the same with the last press, return
                    //else add the first key pressed and write key
                    if((keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9)  && !lottoMenuBarFragment.getSearchBarText().startsWith("*#") && !GSportsLottoTraditionnalManager.getInstance().getIsEditLineFragmentShown()){
                        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT){
                            long now = System.currentTimeMillis();
                            long passed = now - m_lastTimePress;
                            m_lastTimePress = now;
                            if(m_keyCode != keyCode){
                                m_keyCode = keyCode;
                                lottoMenuBarFragment.setSearchBarText(displayLabelKey);
                                return true;
                            }
                            else{
                                if (passed >= 400 && passed <= 450) {
                                    lottoMenuBarFragment.setLongPressJellyBean(event, m_keyCode);
                                    m_lastTimePress = 0;
                                } else {
                                    m_keyCode = keyCode;
                                    lottoMenuBarFragment.setSearchBarText(displayLabelKey);
                                }
                                return true;
                            }
                        }
                        else{//Above Jelly Bean
                            lottoMenuBarFragment.setSearchBarText(displayLabelKey);
                            return true;
                        }
                    }
                    else if (keyCode == KeyEvent.KEYCODE_POUND  && lottoMenuBarFragment.getIsSearchBarEmpty()) {//Ticket lotto have some lines
                        if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.RAPIDOS &&
                                (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null || GSportsLottoTraditionnalManager.getInstance().getIsResultsFragmentShown())) {
                            if (GSportsLottoTraditionnalManager.getInstance().getLineCount() > 0) {
                                LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                                lottoMenuBarFragment.setHasFocus(false);
                                lotteryTypeDetailFragment.setIsStakeHasFocus(true);
                                return true;
                            }
                            //Move the focus to the draw id field of the lotto results
                            else if (GSportsLottoTraditionnalManager.getInstance().getIsResultsFragmentShown()) {
                                LottoResultsFragment lottoResultsFragment = (LottoResultsFragment) m_fragmentViewManager.findFragmentByTag("lottoResults");
                                lottoMenuBarFragment.setHasFocus(false);
                                lottoResultsFragment.setIsEditTextHasFocus(true);
                                return true;
                            }
                        }
                    }
                    else if (keyCode == KeyEvent.KEYCODE_STAR) {//Star key press
                        if (lottoMenuBarFragment.getSearchBarText().compareTo("*#") == 0) {//Open menu
                            onShowMenu(new MenuBottomSheetDialogFragment());
                            lottoMenuBarFragment.initSearchBar();
                            return true;
                        }
                        else if (lottoMenuBarFragment.getSearchBarText().compareTo("**") == 0) {//Return to **
                            lottoMenuBarFragment.initSearchBar();
                            return true;
                        }
                        else if(lottoMenuBarFragment.getSearchBarText().compareTo("*9") == 0 && GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null && GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() == null){
                            GSportsLottoTraditionnalManager.getInstance().clearLottoLines();
                            lottoMenuBarFragment.initSearchBar();
                            return true;
                        }
                        //Reset the next lotto run timestamp and reload
                        else if(lottoMenuBarFragment.getSearchBarText().compareTo("*") == 0 && GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() == null) {
                            DatabaseLoader databaseLoader = DatabaseLoader.instance;
                            PreferencesUtils.putLong(databaseLoader.application, "service_nextrun_timestamp_lotto", 0L);
                            databaseLoader.refresh(true);
                            lottoMenuBarFragment.initSearchBar();
                            return true;
                        }
                        else if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() == null && isRapidosId(lottoMenuBarFragment.getSearchBarText()) != null){
                            lottoMenuBarFragment.initSearchBar();
                            return true;
                        }
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DEL) {
                        LottoResultsFragment lottoResultsFragment = (LottoResultsFragment) m_fragmentViewManager.findFragmentByTag("lottoResults");
                        // Delete on an empty bar steps back from a selected product, when the edit
                        // grid is not shown, or from results. The step goes to the product list,
                        // closes the pay table, or deselects the line. While the edit grid is
                        // shown, Delete removes grid text. It always removes a search character.
                        if (lottoMenuBarFragment.getIsSearchBarEmpty() && ((GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null && !GSportsLottoTraditionnalManager.getInstance().getIsEditLineFragmentShown()) || lottoResultsFragment != null)) {
                            if (GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() == null) {
                                if (!GSportsLottoTraditionnalManager.getInstance().getIsPayTableShown()) {
                                    onShowLottoProductFragment();
                                }
                                else{
                                    onDismissPayTableFragment();
                                }
                            }
                            else {
                                LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                                if(lotteryTypeDetailFragment != null) {
                                    lotteryTypeDetailFragment.onDeselectLotteryTypeDetailItem();
                                }
                            }
                        }
                        else if(GSportsLottoTraditionnalManager.getInstance().getIsEditLineFragmentShown()) {
                            LotteryTypeDetailEditGridFragment lotteryTypeDetailEditGridFragment = (LotteryTypeDetailEditGridFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetailEdit");
                            if (lotteryTypeDetailEditGridFragment != null) {
                                lotteryTypeDetailEditGridFragment.removeText();
                            }
                        }
                        lottoMenuBarFragment.removeSearchBarText();
                        return true;
                    }
                    else if(keyCode == KeyEvent.KEYCODE_ENTER){
                        // While the edit grid is shown, Enter only commits the line. Search text
                        // is ignored.
                        if(GSportsLottoTraditionnalManager.getInstance().getIsEditLineFragmentShown()){
                            LotteryTypeDetailEditGridFragment lotteryTypeDetailEditGridFragment = (LotteryTypeDetailEditGridFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetailEdit");
                            if (lotteryTypeDetailEditGridFragment != null) {
                                lotteryTypeDetailEditGridFragment.updateLineByShortcut();
                            }
                        }
                        else{
                            if(!lottoMenuBarFragment.getIsSearchBarEmpty()){
                                //0000000000000543458 in the barcode for Jackpo**
                                String barCodeValue = lottoMenuBarFragment.getSearchBarText();
                                // Barcode and prepaid detection is the same as in jackpot. A
                                // shorter number selects a product, or a line when a product is
                                // selected.
                                Pattern pattern =  Pattern.compile("0+(\\d+)");
                                Matcher matcher = pattern.matcher(barCodeValue);
                                boolean matchFound = false;
                                if(barCodeValue.startsWith("0") && matcher.find()){
                                    barCodeValue = matcher.group(1);
                                    matchFound = true;
                                }

                                //Validate the barcode or prepaid card number before selecting the sport product. Otherwise, proceed with selecting the jackpot/draw.
                            	if(barCodeValue.length() > 5 && matchFound && matcher.group(0).length() < 16){
                                    onValidateBarcodeSelection(barCodeValue);
                                    lottoMenuBarFragment.initSearchBar();
                                    return true;
                                }
                                else if(barCodeValue.length() > 5 && !matchFound && barCodeValue.length() < 16){
                                    onValidateBarcodeSelection(barCodeValue);
                                    lottoMenuBarFragment.initSearchBar();
                                    return true;
                                }
                                else if(matchFound && matcher.group(0).length() >= 16){
                                    onValidatePrepaidSelection(matcher.group(0));
                                    lottoMenuBarFragment.initSearchBar();
                                    return true;
                                }
                                else if(!matchFound && barCodeValue.length() >= 16){
                                    onValidatePrepaidSelection(barCodeValue);
                                    lottoMenuBarFragment.initSearchBar();
                                    return true;
                                }
                                else {//Valid the barCode depend of the next value
                                    if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() == null) {
                                        if (selectLottoProduct(barCodeValue)) {
                                            lottoMenuBarFragment.initSearchBar();
                                            return true;
                                        }
                                    }
                                    //When a lotto product is selected
                                    else if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null && GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() == null){
                                        if(isSelectLotteryTypeDetailItem(barCodeValue)){
                                            lottoMenuBarFragment.initSearchBar();
                                            return true;
                                        }
                                    }
                                }
                            }
                            else if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null && GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() == null){
                                LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                                //When place bet on rapidos set the focus to the stake amount
                                if(GSportProductManager.getInstance().getProductType() != GSportProductManager.EProductType.RAPIDOS) {
                                    if (lotteryTypeDetailFragment != null) {
                                        lotteryTypeDetailFragment.onPlaceBet();
                                    }
                                }
                                else{
                                    if (lotteryTypeDetailFragment != null) {
                                        lottoMenuBarFragment.setHasFocus(false);
                                        lotteryTypeDetailFragment.setIsStakeHasFocus(true);
                                    }
                                }
                            }
                            else if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null && GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() != null) {
                                LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                                // The line id is used as an adapter index. When it equals the
                                // count the last line is selected. Otherwise getItem(id) gives the
                                // following line, assuming ids start at 1 in adapter order.
                                int selectedlistViewItemNumber = GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem().getId();

                                //When the last item is selected
                                if (selectedlistViewItemNumber == lotteryTypeDetailFragment.getLotteryTypeDetailArrayAdapter().getCount()) {
                                    //When place bet on rapidos set the focus to the stake amount
                                    if(GSportProductManager.getInstance().getProductType() != GSportProductManager.EProductType.RAPIDOS) {
                                        lotteryTypeDetailFragment.onPlaceBet();
                                    }
                                    else{
                                        // Unlike the branch above, focus moves to the stake here
                                        // without clearing menu bar focus.
                                        lotteryTypeDetailFragment.setIsStakeHasFocus(true);
                                    }

                                }
                                //Otherwise select the next list item
                                else {
                                    lotteryTypeDetailFragment.onDeselectLotteryTypeDetailItem();
                                    lotteryTypeDetailFragment.selectListItemByShortcut(lotteryTypeDetailFragment.getLotteryTypeDetailArrayAdapter().getItem(selectedlistViewItemNumber));
                                }
                            }
                        }
                    }
                    else if(lottoMenuBarFragment.getSearchBarText().startsWith("*#")  && lottoMenuBarFragment.getSearchBarText().length() == 3 && displayLabelKey.matches("[0-9]") && lottoMenuBarFragment.getSearchBarText().substring(2).matches("[0-9]")){
                        String selectionValue = lottoMenuBarFragment.getSearchBarText().substring(2) + displayLabelKey;
                        activeMenuShortcuts(selectionValue);
                        lottoMenuBarFragment.initSearchBar();
                        return true;
                    }

                    //use for search bar
                    if(displayLabelKey.matches("[0-9]") || keyCode == KeyEvent.KEYCODE_POUND || keyCode == KeyEvent.KEYCODE_STAR  || keyCode == KeyEvent.KEYCODE_PERIOD){

                        //To definded when the user is the LottoFragmentList and we are in TraditionalLotto context
                        if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null && !lottoMenuBarFragment.getIsSearchBarEmpty() && GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() == null && ((!lottoMenuBarFragment.getSearchBarText().toString().contains(".")) && (!lottoMenuBarFragment.getSearchBarText().toString().contains("*")))){

                            //Quick pick
                            if (keyCode == KeyEvent.KEYCODE_PERIOD){
                                GSportsLottoTraditionnalManager.getInstance().setLineNumberByQuickPick(Integer.parseInt(lottoMenuBarFragment.getSearchBarText()), LotteryTypeDetailItem.ELottoCreationType.random);
                                lottoMenuBarFragment.initSearchBar();
                            }
                            else if(keyCode == KeyEvent.KEYCODE_STAR){//Set draw number
                                LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                                // -1 means the typed value matches no displayed draws option. A
                                // valid result is an index into getDisplayedValues, and the stored
                                // draws number is parsed from that entry.
                                int value = checkIfDrawNumberValid(lottoMenuBarFragment.getSearchBarText(), lotteryTypeDetailFragment.getDrawsNumberPicker());
                                //If value index is valid
                                if(value != -1) {
                                    GSportsLottoTraditionnalManager.getInstance().setSelectedDrawsNumber(Integer.parseInt(lotteryTypeDetailFragment.getDrawsNumberPicker().getDisplayedValues()[value]));
                                    //Update the drawNumberPicker to more code reading
                                    lotteryTypeDetailFragment.setDrawsNumberByShortcut(value);
                                }
                                else{
                                    displaySetDrawsNumberError();
                                }
                                lottoMenuBarFragment.initSearchBar();
                            }
                            else {
                                lottoMenuBarFragment.setSearchBarText(displayLabelKey);
                            }
                        }
                        //Show the pay table
                        else if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null && (lottoMenuBarFragment.getSearchBarText().toString().contains(".")) && GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() == null && keyCode == KeyEvent.KEYCODE_PERIOD){
                            LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                            if(lotteryTypeDetailFragment != null && !GSportsLottoTraditionnalManager.getInstance().getIsPayTableShown()){
                                lotteryTypeDetailFragment.showPayTable();
                            }
                            lottoMenuBarFragment.initSearchBar();
                        }
                        //Add a custom line
                        else if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null && (lottoMenuBarFragment.getSearchBarText().toString().compareTo(".")==0) && GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() == null && keyCode == KeyEvent.KEYCODE_1){
                            GSportsLottoTraditionnalManager.getInstance().setLineNumberByQuickPick(GSportsLottoTraditionnalManager.getInstance().getLineCount() + 1, LotteryTypeDetailItem.ELottoCreationType.custom);
                            lottoMenuBarFragment.initSearchBar();
                        }
                        //Validate the current of the result to open the dropDown
                        else if(GSportsLottoTraditionnalManager.getInstance().getIsResultsFragmentShown() && (lottoMenuBarFragment.getSearchBarText().toString().contains(".")) && keyCode == KeyEvent.KEYCODE_STAR){
                            LottoResultsFragment lottoResultsFragment = (LottoResultsFragment) m_fragmentViewManager.findFragmentByTag("lottoResults");
                            lottoResultsFragment.openTimeDropdown();
                            lottoMenuBarFragment.initSearchBar();
                        }
                        //Open the special jackpot dropdown
                        else if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null && (lottoMenuBarFragment.getSearchBarText().toString().contains(".")) && GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() == null && keyCode == KeyEvent.KEYCODE_STAR){
                            LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                            Realm realm = RealmProvider.getInstance().getRealmCopy();
                            try {
                                LottoData item = realm.where(LottoData.class).equalTo("id", GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId()).findFirst();
                                // The special dropdown opens only for products whose bet type id
                                // is 3.
                                if (lotteryTypeDetailFragment != null && item.getBetTypeId() == 3) {
                                    lotteryTypeDetailFragment.openSpecialDropdown();
                                }
                            } finally {
                                RealmProvider.closeRealm(realm);
                            }
                            lottoMenuBarFragment.initSearchBar();
                        }
                        //Actions on the selected line
                        else if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null && displayLabelKey.matches("[1-3]") && GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() != null && !GSportsLottoTraditionnalManager.getInstance().getIsEditLineFragmentShown()){
                            LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                            //Select numbers randomly
                            if(keyCode == KeyEvent.KEYCODE_1) {
                                GSportsLottoTraditionnalManager.getInstance().startShuffleLine(GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem());
                                lottoMenuBarFragment.initSearchBar();
                            }
                            //show manual edit grid
                            else if(keyCode == KeyEvent.KEYCODE_2){
                                onShowEditLottoLine(false);
                                lottoMenuBarFragment.initSearchBar();
                            }
                            //Remove the line
                            else if(keyCode == KeyEvent.KEYCODE_3){
                                lotteryTypeDetailFragment.getLotteryTypeDetailArrayAdapter().remove(GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem());
                                GSportsLottoTraditionnalManager.getInstance().removeLine(GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem());
                                lotteryTypeDetailFragment.showNewPlaceBetPrice();
                                lotteryTypeDetailFragment.getLotteryTypeDetailArrayAdapter().notifyDataSetChanged();
                                lottoMenuBarFragment.initSearchBar();
                            }
                        }
                        //Edit line Fragment
                        else if(GSportsLottoTraditionnalManager.getInstance().getIsEditLineFragmentShown()){
                            LotteryTypeDetailEditGridFragment lotteryTypeDetailEdit = (LotteryTypeDetailEditGridFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetailEdit");

                            Realm realm = RealmProvider.getInstance().getRealmCopy();
                            try {
                                LottoData item = realm.where(LottoData.class).equalTo("id", GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId()).findFirst();
                                if (keyCode == KeyEvent.KEYCODE_POUND) {
                                    // && binds tighter than ||. Pound moves to the numbers field
                                    // for bet type 1 with bonus numbers, or for any special
                                    // jackpot.
                                    if (item.getBetTypeId() == 1 && item.getMaxBonusNumber() > 0 || GSportsLottoTraditionnalManager.getInstance().getIsSpecialJackpot()) {
                                        lotteryTypeDetailEdit.setNumbersEditTextFocus();
                                    }
                                } else {//Makes the selection by edit view
                                    lotteryTypeDetailEdit.writeEditLineNumber(displayLabelKey);
                                }
                            } finally {
                                RealmProvider.closeRealm(realm);
                            }
                        }
                        else{
                            lottoMenuBarFragment.setSearchBarText(displayLabelKey);
                        }
                        return true;
                    }
                }
                else {
                    Boolean enterShortcutPreparationWhenTicketAlreadyPaid = enterShortcutWhenReportsVisible(displayLabelKey, event);
                    if (enterShortcutPreparationWhenTicketAlreadyPaid != null) {
                        return enterShortcutPreparationWhenTicketAlreadyPaid;
                    }
                }
            }
            else {
                // With no menu bar focused, keys drive the RAPIDOS stake field or the results draw
                // id field, whichever has focus.
                if(GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.RAPIDOS && GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null){
                    LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                    if(lotteryTypeDetailFragment.getIsStakeHasFocus()){
                        //when press pound for back to menu
                        if (keyCode == KeyEvent.KEYCODE_POUND && lottoMenuBarFragment.getSearchBarText().compareTo("*#") != 0) {
                            lotteryTypeDetailFragment.setIsStakeHasFocus(false);
                            lottoMenuBarFragment.setHasFocus(true);
                            lottoMenuBarFragment.initSearchBar();
                            return true;
                        }
                        else if (keyCode == KeyEvent.KEYCODE_STAR) {
                            if (lottoMenuBarFragment.getSearchBarText().compareTo("*#*") == 0) {
                                onShowMenu(new MenuBottomSheetDialogFragment());
                                lottoMenuBarFragment.initSearchBar();
                            }

                            if (!lottoMenuBarFragment.getIsSearchBarEmpty()) {
                                lottoMenuBarFragment.initSearchBar();
                            }
                            lottoMenuBarFragment.setSearchBarText(displayLabelKey);
                            lotteryTypeDetailFragment.setIsStakeHasFocus(false);
                            lottoMenuBarFragment.setHasFocus(true);
                            return true;
                        }
                        else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            lotteryTypeDetailFragment.onPlaceBet();
                            return true;
                        }
                        else if (displayLabelKey.matches("[0-9.]")) {
                            lotteryTypeDetailFragment.setStakeText(displayLabelKey);
                            return true;
                        }
                        else if (keyCode == KeyEvent.KEYCODE_DEL) {
                            lotteryTypeDetailFragment.removeStakeText();
                            return true;
                        }
                    }
                }
                else if(GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.RAPIDOS && GSportsLottoTraditionnalManager.getInstance().getIsResultsFragmentShown()){
                        LottoResultsFragment lottoResultsFragment = (LottoResultsFragment) m_fragmentViewManager.findFragmentByTag("lottoResults");
                    if(lottoResultsFragment.getIsEditTextHasFocus()){
                        //when press pound for back to menu
                        if (keyCode == KeyEvent.KEYCODE_POUND && lottoMenuBarFragment.getSearchBarText().compareTo("*#") != 0) {
                            lottoResultsFragment.setIsEditTextHasFocus(false);
                            lottoMenuBarFragment.setHasFocus(true);
                            lottoMenuBarFragment.initSearchBar();
                            return true;
                        }
                        else if (keyCode == KeyEvent.KEYCODE_STAR) {
                            if (lottoMenuBarFragment.getSearchBarText().compareTo("*#*") == 0) {
                                onShowMenu(new MenuBottomSheetDialogFragment());
                                lottoMenuBarFragment.initSearchBar();
                            }
                            if (!lottoMenuBarFragment.getIsSearchBarEmpty()) {
                                lottoMenuBarFragment.initSearchBar();
                            }
                            lottoMenuBarFragment.setSearchBarText(displayLabelKey);
                            lottoResultsFragment.setIsEditTextHasFocus(false);
                            lottoMenuBarFragment.setHasFocus(true);
                            return true;
                        }
                        else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            lottoResultsFragment.onSearchResultByDrawId();
                            return true;
                        }
                        else if (displayLabelKey.matches("[0-9.]")) {
                            lottoResultsFragment.setDrawIdText(displayLabelKey);
                            return true;
                        }
                        else if (keyCode == KeyEvent.KEYCODE_DEL) {
                            lottoResultsFragment.removeDrawIdText();
                            return true;
                        }
                    }
                }

            }

        }
        else if(BettingSlipFragment.s_isInPlaceBetProcess)
        {
            // During sport bet placement, any key cancels a pending authorization, but only when
            // an authorization key exists and the printing view offers cancel.
            PrintingFragmentView printingFragmentView = (PrintingFragmentView) m_fragmentViewManager.findFragmentByTag("printing");
            //canceled place bet when in sport
            if(printingFragmentView != null &&
               AuthorizationManager.getInstance().getAuthorizationKey() != null &&
               printingFragmentView.getIsViewForAuthorizationIsPendingWithCancelButton()) {
                    printingFragmentView.cancelAuthorizationPending();
               }
        }

        // Keys not consumed by a branch above go to the framework. This includes every key pressed
        // while a place-bet process is running, even when a pending authorization was just
        // cancelled.
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public void onNetworkServiceStateReturnOn()
    {
        /*when network is enable */
        NetworkStatusDialogFragment objMyDialog = (NetworkStatusDialogFragment) m_fragmentViewManager.findFragmentByTag("networkStatus");
        // The network status dialog may already be gone; dismissAllowingStateLoss() lets it close
        // even after the state was saved.
        if (objMyDialog != null)
            objMyDialog.dismissAllowingStateLoss();

        TerminalSession.getInstance();
        // The login screen is only set up or refreshed while no user is logged in.
        if(TerminalSession.instance.users == null)
        {

            LoginFragment loginFragment = (LoginFragment) m_fragmentViewManager.findFragmentByTag("login");
            // With no login fragment present a new one is created; otherwise the existing one
            // reruns its directory and status checks.
            if (loginFragment == null) {
                initLoginFragment();
            } else {
                loginFragment.initDirectoriesAndCheckStatus();
            }
        }

        // Runs on every network return, whether or not the login screen was touched.
        checkPrintHistory();
    }

    @Override
    public void onLaunchUserToMobileDataNetworkSettings()
    {
        Intent goToNetwork = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
        startActivity(goToNetwork);
    }

    @Override
    public void onPlaceBetAutomatically(String strIdentificationNumber)
    {
        // A printing view left on screen is popped before retrying, so the retry does not run
        // under a stale printing screen.
        PrintingFragmentView printingView = (PrintingFragmentView) m_fragmentViewManager.findFragmentByTag("printing");
        if(printingView != null)
            popBackStack();

        // The amount sent is the manager's new risk team amount turned into a string.
        placeBet(String.valueOf(GSportEventsManager.getInstance().getNewRiskTeamAmount()), strIdentificationNumber);
    }
    @Override
    public void onPlaceBetConnectionLostInterface(final String strIdentificationNumber, final String strCode)
    {
        // if lost connection during placing bet, a pop-up is used to inform the account manager of this breakdown
        PrintingFragmentView printingView = (PrintingFragmentView) m_fragmentViewManager.findFragmentByTag("printing");
        if (printingView != null)
            popBackStack();

        // The dialog lists identification number, code, current date and terminal name so the
        // operator can trace the bet that may have failed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.place_bet));
        builder.setMessage(getString(R.string.place_bet_internet_error) + "\n" +
                getString(R.string.identification_number) + ": " + strIdentificationNumber + "\n" +
                getString(R.string.code) + ": " + strCode + "\n" + getString(R.string.date) + ": " + DateFormatter.format(new Date()) + "\n" +
                getString(R.string.terminal) + " " + TerminalSession.getInstance().getTerminal().getName());

        builder.setCancelable(true);
        // The button closes the dialog only; the state reset below runs immediately, not on click.
        builder.setPositiveButton(getString(R.string.alert_yes), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();

        // reinitialise GUID information
        GSportEventsManager.getInstance().setTimeoutGuidCanceled(null);
        // allow user to place bet again
        BettingSlipFragment.s_isInPlaceBetProcess = false;
        // we clear the temporary information That we need for the placebet Process
        GSportEventsManager.getInstance().clearTempBetEventsInformation();
    }
    @Override
    public void onPaymentTransferSuccess()
    {
        //close the transfer View
        closePaymentsView();

        // After a successful transfer the reports view is opened with menu item 4.
        onReportsMenuItemClick(4);
    }


    //============================================================================================/
    //                                       COMMON METHODS                                                 |
    //============================================================================================/
    @Override
    public void onRemoveFilter()
    {
        SportEventsListFragment sportEventsListFragment = (SportEventsListFragment) m_fragmentViewManager.findFragmentByTag( "eventsListView");
        if (sportEventsListFragment != null)
        {
            SportEventsArrayAdapter sportEventsArrayAdapter = sportEventsListFragment.getSportEventsArrayAdapter();
            // The adapter may not exist yet, so the filter is reset to "all" only when it is
            // present.
            if(sportEventsArrayAdapter != null)
                sportEventsArrayAdapter.getFilter().filter("all");
        }
    }

    @Override
    public void onResume()
    {
        /* when we resume onResume method, we check if the Report view is displayed; if yes we reinitialize it */
        if(m_isReportsVisible)
        {
            SettingsFlags Setting = TerminalSession.getInstance().flags;
            if (Setting != null)
            {
                onShowReports(Setting.topBarVisible,
                        Setting.bottomMenuVisible, Setting.commissionVisible, Setting.ticketsVisible, Setting.bettingEnabled, Setting.extraSettings);
            }
        }

        /*refresh the bet slip selection count and total odds*/
        if (findViewById(R.id.bet_slip_link_container ) != null)
            ((TextView) findViewById(R.id.event_bet_slip_number_selection)).setText(String.valueOf(GSportEventsManager.getInstance().getBettingSlipEvents().size()));

        if(findViewById(R.id.event_bet_slip_total_odds) != null)
            ((TextView) findViewById(R.id.event_bet_slip_total_odds)).setText(GSportEventsManager.getInstance().getTotalOdds());

        // super.onResume() is called after the views are refreshed.
        super.onResume();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        List<ActivityStoppedManager.EActionsToDo> listeAction = ActivityStoppedManager.getInstance().getActionsToDo();

        // Runs after super.onResumeFragments(), so the fragment manager is already resumed and the
        // queued pop, login and printing transactions can be committed; actions queued while the
        // activity was stopped are replayed in list order.
        for(int i = 0; i < listeAction.size(); i++)
        {
            switch (listeAction.get(i)) {
                case POP_BACK_STACK_IS_REQUIRED:
                    popBackStack();
                    break;
                case LOGOUT_IS_REQUIRED:
                    initLoginFragment();
                    break;
                case PRINTING_VIEW_NEEDS_TO_BE_ADDED:
                    addPrintingViewFragment();
                break;
            }
        }
        // The queue is cleared only after every action has run, so each queued action is applied
        // exactly once per resume.
        ActivityStoppedManager.getInstance().clearActionsToDo();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // These keys must match those read back when the activity state is restored.
        outState.putBoolean("isReportVisible", m_isReportsVisible);
        outState.putBoolean("ARG_SPORT_VISIBLE", m_isSportsVisible);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSetPrematchFilter()
    {
        //to set Prematch events
        SportEventsListFragment sportEventsListFragment = (SportEventsListFragment) m_fragmentViewManager.findFragmentByTag( "eventsListView");

        // Filtering is applied only while events are displayed; the adapter is used without a null
        // check here.
        if (sportEventsListFragment != null && GSportEventsManager.getInstance().getAreEventsDisplayed())
        {
            SportEventsArrayAdapter sportEventsArrayAdapter = sportEventsListFragment.getSportEventsArrayAdapter();
            sportEventsArrayAdapter.getFilter().filter("prematch");
        }
    }

    @Override
    public void onSetLiveFilter()
    {
        //to set Live Events
        SportEventsListFragment sportEventsListFragment = (SportEventsListFragment) m_fragmentViewManager.findFragmentByTag( "eventsListView");

        if (sportEventsListFragment != null && GSportEventsManager.getInstance().getAreEventsDisplayed())
        {
            SportEventsArrayAdapter sportEventsArrayAdapter = sportEventsListFragment.getSportEventsArrayAdapter();
            sportEventsArrayAdapter.getFilter().filter("live");
        }
    }


    @Override
    public void onShowEventFragmentFromBetSlip()
    {
        // Restores the events screen hidden while the betting slip was shown, then hides the slip.
        findViewById(R.id.event_list_container).setVisibility(View.VISIBLE);
        findViewById(R.id.menu_bar_container).setVisibility(View.VISIBLE);
        findViewById(R.id.menu_shortcut_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.main_activity_menu).setVisibility(View.VISIBLE);

        // The link container and the count and odds views are absent from some layouts, hence the
        // checks.
        if (findViewById(R.id.bet_slip_link_container) != null)
            findViewById(R.id.bet_slip_link_container).setVisibility(View.VISIBLE);

        findViewById(R.id.betting_slip_container).setVisibility(View.GONE);

        SportEventsListFragment sportEventsListFragment = (SportEventsListFragment) m_fragmentViewManager.findFragmentByTag("eventsListView");
        if (sportEventsListFragment != null)
        {
            SportEventsArrayAdapter sportEventsArrayAdapter = sportEventsListFragment.getSportEventsArrayAdapter();
            // The list is redrawn so slip changes made on the slip screen show on the events.
            sportEventsArrayAdapter.notifyDataSetChanged();
        }
        if(findViewById(R.id.event_bet_slip_number_selection) != null)
        {
            ((TextView) findViewById(R.id.event_bet_slip_number_selection)).setText(String.valueOf(GSportEventsManager.getInstance().getBettingSlipEvents().size()));
        }

        if(findViewById(R.id.event_bet_slip_total_odds) != null)
            ((TextView) findViewById(R.id.event_bet_slip_total_odds)).setText(GSportEventsManager.getInstance().getTotalOdds());
    }


    @Override
    public void onShowInputDialogFragment(String fragmentTagOrigin)
    {
        InputDialogFragment objMyDialog = new InputDialogFragment();
        Bundle args = new Bundle();
        // The origin tag tells the input dialog which fragment opened it.
        args.putString("fragmentTagOrigin", fragmentTagOrigin);
        objMyDialog.setArguments(args);
        objMyDialog.show( m_fragmentViewManager, "inputDialog");
    }

    //============================================================================================/
    //                                       LOTO METHODS                                                 |
    //============================================================================================/

    @Override
    public void onShowLotteryEditLineFragment(boolean isOnBack)
    {
        /* when User click to line on a specific lotto at the line edit Fragment and comming Back to seleted lotto*/
        LottoMenuBarFragment objMenuBar = (LottoMenuBarFragment) m_fragmentViewManager.findFragmentByTag( "lottoMenuBar");

        // The edit line screen is shown before the search bar is reset, so the reset applies to
        // the menu bar as the new screen finds it.
        onShowEditLottoLine(isOnBack);

        if(objMenuBar != null)
            objMenuBar.initSearchBar();
    }

    @Override
    public void onShowLotteryTypeDetailFragment()
    {
        /* when User click to specific lotto at the list Fragment*/
        LottoProductFragment lottoProductFragment = (LottoProductFragment) m_fragmentViewManager.findFragmentByTag("lottoProducts");

        if(lottoProductFragment != null)
        {
            LottoProductItem temp = null;
            // The last item whose data id equals the selected id wins; if several items share an
            // id, only the final match is used.
            for(int i = 0;i < lottoProductFragment.getAdapter().getLottoProductsItems().size(); i++)
            {
                if(lottoProductFragment.getAdapter().getLottoProductsItems().get(i).getLottoDataId()
                        .equals(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId()))
                {
                    temp = lottoProductFragment.getAdapter().getLottoProductsItems().get(i);
                }
            }
            // When no product matches the selected id, the selection is reset to null so later
            // screens do not act on an id missing from the list.
            if(temp != null)
            {
                GSportsLottoTraditionnalManager.getInstance().setSelectedDrawId(temp.getDrawId());
                // Entering a traditional lotto starts from zero lines.
                GSportsLottoTraditionnalManager.getInstance().setLineCount(0);

                // we show Lottery Fragment Detail page
                LotteryTypeDetailFragment objLotteryDetailfragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                // An existing fragment with this tag is reused rather than creating a duplicate.
                if(objLotteryDetailfragment == null)
                    objLotteryDetailfragment = new LotteryTypeDetailFragment();

                // The transaction is built directly on the fragment manager: remove() is given the
                // product list fragment and add() adds the detail fragment into the events
                // container under the "lotteryTypeDetail" tag, with 1 as the add operation code;
                // commit() finishes the transaction.
                FragmentTransaction mTransaction = m_fragmentViewManager.beginTransaction();
                mTransaction.remove(lottoProductFragment);
                // operation 1: add
                mTransaction.add(R.id.event_list_container, objLotteryDetailfragment, "lotteryTypeDetail");
                mTransaction.commit();

                LottoMenuBarFragment objLottoMenuBar = (LottoMenuBarFragment) m_fragmentViewManager.findFragmentByTag("lottoMenuBar");
                if(objLottoMenuBar != null)
                    objLottoMenuBar.setLottoSearchBarWhenLottoSelected();

                /*we set the Lotto Product type of the selected lotto*/
                GSportsLottoTraditionnalManager.getInstance().setSelectedLottoProductType(LottoProductItem.ELottoProductItemType.traditionnalLotto);
            }
            else
                GSportsLottoTraditionnalManager.getInstance().setSelectedLottoDataId(null);
        }
    }

    @Override
    public void onShowLottoBettingDetailFragment()
    {
        /* when User click to specific lotto with CountDown at the list Fragment*/

        LottoProductFragment lottoProductFragment = (LottoProductFragment) m_fragmentViewManager.findFragmentByTag("lottoProducts");

        if(lottoProductFragment != null)
        {
            LottoProductItem temp = null;
            for(int i = 0;i < lottoProductFragment.getAdapter().getLottoProductsItems().size(); i++)
            {
                if(lottoProductFragment.getAdapter().getLottoProductsItems().get(i).getLottoDataId()
                        .equals(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId()))
                {
                    temp = lottoProductFragment.getAdapter().getLottoProductsItems().get(i);
                }
            }
            if(temp != null)
            {
                GSportsLottoTraditionnalManager.getInstance().setSelectedDrawId(temp.getDrawId());

                // we show Lotto Betting Fragment Detail page
                LottoBettingDetailFragment objLotteryBettingDetailfragment = (LottoBettingDetailFragment) m_fragmentViewManager.findFragmentByTag("lottoBetting");
                if(objLotteryBettingDetailfragment == null)
                    objLotteryBettingDetailfragment =  new LottoBettingDetailFragment();

                // we show BettingSlip page
                BettingSlipFragment objBettingslipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
                if(objBettingslipFragment == null)
                    objBettingslipFragment =  new BettingSlipFragment();


                // Same pattern as the traditional lotto case, but two fragments are added in one
                // transaction: the betting detail into the events container and the betting slip
                // into its own container, so both appear together.
                FragmentTransaction mTransaction = m_fragmentViewManager.beginTransaction();
                mTransaction.remove(lottoProductFragment);
                // operation 1: add
                mTransaction.add(R.id.event_list_container, objLotteryBettingDetailfragment, "lottoBetting");
                mTransaction.add(R.id.betting_slip_container, objBettingslipFragment, "bettingSlip");
                mTransaction.commit();

                LottoMenuBarFragment objLottoMenuBar = (LottoMenuBarFragment) m_fragmentViewManager.findFragmentByTag("lottoMenuBar");
                if(objLottoMenuBar != null)
                    objLottoMenuBar.setLottoSearchBarWhenLottoSelected();

                // The betting slip container is shown only for countdown lotto; the traditional
                // lotto path leaves its visibility unchanged.
                findViewById(R.id.betting_slip_container).setVisibility(View.VISIBLE);

                /*we set the Lotto Product type of the selected lotto*/
                GSportsLottoTraditionnalManager.getInstance().setSelectedLottoProductType(LottoProductItem.ELottoProductItemType.lottoBetting);
            }
            else
                GSportsLottoTraditionnalManager.getInstance().setSelectedLottoDataId(null);
        }
    }

    @Override
    public void onShowCountDownOnEditFragment(String timeStr)
    {
        LotteryTypeDetailEditGridFragment lotteryTypeDetailEditGridFragment = (LotteryTypeDetailEditGridFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetailEdit");
        // The fragment is looked up by tag and isAdded() is called on it directly, so this
        // callback expects the edit grid fragment to exist; the countdown is shown only while it
        // is attached.
        if(lotteryTypeDetailEditGridFragment.isAdded())
            lotteryTypeDetailEditGridFragment.showCountDown(timeStr);
    }

    @Override
    public void onShowInstantWinDetailDialog()
    {
        // show the instant win dialog only once
        InstantWinDialogFragment objInstantWinDialog = (InstantWinDialogFragment) m_fragmentViewManager.findFragmentByTag("instantWinDialog");
        // The tag lookup keeps repeated requests from stacking several instant win dialogs.
        if (objInstantWinDialog == null)
            new InstantWinDialogFragment().show(m_fragmentViewManager, "instantWinDialog");
    }

    @Override
    public void onShowInstantWinFragment()
    {
        // Instant win and jackpot hide the betting slip container, while jackpot betting shows it;
        // each lookup is checked because the container may be missing.
        if (findViewById(R.id.betting_slip_container) != null)
            findViewById(R.id.betting_slip_container).setVisibility(View.GONE);
        if (m_fragmentViewManager != null)
        {
            InstantWinMenuBarFragment objInstantWinMenuBar  = (InstantWinMenuBarFragment) m_fragmentViewManager.findFragmentByTag("instantWinMenuBar");
            if (objInstantWinMenuBar != null)
                objInstantWinMenuBar.setFragmentFocusable();
        }
    }

    @Override
    public void onShowJackpotBettingFragment()
    {
        if (findViewById(R.id.betting_slip_container) != null)
            findViewById(R.id.betting_slip_container).setVisibility(View.VISIBLE);
    }

    @Override
    public void onShowJackpotFragment()
    {
        if (findViewById(R.id.betting_slip_container) != null)
            findViewById(R.id.betting_slip_container).setVisibility(View.GONE);
        if (m_fragmentViewManager != null)
        {
            JackpotMenuBarFragment objJackpotMenuBar = (JackpotMenuBarFragment) m_fragmentViewManager.findFragmentByTag("jackpotMenuBar");
            if (objJackpotMenuBar != null)
                objJackpotMenuBar.setFragmentFocusable();
        }
    }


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
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.remove(newFragsport);
				fragmentTransaction.commit();

				m_fragmentViewManager.executePendingTransactions();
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
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				//remove menu bar and betting slip
				fragmentTransaction.remove(sportMenuBar);
				fragmentTransaction.remove(aBettingSlipFragment);

				//if menu bar not yet created one
				if (!lottoMenuBar.isAdded()) {
					//Add fragments in their respective frame layouts
					fragmentTransaction.add(R.id.menu_bar_container, lottoMenuBar, "lottoMenuBar");
				}
				fragmentTransaction.add(R.id.event_list_container, fragLtTypeDetail, "lotteryTypeDetail");
				fragmentTransaction.commit();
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
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.remove(lottoProductFragment);
					fragmentTransaction.add(R.id.event_list_container, fragLtTypeDetail, "lotteryTypeDetail");

					fragmentTransaction.commit();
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
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.remove(jackpotEventsLiostFragment);
					fragmentTransaction.remove(jackpotJackpotMenuBarFragment);

					if(!lottoMenuBar.isAdded()){
						fragmentTransaction.add(R.id.menu_bar_container, lottoMenuBar, "lottoMenuBar");
					}
					fragmentTransaction.add(R.id.event_list_container, fragLtTypeDetail, "lotteryTypeDetail");
					fragmentTransaction.commit();
				}
				else if( (jackpotDetailListFragment != null) && (jackpotJackpotMenuBarFragment != null)) {
					FragmentManager fragmentManager = m_fragmentViewManager;
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.remove(jackpotDetailListFragment);
					fragmentTransaction.remove(jackpotJackpotMenuBarFragment);

					if(!lottoMenuBar.isAdded()){
						fragmentTransaction.add(R.id.menu_bar_container, lottoMenuBar, "lottoMenuBar");
					}
					fragmentTransaction.add(R.id.event_list_container, fragLtTypeDetail, "lotteryTypeDetail");
					fragmentTransaction.commit();
				}
				else if( (jackpotResultDetailListFragment != null) && (jackpotJackpotMenuBarFragment != null)) {
					FragmentManager fragmentManager = m_fragmentViewManager;
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.remove(jackpotResultDetailListFragment);
					fragmentTransaction.remove(jackpotJackpotMenuBarFragment);

					if(!lottoMenuBar.isAdded()){
						fragmentTransaction.add(R.id.menu_bar_container, lottoMenuBar, "lottoMenuBar");
					}
					fragmentTransaction.add(R.id.event_list_container, fragLtTypeDetail, "lotteryTypeDetail");
					fragmentTransaction.commit();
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
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.remove(instantWinMenuBarFragment);
					fragmentTransaction.remove(instantWinEventsListFragment);

					if(!lottoMenuBar.isAdded()){
						fragmentTransaction.add(R.id.menu_bar_container, lottoMenuBar, "lottoMenuBar");
					}
					fragmentTransaction.add(R.id.event_list_container, fragLtTypeDetail, "lotteryTypeDetail");
					fragmentTransaction.commit();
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
		AppContext.instance.setCurrentKind(EventKind.LOTTO);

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
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove(lotteryTypeDetailFragment);
			fragmentTransaction.add(R.id.event_list_container, lottoProductFragment, "lottoProducts");
			fragmentTransaction.commit();
		}
		else if(lottoResultsFragment != null && lottoResultsFragment.isAdded()){
			FragmentManager fragmentManager = m_fragmentViewManager;
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove(lottoResultsFragment);
			fragmentTransaction.add(R.id.event_list_container, lottoProductFragment, "lottoProducts");
			fragmentTransaction.commit();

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
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.event_list_container, oddsOptionsFragment, "oddOptions");
			// The odds options screen is put on the back stack, so back navigation can return from
			// it.
			fragmentTransaction.addToBackStack("oddOptions");
			fragmentTransaction.commit();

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
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.status_bar_container, payTableFragment, "payoutTable");
		fragmentTransaction.commit();
	}

	@Override
	public void onShowPaymentsMethods(TransfersFragment.EActionPayment _paymentAction)
	{
		// The payments panel opens only when the requested action has data: depositMethods for
		// sending money, withdrawMethods for collecting money. Otherwise nothing happens.
		if ((_paymentAction == TransfersFragment.EActionPayment.SEND_MONEY && !TerminalSession.getInstance().depositMethods.isEmpty()) || (_paymentAction == TransfersFragment.EActionPayment.COLLECT_MONEY && !TerminalSession.getInstance().withdrawMethods.isEmpty())) {
			m_isPaymentsVisible = true;

			findViewById(R.id.payments_dialog_close_button).setOnClickListener(new MainActivityClickListener(this, 2));

			//liste des payments menu items
			ListView paymentsItemsListView = (ListView) findViewById(R.id.payments_menu_list_view);
			// Menu items are numbered from their position in the list. Send money, when present,
			// is always "*1". Collect money is "*2" after it, or "*1" when it is the only entry.
			ArrayList<PaymentsMenuItem> paymentsMenuItems = new ArrayList<PaymentsMenuItem>();
			if (!TerminalSession.getInstance().depositMethods.isEmpty()) {
				paymentsMenuItems.add(
						new PaymentsMenuItem(TransfersFragment.EActionPayment.SEND_MONEY, "*"+(paymentsMenuItems.size()+1), CommonUtils.isPhysicalKeyboardAvailable(this))
				);
			}
			if (!TerminalSession.getInstance().withdrawMethods.isEmpty()) {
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
				PaymentsMenuItem sendMoneyPaymentsMenuItem = paymentsMenuListAdapter.getItem(0);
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
				PaymentsMenuItem collectMoneyPaymentsMenuItem = paymentsMenuListAdapter.getItem(1);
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
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.remove(aJackpotDetailListFragment);
				fragmentTransaction.add(R.id.betting_slip_container, aBettingSlipFragment, "jackpotBettingSlip");
				fragmentTransaction.add(R.id.event_list_container, jackpotLiostFragment, "jackpotDetailList");
				fragmentTransaction.commit();
			}

			JackpotMenuBarFragment jackpotMenuBarFragment = (JackpotMenuBarFragment)
					m_fragmentViewManager.findFragmentByTag("jackpotMenuBar");
			if(jackpotMenuBarFragment != null){
				jackpotMenuBarFragment.hideMenuBarFilters();
			}
		}
	}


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
            AppContext.instance.setCurrentKind(EventKind.JACKPOT);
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
                    l_jackpotBettingSlipFragment.updateJackpotBettingSlip(GSportJackpotManager.getInstance().getNumberOfLine(false), BettingConfig.instance.currentGame.getBetAmountPerLine());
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
            AppContext.instance.setCurrentKind(EventKind.JACKPOT);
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
            AppContext.instance.setCurrentKind(EventKind.JACKPOT);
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


    @Override
    public void onValidateInputDialogFragment(String fragmentTag, String value) {
        // The tag names the fragment that owns the input. The "rapidos" tags map to the
        // lottoResults and lotteryTypeDetail fragments. Unknown tags are ignored.
        switch (fragmentTag) {
            case "bettingSlip":
                BettingSlipFragment betSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
                if (betSlipFragment != null) {
                    // The stake is reset before the new text is set, so the value replaces the old
                    // stake instead of adding to it.
                    betSlipFragment.initStakeAmount();
                    betSlipFragment.setStakeText(value);
                }
                break;
            case "menuBar":
                GSportsMenuBarFragment sportSearchBarFrag = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
                BettingSlipFragment betSlipFrag = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
                if (sportSearchBarFrag != null) {
                    // A sport search runs only when both the menu bar and the betting slip are
                    // attached.
                    if (betSlipFrag != null) {
                        pressEnterOnSportSearch(sportSearchBarFrag, betSlipFrag, value);
                    }
                }
                break;
            case "jackpotMenuBar":
                JackpotMenuBarFragment jackpotSearchBarFrag = (JackpotMenuBarFragment) m_fragmentViewManager.findFragmentByTag("jackpotMenuBar");
                if (jackpotSearchBarFrag != null) {
                    pressEnterOnJackpotSearch(jackpotSearchBarFrag, value);
                }
                break;
            case "lottoMenuBar":
                LottoMenuBarFragment lottoSearchBarFrag = (LottoMenuBarFragment) m_fragmentViewManager.findFragmentByTag("lottoMenuBar");
                if (lottoSearchBarFrag != null) {
                    pressEnterOnLottoSearch(lottoSearchBarFrag, value);
                }
                break;
            case "rapidosResults":
                LottoResultsFragment lottoResultsFrag = (LottoResultsFragment) m_fragmentViewManager.findFragmentByTag("lottoResults");
                if (lottoResultsFrag != null) {
                    lottoResultsFrag.onSearchResultByDrawId(value);
                }
                break;
            case "rapidosStake":
                LotteryTypeDetailFragment lotteryTypeFrag = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                if (lotteryTypeFrag != null) {
                    lotteryTypeFrag.initStakeAmount();
                    lotteryTypeFrag.setStakeText(value);
                }
                break;

        }
    }

    @Override
    public void onValidateNumberSelection(String number) {
        SportEventItem eventSelected;

        // Any letter means a text search on the sports list. Clearing the selected event forces
        // the no-selection path below, even if an event was selected before.
        if (number.matches(".*[a-zA-Z]+.*")) {
            GSportEventsManager.getInstance().setSelectedEvent(null); // If the input contains letters, we consider that user enter the number on a sport fragment.
        }

        if ((eventSelected = GSportEventsManager.getInstance().getSelectedEvent()) == null) // if there is no event selected
        {
            // Retrieve ALL consecutive zeros at the beginning of the string followed by the digits
            Pattern pattern = Pattern.compile("0+(\\d+)");
            Matcher matcher = pattern.matcher(number); // matcher-> group(1) --> barcode or session ID
            // if matches with a String beginning with zeros : (when the reader scanning an EAN writing 9 zeros before the barcode ID)
            boolean ifStartsWithZeros = number.startsWith("0") && matcher.find();
            // Strips the leading zeros some scanners add in front of an EAN. Because 0+ is greedy,
            // "000123456" gives group(1) "123456", and "0000" gives "0". If the string starts with
            // "0" but find() fails, as with "0AB", nothing is stripped.
            number = ifStartsWithZeros ? matcher.group(1) : number;   //  if there is zeros at the beginning of the Barcode or Session ID; the leading zeros are removed
            // Checks if number length > 5 to avoid parasitic events or unwanted barcode
            if (number.matches(".*[a-zA-Z]+.*")) // if  the # entered contains some letters
            {
                // if a search bar is displayed specifically for the list of Events (sport search bar)
                SportEventsListFragment eventsList = (SportEventsListFragment) m_fragmentViewManager.findFragmentByTag("eventsListView");
                if (eventsList != null) {
                    if (GSportEventsManager.getInstance().getAreEventsDisplayed()) {
                        eventsList.getSportEventsArrayAdapter().getFilter().filter(number);

                        // Reset the menu bar filter and search bar
                        GSportsMenuBarFragment frag = ((GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar"));
                        // Assumes the menu bar fragment is attached whenever the events list is
                        // shown. The filter is reset after the adapter filter has been applied.
                        frag.onNoFilterChecked();
                        frag.initSearchBar();
                        onFilterSelection();
                    }
                }
            }
                /* Check if it is a barcodeID(1/3), or a password (sessionId) (2/3).
                   If none, check if it is a matchID (3/3)
                */
            else if (number.length() > 5 && ifStartsWithZeros && (matcher.group(0).length() < 16)) // Check that number length is less than 16  in case the barcode contains enormous number of zeros
            {
                onValidateBarcodeSelection(number);
            } else if (number.length() > 5 && !ifStartsWithZeros && (number.length() < 16)) // Check that number length is less than 16 in case the barcode contains enormous number of zeros
            {
                onValidateBarcodeSelection(number);
            } else if (ifStartsWithZeros && (matcher.group(0).length() >= 16)) { // length >= 16 => it can be considered to be Session ID
                onValidatePrepaidSelection(matcher.group(0));
            } else if (!ifStartsWithZeros && (number.length() >= 16)) {
                onValidatePrepaidSelection(number);
            } else {
                SportEventItem event = isNumberEventSelection(number);
                if (event != null) // if Event found with the specified #
                {
                    onValidateEventSelection(event);
                }
            }
        } else {
            // When an event is selected, the number is tried first as an odd of that event. Only
            // if no odd matches does it go through the barcode or prepaid rules. Text search and
            // event lookup are not available on this path.
            Odd odd = isNumberOddSelection(number);
            if (odd != null) // if Odd found with the specified #
            {
                onValidateOddSelection(odd);
            } else {
                // Retrieve ALL consecutive zeros at the beginning of the string followed by the digit,
                Pattern pattern = Pattern.compile("0+(\\d+)");
                Matcher matcher = pattern.matcher(number); // matcher -> group(1) --> barcode or session ID
                // if matches with a String beginning with zeros : (when the reader scanning an EAN writing 9 zeros before the barcode ID)
                boolean ifStartsWithZeros = number.startsWith("0") && matcher.find();
                number = ifStartsWithZeros ? matcher.group(1) : number;   //  if there is zeros at the beginning of the Barcode or Session ID; the leading zeros are removed

                // Checks if number length > 5 to avoid parasitic events or unwanted barcode
                if (number.length() > 5 && ifStartsWithZeros && (matcher.group(0).length() < 16)) // length < 16 => it can be considered to be barcode ID
                {
                    onValidateBarcodeSelection(number);
                } else if (number.length() > 5 && !ifStartsWithZeros && (number.length() < 16)) {
                    onValidateBarcodeSelection(number);
                } else if (ifStartsWithZeros && (matcher.group(0).length() >= 16)) { // length >= 16 => it can be considered to be Session ID
                    onValidatePrepaidSelection(matcher.group(0));
                } else if (!ifStartsWithZeros && (number.length() >= 16)) {
                    onValidatePrepaidSelection(number);
                }
            }
        }
    }

    @Override
    public void placeBet(String stakeValue, String currency) {
        try {
            // The bet is placed only through the callback, once the printer check passes. A
            // TelpoException shows a toast and places no bet.
            checkPrinterAndContinue(() -> handlePlaceBet(stakeValue, currency));
        } catch (TelpoException e) {
            e.printStackTrace();
            Toast.makeText(this,R.string.printer_check_error, Toast.LENGTH_SHORT).show();
        }

    }

    public void printerSuccess(int gameType) {
        AppLogger.log("MainActivity: printer success");
        SportEventsListFragment sportEventsList = (SportEventsListFragment) m_fragmentViewManager.findFragmentByTag("eventsListView");
        BettingSlipFragment betSlip = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
        PrintingFragmentView printingFrag = (PrintingFragmentView) m_fragmentViewManager.findFragmentByTag("printing");
        // The printing screen is popped first, so the game-specific UI refresh below runs on the
        // screen that was under it.
        if (printingFrag != null) {
            popBackStack();
        }
        switch (gameType) {
            case PrintConst.PRINTLOTTOINVOICE:
                GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = false;

                GSportsLottoTraditionnalManager.getInstance().clearReprintLottoGame();
                runOnUiThread(new MainActivityTaskRunnable(1));
                // At most one transfer request is outstanding, guarded by transfersNotified. The
                // lowest open transfer id goes first, since the TreeSet iterates in ascending
                // order. The in-process flag was cleared just above, so that part of the condition
                // always holds here.
                if (!TerminalSession.getInstance().transfersNotified && !TerminalSession.getInstance().openTransferIds.isEmpty() && !GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess) {
                    TerminalSession.getInstance().transfersNotified = true;
                    GSportsApiManager.getInstance().sendGetTransfersRequest(this, (Integer) TerminalSession.getInstance().openTransferIds.iterator().next(), false, null, null);
                }
                break;
            case PrintConst.PRINTPOOLINVOICE:
                GSportJackpotManager.getInstance().clearSelectedJackpotOdds();
                JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess = false;
                GSportJackpotManager.getInstance().clearReprintGame();
                GSportJackpotManager.getInstance().setGameToPrint(null);
                runOnUiThread(new MainActivityTaskRunnable(0));
                if (!TerminalSession.getInstance().transfersNotified && !TerminalSession.getInstance().openTransferIds.isEmpty() && !JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess) {
                    TerminalSession.getInstance().transfersNotified = true;
                    GSportsApiManager.getInstance().sendGetTransfersRequest(this, (Integer) TerminalSession.getInstance().openTransferIds.iterator().next(), false, null, null);
                }
                break;
            case PrintConst.PRINTINVOCE:
                //BettingSlip
                Long betId = GSportEventsManager.getInstance().getLastBet().m_orderId;
                if (GSportsApiManager.getInstance().sendPrintOrderRequest(this, betId) == null) {
                    AppLogger.writePrintHistory(betId);
                }
                GSportEventsManager.getInstance().getBettingSlipEvents().clear();
                GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().clear();
                ((BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip")).clearBetbuilderWidgetEvents();
                GSportEventsManager.getInstance().getSelectedodds().clear();
                BettingSlipFragment.s_isInPlaceBetProcess = false;
                GSportEventsManager.getInstance().clearReprintBet();
                runOnUiThread(new MainActivityFragmentRunnable(this, betSlip, sportEventsList));
                if (!TerminalSession.getInstance().transfersNotified && !TerminalSession.getInstance().openTransferIds.isEmpty() && !BettingSlipFragment.s_isInPlaceBetProcess) {
                    TerminalSession.getInstance().transfersNotified = true;
                    GSportsApiManager.getInstance().sendGetTransfersRequest(this, (Integer) TerminalSession.getInstance().openTransferIds.iterator().next(), false, null, null);
                }
                break;
            case PrintConst.PRINTDEPOSIT:
                TerminalSession.getInstance().depositSlipInfo = null;
                break;
            case PrintConst.PRINTWITHDRAW:
                TerminalSession.getInstance().withdrawSlipInfo = null;
                break;
            case PrintConst.PRINTINSTANTWININVOICE:
                //InstantWin Games
                GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess = false;
                GSportsInstantWinManager.getInstance().clearReprintGame();
                GSportsInstantWinManager.getInstance().setFastGameToPrint(null);
                if (!TerminalSession.getInstance().transfersNotified && !TerminalSession.getInstance().openTransferIds.isEmpty() && !GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess) {
                    TerminalSession.getInstance().transfersNotified = true;
                    GSportsApiManager.getInstance().sendGetTransfersRequest(this, (Integer) TerminalSession.getInstance().openTransferIds.iterator().next(), false, null, null);
                }
                break;
            case PrintConst.PRINTLOTTO590INVOICE:
                //Lotto 5/90
                GSportsLotto5_90Manager.s_isInLotto5_90PlaceProcess = false;
                GSportsLotto5_90Manager.getInstance().clearReprintGame();
                if (!TerminalSession.getInstance().transfersNotified && !TerminalSession.getInstance().openTransferIds.isEmpty() && !GSportsLotto5_90Manager.s_isInLotto5_90PlaceProcess) {
                    TerminalSession.getInstance().transfersNotified = true;
                    GSportsApiManager.getInstance().sendGetTransfersRequest(this, (Integer) TerminalSession.getInstance().openTransferIds.iterator().next(), false, null, null);
                }
                try {
                    // Lotto 5/90 checks the printer again after its state is reset. A printer
                    // failure only shows a toast.
                    checkPrinterAndContinue(new MainActivityCallback(this, 0));
                } catch (TelpoException e) {
                    e.printStackTrace();
                    Toast.makeText(this,R.string.printer_check_error, Toast.LENGTH_SHORT).show();
                }
                break;
            case PrintConst.REPRINTDEPOSIT:
                //Deposit
                String transferId = (String) TerminalSession.getInstance().depositSlipInfo.d;
                GSportsApiManager.getInstance().sendReprintDepositRequest(null, transferId);
                TerminalSession.getInstance().depositSlipInfo = null;
                break;

        }
    }

    @Override
    public void removeEventFromBetbuilderWidget(Long m_eventId) {
        BettingSlipFragment betSlip = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
        if (betSlip != null)
            betSlip.removeEventFromBetbuilderWidget(m_eventId);
    }

    @Override
    public void sendCallMeSuccess() {
        // Uses the name of the top back stack entry as the fragment tag. This requires at least
        // one entry on the back stack and entries named after their fragment tags.
        String tag = m_fragmentViewManager.getBackStackEntryAt(m_fragmentViewManager.getBackStackEntryCount() - 1).getName();
        Fragment frag = m_fragmentViewManager.findFragmentByTag(tag);
        if (frag != null && frag.getView() != null) {
            // The bar needs a view to attach to. With no attached fragment or view, nothing is
            // shown.
            Snackbar bar = Snackbar.make(frag.getView(), getString(R.string.message_has_been_sent), Snackbar.LENGTH_LONG);
            int barColor = ContextCompat.getColor(this, R.color.divider_list_events_title_layout);
            bar.getView().setBackgroundColor(barColor);
            bar.show();
        }
    }

    @Override
    public void sendLogFileWithComment(String comment) {
        StatusBarFragment statusBar = (StatusBarFragment) m_fragmentViewManager.findFragmentByTag("statusBar");
        if (statusBar != null)
            statusBar.sendLogFile(comment);
    }

    @Override
    public void showExpiredOrCanceledAuthorization() {
        AppLogger.log("MainActivity: Authorizaiton expired or canceled");
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.authorization)
                .setMessage(R.string.your_bet_has_expired)
                .setCancelable(true)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }
                );
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    @Override
    public void showLottoResults(Long lottoDataId) {
        LottoResultsFragment lottoResultsFragment = new LottoResultsFragment();

        final Date lastTimeResultFetched = GSportsLottoTraditionnalManager.getInstance().getTimestampLottoResult(lottoDataId);
        if (lastTimeResultFetched != null) {
            Date now = new Date();
            // Cached results are used only when they were fetched at most 3600000 ms (one hour)
            // ago. At 3600001 ms or more, or with no timestamp, fresh results are requested.
            long diff = now.getTime() - lastTimeResultFetched.getTime();
            long milliElapsedWithinHour = 3600000L;
            if (diff <= milliElapsedWithinHour) {
                // Use the cache
                GSportsApiManager.getInstance().sendGetDrawResults(lottoResultsFragment, lottoDataId, lastTimeResultFetched, null, false);
            } else {
                // Get fresh results from server (do not use the cache)
                GSportsApiManager.getInstance().sendGetDrawResults(lottoResultsFragment, lottoDataId, null, null, true);
            }
        } else {
            // Get fresh results from server (do not use the cache)
            GSportsApiManager.getInstance().sendGetDrawResults(lottoResultsFragment, lottoDataId, null, null, true);
        }

        // Set current time
        GSportsLottoTraditionnalManager.getInstance().setTimestampLottoResult(new Date(), lottoDataId);

        LottoProductFragment products = (LottoProductFragment) m_fragmentViewManager.findFragmentByTag("lottoProducts");
        // The results fragment is only added when the products list is shown. The lotto data id
        // and the results-shown flag are still set otherwise.
        if (products != null) {
            FragmentTransaction fragTransaction = m_fragmentViewManager.beginTransaction();
            fragTransaction.remove(products);
            // 1: add operation
            fragTransaction.add(R.id.event_list_container, lottoResultsFragment, "lottoResults");
            fragTransaction.commit();
        }

        // Save the lotto data id in the results fragment

        lottoResultsFragment.setLottoDataId(lottoDataId);

        LottoMenuBarFragment lottoMenuBar = (LottoMenuBarFragment) m_fragmentViewManager.findFragmentByTag("lottoMenuBar");
        if (lottoMenuBar != null) {
            lottoMenuBar.setLottoSearchBarWhenLottoSelected();
        }
        GSportsLottoTraditionnalManager.getInstance().setIsResultsFragmentShown(true);
    }

    @Override
    public void showUninstallAppDialog() {
        // A single dialog instance is reused. The isAdded check keeps a second show() from
        // stacking the same dialog.
        if (uninstallOtherApkDialogFragment == null) {
            uninstallOtherApkDialogFragment = new UninstallOtherApkDialogFragment();
        }
        if (!uninstallOtherApkDialogFragment.isAdded()) {
            uninstallOtherApkDialogFragment.show(getSupportFragmentManager(), "UninstallOtherApkDialogFragment");
        }
    }

    @Override
    public void startAuthorizationProcess(String betUUID, Integer time) {
        // Temporary bet event data is cleared before the authorization service starts for this bet
        // UUID.
        GSportEventsManager.getInstance().clearTempBetEventsInformation();
        AuthorizationManager.getInstance().startAuthorizationService(betUUID, time);
    }

    @Override
    public void startScanningBarcode() {
        // Below KITKAT nothing happens, so no scan and no permission request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Check if camera perm is allowed to launch just with continueScanningBarcode
            boolean isCameraPermAllowed = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            if (isCameraPermAllowed) {
                continueScanningBarcode();
            } else {
                // Show an info dialog before the permission request when a rationale should be shown
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    CommonUtils.showInfoAlertDialog(MainActivity.this, getString(R.string.accept_camera_permission), getString(R.string.enable_perm_msg), getString(R.string.check_permission), true, true, true, new CommonUtils.AlertDialogClickListener() {
                        @Override
                        public void onPositiveButtonClick() {
                            requestPermissionLauncher.launch(Manifest.permission.CAMERA);
                        }

                        @Override
                        public void onNegativeButtonClick() {
                            // Declining the rationale does not request the permission. It only
                            // explains how to grant it manually.
                            CommonUtils.showInfoDialog(MainActivity.this, getResources().getString(R.string.info), getString(R.string.manual_camera_perm));
                        }
                    });
                } else {
                    requestPermissionLauncher.launch(Manifest.permission.CAMERA);
                }
            }

        }
    }

    @Override
    public void traditionnalLottoPlaceBet(Long lottoDataId) {
        try {
            // Same printer gate as placeBet. The lotto bet for lottoDataId goes ahead only after
            // the check.
            checkPrinterAndContinue(new MainActivityPrinterCallback(0, this, lottoDataId));
        } catch (TelpoException e) {
            e.printStackTrace();
            Toast.makeText(this,R.string.printer_check_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void transferUpdated(String updateEvent) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.transfer_opration_success);

        // Locale.US fixes the digit grouping and decimal separator whatever the device locale. For
        // example, 1234.5 shows as "1,234.5".
        Format numberFormat = NumberFormat.getInstance(Locale.US);
        String newMessage;

        // Any update event other than "COMMISSION" shows the balance.
        if (updateEvent.compareTo("COMMISSION") == 0) {
            String label = getString(R.string.new_commission);
            TerminalSession.getInstance();
            // The currency is taken from the first user of the login data, so a logged-in session
            // with at least one user is required.
            String currencyName = TerminalSession.instance.users.getUsers().get(0).getData().getCurrency().getName();
            TerminalSession.getInstance();
            newMessage = label + " " + currencyName + " " + numberFormat.format(TerminalSession.instance.users.getUserInfo().getCommission());
        } else {
            String label = getString(R.string.new_balance);
            TerminalSession.getInstance();
            String currencyName = TerminalSession.instance.users.getUsers().get(0).getData().getCurrency().getName();
            TerminalSession.getInstance();
            newMessage = label + " " + currencyName + " " + numberFormat.format(TerminalSession.instance.users.getUserInfo().getBalance());
        }

        builder.setMessage(newMessage);

        // The dialog cannot be dismissed without OK, because OK drives the queue of open
        // transfers.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok),

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is cleared first, then set again only if another transfer is
                        // open. With an empty set the next notification can start elsewhere.
                        TerminalSession.getInstance().transfersNotified = false;
                        TreeSet<Integer> opennedTransferIds = TerminalSession.getInstance().openTransferIds;
                        if (!opennedTransferIds.isEmpty()) {
                            TerminalSession.getInstance().transfersNotified = true;
                            GSportsApiManager.getInstance().sendGetTransfersRequest(MainActivity.this, opennedTransferIds.iterator().next(), false, null, null);
                        }
                    }
                });
        builder.show();
    }

    @Override
    public void triggerCashout(String cashpayoutName, JSONObject response) {
        CashoutConfirmationDialogFragment cashoutDialog = new CashoutConfirmationDialogFragment();
        // Put the cashedoutName into the bundle
        Bundle args = new Bundle();
        // The payout name is stored before the JSON reads, so it survives a JSON failure.
        args.putString("payoutResponse", cashpayoutName);
        // If a key is missing, the values read before it stay in the bundle, the later ones are
        // absent, and the dialog is still shown.
        try {
            args.putDouble("nakedPayoutResponse", response.getDouble("nakedPayout"));
            args.putDouble("netPayoutResponse", response.getDouble("netPayout"));
            args.putDouble("taxResponse", response.getDouble("tax"));
            args.putString("taxPercentReponse", response.getString("taxPercent"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cashoutDialog.setArguments(args);
        cashoutDialog.show(m_fragmentViewManager, "cashoutConfirmation");
    }



    @Override
    public void updateAllBetbuilderEvents() {
        // Fragments are looked up by tag; the same tag strings are used when they are added, so a
        // renamed tag must change in every place together.
        BettingSlipFragment bettingSlipFragment = (BettingSlipFragment)m_fragmentViewManager.findFragmentByTag("bettingSlip");
        if(bettingSlipFragment != null)
            bettingSlipFragment.updateAllBetbuilderEvents();

    }

    @Override
    public void updateBettingSlipAmount(final Double amount, boolean isBatteryLow)
    {
        // The isBatteryLow parameter shadows the field of the same name, so only the caller's
        // value decides between the delayed place-bet path and a plain amount update.
        if(isBatteryLow){
            // After a short delay, update the amount and place the bet on the UI thread
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // Fixed 2000 ms pause on a plain background thread before the amount is
                        // applied and the bet is placed; an interrupt only ends the wait early and
                        // the bet still goes ahead.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) { }
                    // Fragment lookups and view changes must run on the main thread, so the
                    // delayed work is posted back with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateBetSlipAmount(amount);
                            BettingSlipFragment bettingSlipFragment = (BettingSlipFragment)m_fragmentViewManager.findFragmentByTag("bettingSlip");
                            // No null check here, unlike updateAllBetbuilderEvents: if the
                            // "bettingSlip" fragment is not attached when the delay ends, this
                            // throws a NullPointerException.
                            bettingSlipFragment.onPlaceBetClick();

                        }
                    });
                }
            };
            thread.start();

        }else {
            // Normal path: only the amount changes, with no delay and no bet placement.
            updateBetSlipAmount(amount);
        }

    }


    @Override
    public void updateUserInfo()
    {
        StatusBarFragment statusBarFragment = (StatusBarFragment) m_fragmentViewManager.findFragmentByTag("statusBar");
        if (statusBarFragment != null)
        {
            statusBarFragment.updateStatusBarView();
        }
    }

    @Override
    public void cancelPayout(String barcode, String ticketNumber, int terminalTime)
    {
        GSportsApiManager.getInstance().sendCancelOrderRequest(this, barcode, ticketNumber, terminalTime);
    }

    @Override
    public void doCashout(CashoutOffer cashoutOffer, long terminalTime, int cashOutPrice)
    {
        GSportsApiManager.getInstance().sendCashoutRequest(this, cashoutOffer, terminalTime, cashOutPrice);
    }


    @Override
    public void doPayout(String barcode)
    {
        GSportsApiManager.getInstance().sendDoPayoutRequest(this, barcode);
    }

    @Override
    public void forceUserLogout()
    {
        GSportsApiManager.getInstance().sendLogoutRequest(this);
    }


    static void cancelFragmentAuthorization(BettingSlipFragment betSlip)
    {
        betSlip.cancelAuthorizationApproved(false);
    }

    // Back never navigates within the activity; it always asks the user to confirm quitting.
    @Override
    public void onBackPressed()
    {
        confirmQuitApplication();
    }

    @Override
    public void onInternetNotAvailable()
    {
    }
    @Override
    public void onBatteryChanged(boolean b) {
        isBatteryLow = b;

    }

    @Override
    public void onGetOrderLotto5_90ForPlaceBet(final String orderData)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                 Lotto_5_90_IFrameFragment lotto_5_90_IFrameFragment = (Lotto_5_90_IFrameFragment)m_fragmentViewManager.findFragmentByTag("lotto_5_90_View");
                // Assumes the "lotto_5_90_View" fragment exists; a missing fragment throws inside
                // the posted runnable.
                lotto_5_90_IFrameFragment.executTransaction(orderData);
            }
        });
    }

    @Override
    public void onGetAuthorizationByKeyError() { }

    @Override
    public void onDismissLotto_5_90_Webview(final GSportProductManager.EProductType productFrom)
    {
        // Called with the product the user came from; work is posted to the UI thread because
        // fragment transactions and view changes run there.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                GSportProductManager.EProductType currentProduct = GSportProductManager.getInstance().getProductType();
                // Only acts while the current product is still LOTTO_5_90, so a repeated or late
                // dismiss after a switch away changes nothing.
                if (currentProduct == GSportProductManager.EProductType.LOTTO_5_90)
                {
                    m_isSportsVisible = true;
                    // The bet slip link and betting slip container stay hidden when returning to
                    // INSTANT_WIN; the menu and status bars are shown for every product.
                    if (findViewById(R.id.bet_slip_link_container) != null && productFrom != GSportProductManager.EProductType.INSTANT_WIN) {
                        findViewById(R.id.bet_slip_link_container).setVisibility(View.VISIBLE);
                    }
                    if (findViewById(R.id.menu_bar_container) != null)
                        findViewById(R.id.menu_bar_container).setVisibility(View.VISIBLE);
                    if (findViewById(R.id.status_bar_container) != null)
                        findViewById(R.id.status_bar_container).setVisibility(View.VISIBLE);
                    if(findViewById(R.id.betting_slip_container) != null && productFrom != GSportProductManager.EProductType.INSTANT_WIN)
                        findViewById(R.id.betting_slip_container).setVisibility(View.VISIBLE);

                    // Read once and reused by every branch below; each branch calls isAdded() on
                    // it without a null check.
                    Lotto_5_90_IFrameFragment lotto_5_90_IFrameFragment = (Lotto_5_90_IFrameFragment)m_fragmentViewManager.findFragmentByTag("lotto_5_90_View");
                    if(productFrom == GSportProductManager.EProductType.SPORTS)
                    {
                        GSportsMenuBarFragment menuBar = (GSportsMenuBarFragment)m_fragmentViewManager.findFragmentByTag("menuBar");
                        // Existing fragments are reused by tag so their state survives; new
                        // instances are created only when none is attached.
                        if(menuBar == null)
                            menuBar = new GSportsMenuBarFragment();

                        BettingSlipFragment bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
                        if(bettingSlipFragment == null)
                            bettingSlipFragment = new BettingSlipFragment();

                        // Focus moves back to the sports menu bar even when the lotto fragment is
                        // no longer added and no transaction runs.
                        menuBar.setHasFocus(true);

                        // The swap happens only if the lotto fragment is still attached; otherwise
                        // only the product type and event kind below are updated.
                        if(lotto_5_90_IFrameFragment.isAdded())
                        {
                            FragmentTransaction ft = m_fragmentViewManager.beginTransaction();
                            ft.remove(lotto_5_90_IFrameFragment);
                            // The restored fragment is added under the same tag it is later looked
                            // up by; the final argument 1 is passed as the operation kind.
                            ft.add(R.id.betting_slip_container, bettingSlipFragment, "bettingSlip");
                            ft.commit();

                        }
                        // The product type and event kind are set together so GSportProductManager
                        // and AppContext agree on the active product.
                        GSportProductManager.getInstance().setProductType(GSportProductManager.EProductType.SPORTS);
                        AppContext.instance.setCurrentKind(EventKind.SPORT);
                    }

                    else if(productFrom == GSportProductManager.EProductType.JACKPOT)
                    {
                        JackpotEventsListFragment jackpotEventsListFragment = (JackpotEventsListFragment) m_fragmentViewManager.findFragmentByTag("jackpotEventsListView");
                        if(jackpotEventsListFragment == null)
                            jackpotEventsListFragment = new JackpotEventsListFragment();

                        if(lotto_5_90_IFrameFragment.isAdded())
                        {
                            FragmentTransaction ft = m_fragmentViewManager.beginTransaction();
                            ft.remove(lotto_5_90_IFrameFragment);
                            ft.add(R.id.event_list_container, jackpotEventsListFragment, "jackpotEventsListView");
                            ft.commit();

                        }
                        GSportProductManager.getInstance().setProductType(GSportProductManager.EProductType.JACKPOT);
                        AppContext.instance.setCurrentKind(EventKind.JACKPOT);
                    }
                    else if(productFrom == GSportProductManager.EProductType.LOTTO || productFrom == GSportProductManager.EProductType.RAPIDOS)
                    {
                        LottoProductFragment lottoProductFragment = (LottoProductFragment)m_fragmentViewManager.findFragmentByTag("lottoProducts");
                        if(lottoProductFragment == null)
                            lottoProductFragment = new LottoProductFragment();

                        if(lotto_5_90_IFrameFragment.isAdded())
                        {
                            FragmentTransaction ft = m_fragmentViewManager.beginTransaction();
                            ft.remove(lotto_5_90_IFrameFragment);
                            ft.add(R.id.event_list_container, lottoProductFragment, "lottoProducts");
                            ft.commit();

                        }
                        // LOTTO and RAPIDOS share one fragment and one EventKind.LOTTO; the
                        // product type keeps which of the two it was.
                        GSportProductManager.getInstance().setProductType(productFrom);
                        AppContext.instance.setCurrentKind(EventKind.LOTTO);
                    }
                    else if(productFrom == GSportProductManager.EProductType.INSTANT_WIN)
                    {
                        // This tag spelling, with capital "VIew", must match the tag used at this
                        // lookup and in the add call below.
                        InstantWinEventsListFragment instantWinEventsListFragment = (InstantWinEventsListFragment)m_fragmentViewManager.findFragmentByTag("instantWinEventsListVIew");
                        if (instantWinEventsListFragment==null)
                            instantWinEventsListFragment=new InstantWinEventsListFragment();
                        if(lotto_5_90_IFrameFragment.isAdded())
                        {
                            FragmentTransaction ft = m_fragmentViewManager.beginTransaction();
                            ft.remove(lotto_5_90_IFrameFragment);
                            ft.add(R.id.event_list_container, instantWinEventsListFragment, "instantWinEventsListVIew");
                            ft.commit();

                        }
                        GSportProductManager.getInstance().setProductType(GSportProductManager.EProductType.INSTANT_WIN);

                        AppContext.instance.setCurrentKind(EventKind.INSTANT_WIN);
                    }
                }


            }
        });
    }

    private void onShowCreateExpense()
    {
        GSportsApiManager.getInstance().sendGetExpensesItemsRequest(this);
    }

    private void onShowChat()
    {
    }

    // Only the sports-visible flag changes; none of the sports, jackpot or lotto views are
    // touched.
    private void onShowVirtual()
    {
        m_isSportsVisible = false;
    }
    private void onShowCasino()
    {
        m_isSportsVisible = false;
    }

    private void onShowSpinAndWin()
    {
        m_isSportsVisible = false;
    }
    // Passing null for both arguments asks the jackpot manager to refresh its slip with no new
    // selection.
    static void updateJackpotBettingSlip()
    {
        GSportJackpotManager.getInstance().updateJackpotBettingSlip(null, null);
    }
    void onPaymentsCloseClicked(final View buttonView)
    {
        closePaymentsView();
    }

    @Override
    public void requestFocusForPaymentFragment(boolean hasFocus)
    {
        // Only the flag is stored; other code reads it to decide whether the payments view owns
        // focus.
        this.m_isPaymentsHasFocus = hasFocus;
    }
    @Override
    public void doWhenPinForgot()
    {
        // A forgotten PIN first requires the POS code check, and doWhenPosCodeChecked then
        // continues to PIN setup, both for the deposit feature.
        showPinDialog(
                PinConfig.POS_CODE_CHECK,
                FeatureSetup.DEPOSIT_SETUP);
    }

    @Override
    public void doWhenPosCodeChecked()
    {
        showPinDialog(
                PinConfig.PIN_SETUP,
                FeatureSetup.DEPOSIT_SETUP);
    }
    // Signature matches DialogInterface.OnClickListener so it can be used as a dialog button
    // handler; it ends the whole process with status 0, skipping the normal activity lifecycle.
    static void exitApplication(final DialogInterface dialog, final int id)
    {
        System.exit(0);
    }
    static void cancelDialog(final DialogInterface dialog, final int id)
    {
        dialog.cancel();
    }
    // A no-op button handler: the dialog is only dismissed by the platform's default behaviour.
    static void ignoreAnswerFailedDialog(final DialogInterface dialog, final int id)
    {
    }

    @Override
    public void writeToLogFile(String line)
    {
        AppLogger.log(line);
    }

    @Override
    public void updateGetTransfersIds(Integer type)
    {
        GSportsApiManager.getInstance().sendGetTransfersRequest(this, type, false, null, null);
    }



    static void ignoreSuccessDialog(final DialogInterface dialog, final int id)
    {
    }

    void ignorePrinterSuccess()
    {
    }

    public void noPaperInThePrinter(Object object, int status)
    {
        // All printer fault callbacks share one handler and differ only in the message resource.
        handlePrinterTechnicalError(object, status, getResources().getString(R.string.telpo_no_paper));
    }

    public void printerError(Object object, int status)
    {
        handlePrinterTechnicalError(object, status, getResources().getString(R.string.printer_error));
    }

    public void printerLowBattery(Object object, int status)
    {
        handlePrinterTechnicalError(object, status, getResources().getString(R.string.printer_low_battery));
    }

    public void printerOverHeat(Object object, int status)
    {
        handlePrinterTechnicalError(object, status, getResources().getString(R.string.printer_over_head));
    }

    // Update failures are swallowed so one product's UI refresh cannot stop the others; errors are
    // neither logged nor reported.
    void trySportUpdate(Realm realm)
    {
        try
        {
            updateSportUI(realm);
        }
        catch (Exception e)
        {
        }
    }

    void tryPoolUpdate(Realm realm)
    {
        try
        {
            updatePoolUI(realm);
        }
        catch (Exception e)
        {
        }
    }
    void tryLottoUpdate(Realm realm)
    {
        try
        {
            updateLottoUI(realm);
        }
        catch (Exception e)
        {
        }
    }

    void tryInstantWinUpdate(Realm realm)
    {
        try
        {
            updateInstantWinUI(realm);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Runs {@link #showCancelledToast()} on the UI thread.
     */
    static class CancelledToastRunnable implements Runnable {
        final MainActivity activity;

        public CancelledToastRunnable(MainActivity activity) {
            this.activity = activity;
        }

        void showCancelledToast() {
            Toast.makeText(activity, "Cancelled!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void run() {
            // May be run from any thread; the toast is always shown on the UI thread.
            activity.runOnUiThread(() -> showCancelledToast());
        }
    }

    /**
     * Checks the printer, then requests the order by its request GUID and adds the printing view.
     * When the request can't be sent, the network status dialog is shown and the
     * Lotto 5/90 place process is ended.
     */
    public static class OrderByGuidRunnable implements Runnable {
        final MainActivity activity;
        final String requestGuid;

        public OrderByGuidRunnable(MainActivity activity, String requestGuid) {
            this.activity = activity;
            this.requestGuid = requestGuid;
        }

        void requestOrderByGuid(String requestGuid) {
            // A null result means the request could not be sent; 28 is passed as given.
            if (GSportsApiManager.getInstance().sendGetOrderByRequestGuidRequest(activity, requestGuid, 28) != null) {
                // The fragment is not added while the activity is stopped; the action is queued
                // instead.
                if (!ActivityStoppedManager.getInstance().getIsActivityStopped()) {
                    activity.addPrintingViewFragment();
                } else {
                    // the printing view is added once the activity is back
                    ActivityStoppedManager.getInstance()
                            .addActionToDo(ActivityStoppedManager.EActionsToDo.PRINTING_VIEW_NEEDS_TO_BE_ADDED);
                }
            } else {
                activity.displayNetworkStatusDialog(true);
                // The place process is ended so that a new Lotto 5/90 bet can be started.
                GSportsLotto5_90Manager.s_isInLotto5_90PlaceProcess = false;
            }
        }

        @Override
        public void run() {
            try {
                // The order is requested only after the printer check passes.
                activity.checkPrinterAndContinue(() -> requestOrderByGuid(requestGuid));
            } catch (TelpoException e) {
                e.printStackTrace();
                Toast.makeText(activity, R.string.printer_check_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles the buttons of the print dialog.
     * The positive button prints the receipt again and observes the print work.
     * The negative button, when an {@link AuthorizationManager#getAuthorizationKey()} exists,
     * delegates to {@link BettingSlipFragment#cancelAuthorizationApproved(boolean)};
     * otherwise it removes the printing view and clears the place-bet and reprint state.
     */
    static class PrintDialogClickListener implements CommonUtils.AlertDialogClickListener {
        final MainActivity activity;
        final int receiptType;
        final Object p_object;

        public PrintDialogClickListener(MainActivity activity, int receiptType, Object p_object) {
            this.activity = activity;
            this.receiptType = receiptType;
            this.p_object = p_object;
        }

        @Override
        public void onNegativeButtonClick() {
            // With an authorization key the cancel goes through the betting slip, which must run on
            // the UI thread.
            if (AuthorizationManager.getInstance().getAuthorizationKey() != null) {
                WorkManager.getInstance(activity).cancelUniqueWork(PrintConst.TAG_PRINT_WORK);
                // The fragment may be missing; cancelAuthorization then does nothing.
                BettingSlipFragment fragment = (BettingSlipFragment) activity.m_fragmentViewManager.findFragmentByTag("bettingSlip");
                activity.runOnUiThread(() -> cancelAuthorization(fragment));
            } else {
                WorkManager.getInstance(activity).cancelUniqueWork(PrintConst.TAG_PRINT_WORK);
                if ((PrintingFragmentView) activity.m_fragmentViewManager.findFragmentByTag("printing") != null) {
                    activity.popBackStack();
                }
                // Every product's place and reprint state is cleared, because the dialog does not know
                // which product was printing.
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
                GSportsLotto5_90Manager.getInstance().clearReprintGame();
            }
        }

        @Override
        public void onPositiveButtonClick() {
            int type = receiptType;
            // Receipt types 20, 19 and 18 set the place flag again for the sports slip, the jackpot
            // and traditional lotto; other types print without setting one.
            if (type == PrintConst.PRINTINVOCE) {
                BettingSlipFragment.s_isInPlaceBetProcess = true;
            } else if (type == PrintConst.PRINTPOOLINVOICE) {
                JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess = true;
            } else if (type == PrintConst.PRINTLOTTOINVOICE) {
                GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = true;
            }
            // The payload must be a JSONObject; any other type throws a ClassCastException.
            UUID uuid = CommonUtils.executePrinting(activity, (JSONObject) p_object, type);
            activity.observePrintWork(uuid);
        }

        static void cancelAuthorization(BettingSlipFragment fragment) {
            if (fragment != null) {
                fragment.cancelAuthorizationApproved(false);
            }
        }
    }
}
