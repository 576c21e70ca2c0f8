package com.galnorio.sportterminal.ui;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.a_2;
import androidx.fragment.app.n0_2;
import app.data.AppContext;
import app.data.EventKind;
import app.data.UserUpdateListener;
import app.eventsync.PinEntryListener;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.authorizations.AuthorizationManager;
import com.galnorio.sportterminal.services.BatteryStateService;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.instantWin.InstantWinDialogFragment;
import com.galnorio.sportterminal.ui.instantWin.instantWinEventsList.InstantWinEventsListFragment;
import com.galnorio.sportterminal.ui.jackpot.jackpotEventsList.JackpotEventsListFragment;
import com.galnorio.sportterminal.ui.lotto.lottoProductsList.LottoProductFragment;
import com.galnorio.sportterminal.ui.lotto_5_90.Lotto_5_90_IFrameFragment;
import com.galnorio.sportterminal.ui.menu.MenuBottomSheetDialogFragment;
import com.galnorio.sportterminal.ui.payout.PayoutInterface;
import com.galnorio.sportterminal.ui.payout.cashout.model.CashoutOffer;
import com.galnorio.sportterminal.ui.pincomponent.FeatureSetup;
import com.galnorio.sportterminal.ui.pincomponent.PinConfig;
import com.galnorio.sportterminal.ui.pincomponent.PinManagementListener;
import com.galnorio.sportterminal.ui.sport.GSportsMenuBarFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PlaceBetDialogFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.ui.statusBar.StatusBarFragment;
import com.galnorio.sportterminal.ui.transfer.TransferDialogFragment;

import logging.AppLogger;

import io.realm.Realm;

