package com.galnorio.sportterminal.ui;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.work.d0_2;
import com.google.android.material.snackbar.Snackbar;
import com.galnorio.common.model.instantWin.FastGame;
import com.galnorio.common.model.pool.Game;
import com.galnorio.common.user.User;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.GSportsInstantWinManager;
import com.galnorio.sportterminal.GSportsLotto5_90Manager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.authorizations.AuthorizationManager;
import com.galnorio.sportterminal.services.BatteryStateService;
import com.galnorio.sportterminal.services.LocationService;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.instantWin.InstantWinDialogFragment;
import com.galnorio.sportterminal.ui.instantWin.InstantWinMenuBarFragment;
import com.galnorio.sportterminal.ui.jackpot.JackpotBettingSlipFragment;
import com.galnorio.sportterminal.ui.jackpot.JackpotMenuBarFragment;
import com.galnorio.sportterminal.ui.login.LoginFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailFragment;
import com.galnorio.sportterminal.ui.lotto.lottoMenuBar.LottoMenuBarFragment;
import com.galnorio.sportterminal.ui.lotto.lottoResults.LottoResultsFragment;
import com.galnorio.sportterminal.ui.lotto_5_90.Lotto_5_90_IFrameFragment;
import com.galnorio.sportterminal.ui.menu.MenuBottomSheetDialogFragment;
import com.galnorio.sportterminal.ui.payout.PayoutInterface;
import com.galnorio.sportterminal.ui.pincomponent.FeatureSetup;
import com.galnorio.sportterminal.ui.pincomponent.PinConfig;
import com.galnorio.sportterminal.ui.pincomponent.PinManagementListener;
import com.galnorio.sportterminal.ui.pincomponent.PinManagerImpl;
import com.galnorio.sportterminal.ui.sport.GSportsMenuBarFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PlaceBetDialogFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.ui.statusBar.StatusBarFragment;
import com.galnorio.sportterminal.ui.transfer.TransferDialogFragment;
import com.galnorio.sportterminal.util.CommonUtils;
import com.galnorio.sportterminal.util.LocationPermissionHelper;
import com.telpo.tps550.api.TelpoException;

import betting.BettingConfig;
import app.data.RealmProvider;
import app.data.TerminalSession;
import app.data.UserUpdateListener;
import app.eventsync.PinEntryListener;
import logging.AppLogger;
import app.sync.InstantWinSyncManager;

import io.realm.Realm;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements GSportsActivityInterface, PlaceBetDialogFragment.PlaceBetInterface,
        GSportsApiManager.GSPortsApi_answerJson, PayoutInterface, UserUpdateListener,
        View.OnClickListener, NetworkStateService.NetworkStateServiceMainInterface, MenuBottomSheetDialogFragment.GSportMenuInterface,
        TransferDialogFragment.TransferInterface, GSportsApiManager.GSPortsApi_placeBetAuthorizationInterface,
        AuthorizationManager.AuthorizationManagerInterface, GSportsApiManager.GSPortsApi_placeBetConnectionLostInterface,
        PrintingFragmentView.PrintingViewInterface, NetworkStateService.NetworkStateServiceInterface,
        GSportEventsManager.BettingSlipDataManagerInterface, PinEntryListener, PinManagementListener,
        BatteryStateService.BatteryIndicatorChangeListener, InstantWinDialogFragment.InstantWinPlaceBetInterface {

    final String TAG;

    FragmentManager m_fragmentViewManager;


    private boolean m_isPaymentsHasFocus;
    // Location
    private LocationPermissionHelper m_locationPermissionHelper;

    private Timer m_keepAliveTimer;

    private boolean m_isReportsVisible;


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
        if (TerminalSession.getInstance().openTransfersLoaded && !BettingSlipFragment.s_isInPlaceBetProcess && !JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess && !GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess && !GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess && !GSportsLotto5_90Manager.s_isInLotto5_90PlaceProcess) {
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
        } else if (TerminalSession.getInstance().openTransfersLoaded && BettingSlipFragment.s_isInPlaceBetProcess) {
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


    /**
     * This must be set before loginSucceeded runs. It is unboxed there, so a null value throws.
     */
    Boolean existsInDorvovanDeviceList;

    @Override
    public void doWhenPinChangedSuccessfully() {
        String successMessage = getString(R.string.success_changing_pin);

        View currentFocusView = getCurrentFocus();
        if (currentFocusView != null) {
            View parentLayout = currentFocusView;
            Snackbar messageBar = Snackbar.make(parentLayout, successMessage, 0);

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
            Snackbar messageBar = Snackbar.make(parentLayout, successMessage, 0);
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
            Snackbar messageBar = Snackbar.make(parentLayout, successMessage, 0);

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
        final InstantWinSyncManager manager = InstantWinSyncManager.INSTANCE;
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
                checkPrinterAndContinue(() -> continueInstantWinPlaceBet(quantity, stake, gameId));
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
        BettingConfig bettingConfig = BettingConfig.INSTANCE;
        GSportJackpotManager gSportJackpotManager = GSportJackpotManager.getInstance();

        Game game = bettingConfig.game;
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

        TerminalSession instance1 = TerminalSession.getInstance();

        // Setting this flag switches key routing from the login screen to the product menus.
        instance1.openTransfersLoaded = true;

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
        String check = d0_2.g(MainActivity.this, "modelType");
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
        User user = TerminalSession.instance.loginData.getUsers().get(0);
        // A user with PIN security and no PIN yet is asked to set one, and deposit is the feature
        // resumed afterwards.
        if (user.hasPermission("PIN_SECURITY_ACTION") && PinManagerImpl.getInstance(getApplicationContext(), AppLogger.INSTANCE.storage).noPinSetup()) {
            showPinDialog(PinConfig.PIN_SETUP, FeatureSetup.DEPOSIT_SETUP);
        }


    }

}
