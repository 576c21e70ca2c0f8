package com.galnorio.sportterminal.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.work.d0_2;
import app.data.DateFormatter;
import app.data.DepositMethod;
import app.data.TerminalInfo;
import app.data.TerminalSession;
import app.data.UserUpdateListener;
import app.eventsync.EventSyncManager;
import app.eventsync.PinEntryListener;
import app.sync.InstantWinSyncManager;
import compat.ColorResolver;
import com.galnorio.sportterminal.ActivityStoppedManager;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.GSportsInstantWinManager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.authorizations.AuthorizationManager;
import com.galnorio.sportterminal.services.BatteryStateService;
import com.galnorio.sportterminal.services.LocationService;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.expenses.CreateExpenseDialogFragment;
import com.galnorio.sportterminal.ui.instantWin.InstantWinDialogFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailFragment;
import com.galnorio.sportterminal.ui.menu.MenuBottomSheetDialogFragment;
import com.galnorio.sportterminal.ui.payout.PayoutDialogFragment;
import com.galnorio.sportterminal.ui.payout.PayoutInterface;
import com.galnorio.sportterminal.ui.payout.cashout.CashoutConfirmationDialogFragment;
import com.galnorio.sportterminal.ui.pincomponent.PinManagementListener;
import com.galnorio.sportterminal.ui.sport.GSportsMenuBarFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PlaceBetDialogFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventsListFragment;
import com.galnorio.sportterminal.ui.transfer.TransferDialogFragment;
import com.galnorio.sportterminal.ui.voucher.VoucherDialogFragment;
import com.galnorio.sportterminal.util.CommonUtils;
import logging.AppLogger;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import snackbar.MessageBar;

/**
 * Activity that receives every JSON API answer through answerReceived and routes it by the string
 * tag in the request token. It also serves as the callback target for the dialogs, sync managers
 * and services it implements.
 */
public class MainActivity extends FragmentActivity implements GSportsActivityInterface, PlaceBetDialogFragment.PlaceBetInterface, GSportsApiManager.GSPortsApi_answerJson, PayoutInterface, UserUpdateListener, View.OnClickListener, NetworkStateService.NetworkStateServiceMainInterface, MenuBottomSheetDialogFragment.GSportMenuInterface, TransferDialogFragment.TransferInterface, GSportsApiManager.GSPortsApi_placeBetAuthorizationInterface, AuthorizationManager.AuthorizationManagerInterface, GSportsApiManager.GSPortsApi_placeBetConnectionLostInterface, PrintingFragmentView.PrintingViewInterface, NetworkStateService.NetworkStateServiceInterface, GSportEventsManager.BettingSlipDataManagerInterface, PinEntryListener, PinManagementListener, BatteryStateService.BatteryIndicatorChangeListener, InstantWinDialogFragment.InstantWinPlaceBetInterface {