public class MainActivity extends FragmentActivity implements GSportsActivityInterface, PlaceBetDialogFragment.PlaceBetInterface,
                                                   GSportsApiManager.GSPortsApi_answerJson,
                                                   PayoutInterface, UserUpdateListener, View.OnClickListener,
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
                                                   InstantWinDialogFragment.InstantWinPlaceBetInterface{

    private boolean m_isSportsVisible;
    n0_2 m_fragmentViewManager;
    private boolean isBatteryLow = false;
    private boolean m_isPaymentsHasFocus;


    @Override
    public void updateAllBetbuilderEvents() {
        // Fragments are looked up by tag; the same tag strings are used when they are added, so a
        // renamed tag must change in every place together.
        BettingSlipFragment bettingSlipFragment = (BettingSlipFragment)m_fragmentViewManager.C("bettingSlip");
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
                            BettingSlipFragment bettingSlipFragment = (BettingSlipFragment)m_fragmentViewManager.C("bettingSlip");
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
        StatusBarFragment statusBarFragment = (StatusBarFragment) m_fragmentViewManager.C("statusBar");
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


    private static void cancelFragmentAuthorization(BettingSlipFragment betSlip)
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
                 Lotto_5_90_IFrameFragment lotto_5_90_IFrameFragment = (Lotto_5_90_IFrameFragment)m_fragmentViewManager.C("lotto_5_90_View");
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
                    Lotto_5_90_IFrameFragment lotto_5_90_IFrameFragment = (Lotto_5_90_IFrameFragment)m_fragmentViewManager.C("lotto_5_90_View");
                    if(productFrom == GSportProductManager.EProductType.SPORTS)
                    {
                        GSportsMenuBarFragment menuBar = (GSportsMenuBarFragment)m_fragmentViewManager.C("menuBar");
                        // Existing fragments are reused by tag so their state survives; new
                        // instances are created only when none is attached.
                        if(menuBar == null)
                            menuBar = new GSportsMenuBarFragment();

                        BettingSlipFragment bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.C("bettingSlip");
                        if(bettingSlipFragment == null)
                            bettingSlipFragment = new BettingSlipFragment();

                        // Focus moves back to the sports menu bar even when the lotto fragment is
                        // no longer added and no transaction runs.
                        menuBar.setHasFocus(true);

                        // The swap happens only if the lotto fragment is still attached; otherwise
                        // only the product type and event kind below are updated.
                        if(lotto_5_90_IFrameFragment.isAdded())
                        {
                            a_2 ft = new a_2(m_fragmentViewManager);
                            ft.e(lotto_5_90_IFrameFragment);
                            // The restored fragment is added under the same tag it is later looked
                            // up by; the final argument 1 is passed as the operation kind.
                            ft.d(R.id.betting_slip_container, bettingSlipFragment, "bettingSlip", 1);
                            ft.h();

                        }
                        // The product type and event kind are set together so GSportProductManager
                        // and AppContext agree on the active product.
                        GSportProductManager.getInstance().setProductType(GSportProductManager.EProductType.SPORTS);
                        AppContext.instance.setEventKind(EventKind.SPORT);
                    }

                    else if(productFrom == GSportProductManager.EProductType.JACKPOT)
                    {
                        JackpotEventsListFragment jackpotEventsListFragment = (JackpotEventsListFragment) m_fragmentViewManager.C("jackpotEventsListView");
                        if(jackpotEventsListFragment == null)
                            jackpotEventsListFragment = new JackpotEventsListFragment();

                        if(lotto_5_90_IFrameFragment.isAdded())
                        {
                            a_2 ft = new a_2(m_fragmentViewManager);
                            ft.e(lotto_5_90_IFrameFragment);
                            ft.d(R.id.event_list_container, jackpotEventsListFragment, "jackpotEventsListView", 1);
                            ft.h();

                        }
                        GSportProductManager.getInstance().setProductType(GSportProductManager.EProductType.JACKPOT);
                        AppContext.instance.setEventKind(EventKind.JACKPOT);
                    }
                    else if(productFrom == GSportProductManager.EProductType.LOTTO || productFrom == GSportProductManager.EProductType.RAPIDOS)
                    {
                        LottoProductFragment lottoProductFragment = (LottoProductFragment)m_fragmentViewManager.C("lottoProducts");
                        if(lottoProductFragment == null)
                            lottoProductFragment = new LottoProductFragment();

                        if(lotto_5_90_IFrameFragment.isAdded())
                        {
                            a_2 ft = new a_2(m_fragmentViewManager);
                            ft.e(lotto_5_90_IFrameFragment);
                            ft.d(R.id.event_list_container, lottoProductFragment, "lottoProducts", 1);
                            ft.h();

                        }
                        // LOTTO and RAPIDOS share one fragment and one EventKind.LOTTO; the
                        // product type keeps which of the two it was.
                        GSportProductManager.getInstance().setProductType(productFrom);
                        AppContext.instance.setEventKind(EventKind.LOTTO);
                    }
                    else if(productFrom == GSportProductManager.EProductType.INSTANT_WIN)
                    {
                        // This tag spelling, with capital "VIew", must match the tag used at this
                        // lookup and in the add call below.
                        InstantWinEventsListFragment instantWinEventsListFragment = (InstantWinEventsListFragment)m_fragmentViewManager.C("instantWinEventsListVIew");
                        if (instantWinEventsListFragment==null)
                            instantWinEventsListFragment=new InstantWinEventsListFragment();
                        if(lotto_5_90_IFrameFragment.isAdded())
                        {
                            a_2 ft = new a_2(m_fragmentViewManager);
                            ft.e(lotto_5_90_IFrameFragment);
                            ft.d(R.id.event_list_container, instantWinEventsListFragment, "instantWinEventsListVIew", 1);
                            ft.h();

                        }
                        GSportProductManager.getInstance().setProductType(GSportProductManager.EProductType.INSTANT_WIN);

                        AppContext.instance.setEventKind(EventKind.INSTANT_WIN);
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


    public interface PrinterStatusResponse
    {
        void doWhenPrinterReady();
    }
    // Passing null for both arguments asks the jackpot manager to refresh its slip with no new
    // selection.
    private static void updateJackpotBettingSlip()
    {
        GSportJackpotManager.getInstance().updateJackpotBettingSlip(null, null);
    }
    private void onPaymentsCloseClicked(final View buttonView)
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
    private static void exitApplication(final DialogInterface dialog, final int id)
    {
        System.exit(0);
    }
    private static void cancelDialog(final DialogInterface dialog, final int id)
    {
        dialog.cancel();
    }
    // A no-op button handler: the dialog is only dismissed by the platform's default behaviour.
    private static void ignoreAnswerFailedDialog(final DialogInterface dialog, final int id)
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



    private static void ignoreSuccessDialog(final DialogInterface dialog, final int id)
    {
    }

    private void ignorePrinterSuccess()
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
    private void trySportUpdate(Realm realm)
    {
        try
        {
            updateSportUI(realm);
        }
        catch (Exception e)
        {
        }
    }

    private void tryPoolUpdate(Realm realm)
    {
        try
        {
            updatePoolUI(realm);
        }
        catch (Exception e)
        {
        }
    }
    private void tryLottoUpdate(Realm realm)
    {
        try
        {
            updateLottoUI(realm);
        }
        catch (Exception e)
        {
        }
    }

    private void tryInstantWinUpdate(Realm realm)
    {
        try
        {
            updateInstantWinUI(realm);
        }
        catch (Exception e)
        {
        }
    }

}
