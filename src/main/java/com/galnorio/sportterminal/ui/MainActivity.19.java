package com.galnorio.sportterminal.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import app.data.TerminalSession;
import app.data.UserUpdateListener;
import app.eventsync.PinEntryListener;
import compat.ColorResolver;
import com.galnorio.common.model.event.Odd;
import com.galnorio.common.user.User;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.GSportsInstantWinManager;
import com.galnorio.sportterminal.GSportsLotto5_90Manager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.authorizations.AuthorizationManager;
import com.galnorio.sportterminal.services.BatteryStateService;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.instantWin.InstantWinDialogFragment;
import com.galnorio.sportterminal.ui.jackpot.JackpotBettingSlipFragment;
import com.galnorio.sportterminal.ui.jackpot.JackpotMenuBarFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailFragment;
import com.galnorio.sportterminal.ui.lotto.lottoMenuBar.LottoMenuBarFragment;
import com.galnorio.sportterminal.ui.lotto.lottoProductsList.LottoProductFragment;
import com.galnorio.sportterminal.ui.lotto.lottoResults.LottoResultsFragment;
import com.galnorio.sportterminal.ui.menu.MenuBottomSheetDialogFragment;
import com.galnorio.sportterminal.ui.oldappuninstallation.UninstallOtherApkDialogFragment;
import com.galnorio.sportterminal.ui.payout.PayoutInterface;
import com.galnorio.sportterminal.ui.payout.cashout.CashoutConfirmationDialogFragment;
import com.galnorio.sportterminal.ui.pincomponent.PinManagementListener;
import com.galnorio.sportterminal.ui.sport.GSportsMenuBarFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PlaceBetDialogFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventItem;
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventsListFragment;
import com.galnorio.sportterminal.ui.statusBar.StatusBarFragment;
import com.galnorio.sportterminal.ui.transfer.TransferDialogFragment;
import com.galnorio.sportterminal.util.CommonUtils;
import com.telpo.tps550.api.TelpoException;
import logging.AppLogger;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import widget.MessageBar;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements GSportsActivityInterface, PlaceBetDialogFragment.PlaceBetInterface, GSportsApiManager.GSPortsApi_answerJson, PayoutInterface, UserUpdateListener, View.OnClickListener, NetworkStateService.NetworkStateServiceMainInterface, MenuBottomSheetDialogFragment.GSportMenuInterface, TransferDialogFragment.TransferInterface, GSportsApiManager.GSPortsApi_placeBetAuthorizationInterface, AuthorizationManager.AuthorizationManagerInterface, GSportsApiManager.GSPortsApi_placeBetConnectionLostInterface, PrintingFragmentView.PrintingViewInterface, NetworkStateService.NetworkStateServiceInterface, GSportEventsManager.BettingSlipDataManagerInterface, PinEntryListener, PinManagementListener, BatteryStateService.BatteryIndicatorChangeListener, InstantWinDialogFragment.InstantWinPlaceBetInterface {

    private UninstallOtherApkDialogFragment uninstallOtherApkDialogFragment;

    /**
     * Launcher used to request the camera permission
     */
    ActivityResultLauncher<String> requestPermissionLauncher;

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
    FragmentManager m_fragmentViewManager;

    @Override
    public void placeBet(String stakeValue, String currency) {
        try {
            // The bet is placed only through the callback, once the printer check passes. A
            // TelpoException shows a toast and places no bet.
            checkPrinterAndContinue(() -> placeBetAfterPrinterCheck(stakeValue, currency));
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
            case 18:
                GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = false;

                GSportsLottoTraditionnalManager.getInstance().clearReprintLottoGame();
                runOnUiThread(new MainActivityTaskRunnable(1));
                // At most one transfer request is outstanding, guarded by transfersNotified. The
                // lowest open transfer id goes first, since the TreeSet iterates in ascending
                // order. The in-process flag was cleared just above, so that part of the condition
                // always holds here.
                if (!TerminalSession.getInstance().transfersNotified && !TerminalSession.getInstance().openTransferIds.isEmpty() && !GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess) {
                    TerminalSession.getInstance().transfersNotified = true;
                    GSportsApiManager.getInstance().sendGetTransfersRequest(this, TerminalSession.getInstance().openTransferIds.iterator().next(), false, null, null);
                }
                break;
            case 19:
                GSportJackpotManager.getInstance().clearSelectedJackpotOdds();
                JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess = false;
                GSportJackpotManager.getInstance().clearReprintGame();
                GSportJackpotManager.getInstance().setGameToPrint(null);
                runOnUiThread(new MainActivityTaskRunnable(0));
                if (!TerminalSession.getInstance().transfersNotified && !TerminalSession.getInstance().openTransferIds.isEmpty() && !JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess) {
                    TerminalSession.getInstance().transfersNotified = true;
                    GSportsApiManager.getInstance().sendGetTransfersRequest(this, TerminalSession.getInstance().openTransferIds.iterator().next(), false, null, null);
                }
                break;
            case 20:
                //BettingSlip
                Long betId = GSportEventsManager.getInstance().getLastBet().m_orderId;
                if (GSportsApiManager.getInstance().sendPrintOrderRequest(this, betId) == null) {
                    AppLogger.onPrintOrderNotSent(betId);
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
                    GSportsApiManager.getInstance().sendGetTransfersRequest(this, TerminalSession.getInstance().openTransferIds.iterator().next(), false, null, null);
                }
                break;
            case 21:
                TerminalSession.getInstance().primarySession = null;
                break;
            case 22:
                TerminalSession.getInstance().secondarySession = null;
                break;
            case 27:
                //InstantWin Games
                GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess = false;
                GSportsInstantWinManager.getInstance().clearReprintGame();
                GSportsInstantWinManager.getInstance().setFastGameToPrint(null);
                if (!TerminalSession.getInstance().transfersNotified && !TerminalSession.getInstance().openTransferIds.isEmpty() && !GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess) {
                    TerminalSession.getInstance().transfersNotified = true;
                    GSportsApiManager.getInstance().sendGetTransfersRequest(this, TerminalSession.getInstance().openTransferIds.iterator().next(), false, null, null);
                }
                break;
            case 28:
                //Lotto 5/90
                GSportsLotto5_90Manager.s_isInLotto5_90PlaceProcess = false;
                GSportsLotto5_90Manager.getInstance().clearReprintGame();
                if (!TerminalSession.getInstance().transfersNotified && !TerminalSession.getInstance().openTransferIds.isEmpty() && !GSportsLotto5_90Manager.s_isInLotto5_90PlaceProcess) {
                    TerminalSession.getInstance().transfersNotified = true;
                    GSportsApiManager.getInstance().sendGetTransfersRequest(this, TerminalSession.getInstance().openTransferIds.iterator().next(), false, null, null);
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
            case 211:
                //Deposit
                String branch = TerminalSession.getInstance().primarySession.branch;
                GSportsApiManager.getInstance().sendReprintDepositRequest(null, branch);
                TerminalSession.getInstance().primarySession = null;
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
            MessageBar bar = MessageBar.make(frag.getView(), getString(R.string.message_has_been_sent), 0);
            int barColor = ColorResolver.getColor(this, R.color.divider_list_events_title_layout);
            bar.view.setBackgroundColor(barColor);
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
            BackStackRecord fragTransaction = new BackStackRecord(m_fragmentViewManager);
            fragTransaction.e(products);
            // 1: add operation
            fragTransaction.doAddOp(R.id.event_list_container, lottoResultsFragment, "lottoResults", 1);
            fragTransaction.h();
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
            boolean isCameraPermAllowed = ColorResolver.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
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
            String currencyName = ((User) TerminalSession.loginState.loginData.getUsers().get(0)).getData().getCurrency().getName();
            TerminalSession.getInstance();
            newMessage = label + " " + currencyName + " " + numberFormat.format(TerminalSession.loginState.loginData.getUserInfo().getCommission());
        } else {
            String label = getString(R.string.new_balance);
            TerminalSession.getInstance();
            String currencyName = ((User) TerminalSession.loginState.loginData.getUsers().get(0)).getData().getCurrency().getName();
            TerminalSession.getInstance();
            newMessage = label + " " + currencyName + " " + numberFormat.format(TerminalSession.loginState.loginData.getUserInfo().getBalance());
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

}