    FragmentManager m_fragmentViewManager;
    private boolean m_isReportsVisible;
    private int m_selectedReportsMenuItemIndex;
    private Timer m_keepAliveTimer;
    ActivityResultLauncher<Intent> uninstallOldAppLauncher;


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
                        MessageBar payoutBar = MessageBar.make(getCurrentFocus(), payoutMessage, 0);
                        payoutBar.view.setBackgroundColor(ColorResolver.getColor(this, R.color.divider_list_events_title_layout));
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
                        MessageBar cashoutBar = MessageBar.make(getCurrentFocus(), cashoutMessage, 0);
                        cashoutBar.view.setBackgroundColor(ColorResolver.getColor(this, R.color.divider_list_events_title_layout));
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
                    instance.stations = new ArrayList();
                    instance.items = new ArrayList();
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
                                    instance.items.add(depositMethod);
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
                                    instance.stations.add(terminalInfo);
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
                    // d0_2 see the same values.
                    session.settings = jSONObject.getJSONObject("settings");
                    TerminalSession.getInstance().getClass();
                    TerminalSession.saveSettings(getApplicationContext(), jSONObject);
                    EventSyncManager eventSync = EventSyncManager.getInstance();
                    // The configured request timeout in seconds becomes the event sync refresh
                    // interval.
                    int requestTimeoutSec = d0_2.e(this.getApplicationContext(), "initEventRequestTimeoutSec");
                    eventSync.getClass();
                    EventSyncManager.instance.refreshInterval = requestTimeoutSec;
                    // The flag is persisted once set, so the first settings answer ever runs
                    // startInit(true), and every later answer, including after restarts, runs
                    // startInit(false).
                    boolean initEventsStarted = d0_2.b(getApplicationContext(), "start_init_events");
                    if (!initEventsStarted) {
                        EventSyncManager.getInstance().startInit(true);
                        d0_2.k(getApplicationContext(), "start_init_events", true);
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
                        MessageBar voucherBar = MessageBar.make(currentFocus, currentFocus.getResources().getText(R.string.voucher_no_amount), 0);
                        voucherBar.view.setBackgroundColor(ColorResolver.getColor(this, R.color.divider_list_events_title_layout));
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
                        BackStackRecord transaction = new BackStackRecord(fragmentManager);
                        // e() queues the removal and h() commits it. Each removal is its own
                        // commit, so they are applied independently of one another.
                        transaction.e(withdrawDepositFragment);
                        transaction.h();
                    }
                    if (withdrawFragment != null) {
                        FragmentManager fragmentManager = this.m_fragmentViewManager;
                        fragmentManager.getClass();
                        BackStackRecord transaction = new BackStackRecord(fragmentManager);
                        transaction.e(withdrawFragment);
                        transaction.h();
                    }
                    if (depositFragment != null) {
                        FragmentManager fragmentManager = this.m_fragmentViewManager;
                        fragmentManager.getClass();
                        BackStackRecord transaction = new BackStackRecord(fragmentManager);
                        transaction.e(depositFragment);
                        transaction.h();
                    }
                    if (payoutFragment != null) {
                        FragmentManager fragmentManager = this.m_fragmentViewManager;
                        fragmentManager.getClass();
                        BackStackRecord transaction = new BackStackRecord(fragmentManager);
                        transaction.e(payoutFragment);
                        transaction.h();
                    }
                    if (cashoutConfirmationFragment != null) {
                        FragmentManager fragmentManager = this.m_fragmentViewManager;
                        fragmentManager.getClass();
                        BackStackRecord transaction = new BackStackRecord(fragmentManager);
                        transaction.e(cashoutConfirmationFragment);
                        transaction.h();
                    }
                    if (acceptAllChangesFragment != null) {
                        FragmentManager fragmentManager = this.m_fragmentViewManager;
                        fragmentManager.getClass();
                        BackStackRecord transaction = new BackStackRecord(fragmentManager);
                        transaction.e(acceptAllChangesFragment);
                        transaction.h();
                    }
                    if (placeBetFragment != null) {
                        FragmentManager fragmentManager = this.m_fragmentViewManager;
                        fragmentManager.getClass();
                        BackStackRecord transaction = new BackStackRecord(fragmentManager);
                        transaction.e(placeBetFragment);
                        transaction.h();
                    }
                    if (transferFragment != null) {
                        FragmentManager fragmentManager = this.m_fragmentViewManager;
                        fragmentManager.getClass();
                        BackStackRecord transaction = new BackStackRecord(fragmentManager);
                        transaction.e(transferFragment);
                        transaction.h();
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
                                observePrintWork(CommonUtils.executePrinting(MainActivity.this, jSONObject.getJSONObject("order"), 20));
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
                    observePrintWork(CommonUtils.executePrinting(this, jSONObject, 20));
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
                        InstantWinSyncManager.instance.currentGame = null;
                        GSportsInstantWinManager.getInstance().setSelectedFastGame(null);
                    }

                    observePrintWork(CommonUtils.executePrinting(this, jSONObject, 27));
                    PrintingFragmentView instantWinPrintingView = (PrintingFragmentView) this.m_fragmentViewManager.findFragmentByTag("printing");
                    if (instantWinPrintingView != null) {
                        instantWinPrintingView.setPrintingView();
                        return;
                    }
                    return;
                case "placeLottoBet":
                    AppLogger.log("MainActivity: place lotto bet success");

                    observePrintWork(CommonUtils.executePrinting(this, jSONObject, 18));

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

                    observePrintWork(CommonUtils.executePrinting(this, jSONObject, 19));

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

}
