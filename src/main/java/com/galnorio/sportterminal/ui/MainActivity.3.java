package com.galnorio.sportterminal.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.d0_2;
import com.galnorio.common.user.User;
import com.galnorio.sportterminal.ActivityStoppedManager;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.GSportsInstantWinManager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.authorizations.AuthorizationManager;
import com.galnorio.sportterminal.print.worker.printer.DorvovanPrintListenableWorker;
import com.galnorio.sportterminal.print.worker.printer.RawBtPrintWorker;
import com.galnorio.sportterminal.print.worker.printer.SunmiPrintWorker;
import com.galnorio.sportterminal.print.worker.printer.UsbThermalPrintWorker;
import com.galnorio.sportterminal.services.BatteryStateService;
import com.galnorio.sportterminal.services.LocationService;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.about.AboutDialogFragment;
import com.galnorio.sportterminal.ui.callMe.CallMeDialogFragment;
import com.galnorio.sportterminal.ui.expenses.ExpensesFragment;
import com.galnorio.sportterminal.ui.instantWin.InstantWinDialogFragment;
import com.galnorio.sportterminal.ui.jackpot.JackpotBettingSlipFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailEditFragment.LotteryTypeDetailEditGridFragment;
import com.galnorio.sportterminal.ui.menu.MenuBottomSheetDialogFragment;
import com.galnorio.sportterminal.ui.payout.PayoutInterface;
import com.galnorio.sportterminal.ui.pincomponent.FeatureSetup;
import com.galnorio.sportterminal.ui.pincomponent.PinConfig;
import com.galnorio.sportterminal.ui.pincomponent.PinManagementListener;
import com.galnorio.sportterminal.ui.reports.CollectionReportsFragmentAdapter;
import com.galnorio.sportterminal.ui.reports.ReportsFragment;
import com.galnorio.sportterminal.ui.reports.ReportsMenuItem;
import com.galnorio.sportterminal.ui.reports.ReportsMenuListAdapter;
import com.galnorio.sportterminal.ui.reports.TransactionsFragment;
import com.galnorio.sportterminal.ui.reports.TransfersFragment;
import com.galnorio.sportterminal.ui.reports.paymentTransfers.CollectionPaymentsFragmentAdapter;
import com.galnorio.sportterminal.ui.reports.paymentTransfers.PaymentsMenuItem;
import com.galnorio.sportterminal.ui.reports.paymentTransfers.PaymentsMenuListAdapter;
import com.galnorio.sportterminal.ui.sport.GSportsMenuBarFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PlaceBetDialogFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventsListFragment;
import com.galnorio.sportterminal.ui.statusBar.StatusBarFragment;
import com.galnorio.sportterminal.ui.transfer.TransferDialogFragment;
import com.galnorio.sportterminal.ui.withdrawDeposit.deposit.DepositDialogFragment;
import com.galnorio.sportterminal.util.CommonUtils;
import com.galnorio.sportterminal.util.LocationPermissionHelper;

import app.data.AppContext;
import app.data.RealmProvider;
import app.data.TerminalSession;
import app.data.UserUpdateListener;
import app.eventsync.EventSyncManager;
import app.eventsync.PinEntryListener;
import db.RealmTransaction;
import loader.DatabaseLoader;
import betting.BettingConfig;
import scanner.BarcodeScanResult;

import io.realm.Realm;

import java.io.File;
import java.util.Set;

/**
 * Main terminal screen. It serves as the listener for bet placement, printing, network, battery,
 * PIN and authorization callbacks, so most of its work is reacting to results that those managers
 * and services send back.
 */
