package com.galnorio.sportterminal.ui;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.event.Odd;
import com.galnorio.common.model.pool.PoolEvent;
import com.galnorio.common.model.pool.PoolOdd;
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
import com.galnorio.sportterminal.ui.expenses.ExpensesFragment;
import com.galnorio.sportterminal.ui.instantWin.InstantWinDialogFragment;
import com.galnorio.sportterminal.ui.instantWin.InstantWinPrintErrorDialog;
import com.galnorio.sportterminal.ui.jackpot.JackpotBettingSlipFragment;
import com.galnorio.sportterminal.ui.jackpot.jackpotDetailList.JackpotDetailItem;
import com.galnorio.sportterminal.ui.jackpot.jackpotDetailList.JackpotDetailListFragment;
import com.galnorio.sportterminal.ui.login.LoginFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailItem;
import com.galnorio.sportterminal.ui.lotto.lottoProductsList.LottoProductFragment;
import com.galnorio.sportterminal.ui.lotto.lottoProductsList.LottoProductItem;
import com.galnorio.sportterminal.ui.menu.MenuBottomSheetDialogFragment;
import com.galnorio.sportterminal.ui.payout.PayoutInterface;
import com.galnorio.sportterminal.ui.pincomponent.PinManagementListener;
import com.galnorio.sportterminal.ui.reports.CollectionReportsFragmentAdapter;
import com.galnorio.sportterminal.ui.reports.TransfersFragment;
import com.galnorio.sportterminal.ui.reports.paymentTransfers.CollectionPaymentsFragmentAdapter;
import com.galnorio.sportterminal.ui.reports.paymentTransfers.PaymentsFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PlaceBetDialogFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventItem;
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventsArrayAdapter;
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventsListFragment;
import com.galnorio.sportterminal.ui.transfer.TransferDialogFragment;
import com.galnorio.sportterminal.util.CommonUtils;

import compat.ColorResolver;

import config.BettingConfig;

import app.data.RealmProvider;
import app.data.TerminalSession;
import app.data.UserUpdateListener;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.eventsync.PinEntryListener;

public class MainActivity extends FragmentActivity
        implements GSportsActivityInterface, PlaceBetDialogFragment.PlaceBetInterface, GSportsApiManager.GSPortsApi_answerJson,
        PayoutInterface, UserUpdateListener, View.OnClickListener, NetworkStateService.NetworkStateServiceMainInterface,
        MenuBottomSheetDialogFragment.GSportMenuInterface, TransferDialogFragment.TransferInterface,
        GSportsApiManager.GSPortsApi_placeBetAuthorizationInterface, AuthorizationManager.AuthorizationManagerInterface,
        GSportsApiManager.GSPortsApi_placeBetConnectionLostInterface, PrintingFragmentView.PrintingViewInterface,
        NetworkStateService.NetworkStateServiceInterface, GSportEventsManager.BettingSlipDataManagerInterface,
        PinEntryListener, PinManagementListener, BatteryStateService.BatteryIndicatorChangeListener,
        InstantWinDialogFragment.InstantWinPlaceBetInterface {

    FragmentManager m_fragmentViewManager;
    private boolean m_isPaymentsVisible;
    private int m_selectedReportsMenuItemIndex;
    private int m_selectedPaymentsMenuItemIndex;
    private String m_reportShortCut;
    private boolean m_isPaymentsHasFocus;

    private ActivityResultLauncher<String> requestWriteStoragePermission;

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

                        if (p_receiptType == CommonUtils.SPORT_BETTING_SLIP_TAG.intValue()) {
                            displaySportBettingSlipView();
                        } else if (p_receiptType == CommonUtils.JACKPOT_BETTING_SLIP_TAG.intValue()) {
                            displayJackpotBettingSlipView();
                        } else if (p_receiptType == CommonUtils.LOTTO_BETTING_SLIP_TAG.intValue()
                                || p_receiptType == CommonUtils.LOTTO_5_90_BETTING_SLIP_TAG.intValue()) {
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
                        if (p_receiptType == CommonUtils.SPORT_BETTING_SLIP_TAG.intValue()) {
                            displaySportBettingSlipView();
                        } else if (p_receiptType == CommonUtils.JACKPOT_BETTING_SLIP_TAG.intValue()) {
                            displayJackpotBettingSlipView();
                        } else if (p_receiptType == CommonUtils.LOTTO_BETTING_SLIP_TAG.intValue()
                                || p_receiptType == CommonUtils.LOTTO_5_90_BETTING_SLIP_TAG.intValue()) {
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
            if (ColorResolver.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        Uri apkURI = FileProvider.b(
                                                getApplicationContext(),
                                                p_file,
                                                getApplicationContext().getPackageName() + ".provider");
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

                        SportEventItem eventItem = (SportEventItem) sportEventsArrayAdapter.getItem(x);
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

            if (BettingConfig.instance.pool != null) {

                JackpotDetailItem jackpotDetailItem = null;
                for (int i = 0; i < fragment.getJackpotDetailArrayAdapter().getCount() && jackpotDetailItem == null; i++) {

                    JackpotDetailItem item = (JackpotDetailItem) fragment.getJackpotDetailArrayAdapter().getItem(i);

                    // Each list row is matched to its pool event by id. Events with status 3 are
                    // skipped, and the show order must equal the shortcut text exactly.
                    PoolEvent poolEvent = BettingConfig.instance.pool.getEvents().where()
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

        if (BettingConfig.instance.pool != null) {

            // Leading zeros are stripped, so "007" becomes "7" and "00" becomes "0". A lone "0"
            // fails the match and stays "0".
            Matcher matcher = Pattern.compile("0+(\\d+)").matcher(p_shortcut);
            if (p_shortcut.startsWith("0") && matcher.find()) {
                p_shortcut = matcher.group(1);
            }
            JackpotDetailItem jackpotDetailItem = GSportJackpotManager.getInstance().getSelectedJackpotDetailItem();
            // This assumes a detail item is selected and its pool event exists. The first odd
            // whose shortcut equals the trimmed text is added to the slip.
            PoolEvent poolEvent = BettingConfig.instance.pool.getEvents().where().equalTo("id", jackpotDetailItem.getPoolEventId()).findFirst();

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

                LotteryTypeDetailItem item = (LotteryTypeDetailItem) fragment.getLotteryTypeDetailArrayAdapter().getItem(i);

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
}