public class MainActivity extends FragmentActivity
        implements GSportsActivityInterface, PlaceBetDialogFragment.PlaceBetInterface, GSportsApiManager.GSPortsApi_answerJson, PayoutInterface, UserUpdateListener, View.OnClickListener, NetworkStateService.NetworkStateServiceMainInterface,
        MenuBottomSheetDialogFragment.GSportMenuInterface, TransferDialogFragment.TransferInterface, GSportsApiManager.GSPortsApi_placeBetAuthorizationInterface,
        AuthorizationManager.AuthorizationManagerInterface, GSportsApiManager.GSPortsApi_placeBetConnectionLostInterface, PrintingFragmentView.PrintingViewInterface,
        NetworkStateService.NetworkStateServiceInterface, GSportEventsManager.BettingSlipDataManagerInterface, PinEntryListener, PinManagementListener,
        BatteryStateService.BatteryIndicatorChangeListener, InstantWinDialogFragment.InstantWinPlaceBetInterface {
    /**
     * Compared against the clicked row so a second click on the selected report does not rebuild
     * the pager.
     */
    private int m_selectedReportsMenuItemIndex; // current selected report menu item

    private int m_selectedPaymentsMenuItemIndex; // current selected payments menu item

    private LocationPermissionHelper m_locationPermissionHelper;

    FragmentManager m_fragmentViewManager;

    /**
     * Boxed Boolean: keepAlive unboxes it, so it must be assigned before the first keep-alive or a
     * NullPointerException is thrown.
     */
    Boolean existsInDorvovanDeviceList;

    /**
     * Location is only initialised when the device is not in the Dorvovan list and both permission
     * and location setting are present. The keep-alive is sent anyway, with whatever location the
     * service currently holds.
     */
    final void keepAlive(boolean sendKeepAliveNow) {
        if (!existsInDorvovanDeviceList && m_locationPermissionHelper != null && m_locationPermissionHelper.hasLocationPermissions() && m_locationPermissionHelper.isLocationEnabled()) {
            LocationService.getInstance().initLocationServices();
        }
        GSportsApiManager.getInstance().sendKeepAlivePostRequest(this, sendKeepAliveNow, LocationService.getInstance().getCurrentLocation(), AppContext.current.paymentProvider, "15.3.3-17");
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
    private void handleAnswerFailedFragments(GSportsMenuBarFragment menuBarFragment, BettingSlipFragment fragment) {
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
    private void handleJackpotPlaceBet() {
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
    private void handleBarcodeResult(BarcodeScanResult barcodeScanResult) {
        String bettingSlipNumber = barcodeScanResult.contents;
        if (bettingSlipNumber != null)
            onValidateBarcodeSelection(bettingSlipNumber);
    }

    private void handleInstallPermissionResult(Boolean result) {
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
    private void handleUninstallResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.success_uninstallation), Toast.LENGTH_SHORT).show();
        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.canceled_uninstallation), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.failed_uninstallation), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleCameraPermissionResult(Boolean result) {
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
    private void handleLocationPermissionResult(Boolean result) {
        if (m_locationPermissionHelper != null) {
            m_locationPermissionHelper.onPermissionResult(result);
        }
    }

    /**
     * Only finished work carrying one of the four printer worker tags is handled. Other work, and
     * running or cancelled states, fall through with no action.
     */
    private void handlePrintWorkChanged(WorkInfo workInfo) {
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
                        String apiResponse = d0_2.g(this, "api_response_obj");
                        // Print type 27 with at least one ticket goes to the per-ticket
                        // instant-win handler. The printer error code is not checked on this path.
                        if (print_type == 27 && instant_win_total_tickets > 0) {
                            handleInstantWinPrintError(apiResponse, print_type, instant_win_print_failed_index, instant_win_total_tickets);
                        } else {
                            // Unknown codes, including the -1 default, fall into the generic
                            // printer error.
                            switch (print_error) {
                                case 3: // no paper
                                    noPaperInThePrinter(apiResponse, print_type);
                                    break;
                                case 4: // low battery
                                    printerLowBattery(apiResponse, print_type);
                                    break;
                                case 12: // over heat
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
    private void handlePaymentsMenuItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (m_selectedPaymentsMenuItemIndex != arg2) {
            onPaymentsMenuItemClick(arg2);
        }
    }

    /**
     * Orientation is unlocked before closing, and the session flags are cleared so that the next
     * reports opening starts fresh. The back path below does exactly the same.
     */
    private void handleReportsCloseClick(View v) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        closeReportsView();
        TerminalSession.getInstance().flags = null;
    }

    private void handleReportsBackClick(View v) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        closeReportsView();
        TerminalSession.getInstance().flags = null;
    }

    private void handleReportsItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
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
    private void handlePrinterSuccessFragments(BettingSlipFragment bettingSlipFragment, SportEventsListFragment sportEventsListFragment) {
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
    private static void clearLottoSelectionsIfAny() {
        if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null) {
            GSportsLottoTraditionnalManager.getInstance().clearLottoSelections();
            GSportsLottoTraditionnalManager.getInstance().clearLottoLines();
        }
    }

    private void handleLottoPlaceBet(Long betStake) {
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
        if (!pinCheckSuccessful && ((User) TerminalSession.getInstance().loginData.response.getUsers().get(0)).hasPermission("PIN_SECURITY_ACTION")) {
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
     * Index 0 needs session items and index 1 needs stations; if the matching list is empty, the
     * click is ignored. Any other index is ignored as well.
     */
    private void onPaymentsMenuItemClick(int earnings) {
        if ((earnings == 0 && TerminalSession.getInstance().items.size() != 0) ||
                (earnings == 1 && TerminalSession.getInstance().stations.size() != 0)) {
            m_selectedPaymentsMenuItemIndex = earnings;
            ListView lv = (ListView) findViewById(R.id.payments_menu_list_view);
            ViewPager pager = (ViewPager) findViewById(R.id.payments_pager);
            PaymentsMenuItem row = (PaymentsMenuItem) lv.getAdapter().getItem(earnings);
            if (row != null) {
                pager.setAdapter(new CollectionPaymentsFragmentAdapter(m_fragmentViewManager, getApplicationContext(), row.getPayment()));
            }
            ((PaymentsMenuListAdapter) lv.getAdapter()).setSelectedPosition(earnings);
            ((PaymentsMenuListAdapter) lv.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Skipped while an update is in progress. Assumes the back stack is not empty, since entry
     * count - 1 is read without a check; with one entry, en is 0.
     */
    private void onRefresh() {
        if (!AppContext.current.isUpdating) {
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
                realm.executeTransaction(new RealmTransaction(6));
            }
            bettingConfig.reset();

            // reset the lotto service next run timestamp
            DatabaseLoader databaseLoader = DatabaseLoader.instance;
            // Setting the lotto next-run timestamp to 0 makes the forced schedule run the lotto
            // service at once.
            d0_2.m(databaseLoader.context, "service_nextrun_timestamp_lotto", 0L);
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
}
