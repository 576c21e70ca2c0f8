package com.galnorio.sportterminal.ui;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;
import config.BettingConfig;
import app.data.AppContext;
import app.data.EventKind;
import app.data.SettingsFlags;
import app.data.TerminalSession;
import app.data.UserUpdateListener;
import app.eventsync.PinEntryListener;
import model.MenuType;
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
import com.galnorio.sportterminal.ui.instantWin.InstantWinDialogFragment;
import com.galnorio.sportterminal.ui.instantWin.instantWinEventsList.InstantWinEventsListFragment;
import com.galnorio.sportterminal.ui.jackpot.JackpotBettingSlipFragment;
import com.galnorio.sportterminal.ui.jackpot.jackpotDetailList.JackpotDetailListFragment;
import com.galnorio.sportterminal.ui.jackpot.jackpotEventsList.JackpotEventsListFragment;
import com.galnorio.sportterminal.ui.jackpot.jackpotResultDetailList.JackpotResultDetailListFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailFragment;
import com.galnorio.sportterminal.ui.lotto.lottoBettingDetailFragment.LottoBettingDetailFragment;
import com.galnorio.sportterminal.ui.lotto.lottoProductsList.LottoProductFragment;
import com.galnorio.sportterminal.ui.lotto.lottoProductsList.LottoProductItem;
import com.galnorio.sportterminal.ui.lotto.lottoResults.LottoResultsFragment;
import com.galnorio.sportterminal.ui.lotto_5_90.Lotto_5_90_IFrameFragment;
import com.galnorio.sportterminal.ui.menu.MenuBottomSheetDialogFragment;
import com.galnorio.sportterminal.ui.payout.PayoutInterface;
import com.galnorio.sportterminal.ui.pincomponent.PinManagementListener;
import com.galnorio.sportterminal.ui.reports.CollectionReportsFragmentAdapter;
import com.galnorio.sportterminal.ui.reports.ReportsMenuItem;
import com.galnorio.sportterminal.ui.reports.ReportsMenuListAdapter;
import com.galnorio.sportterminal.ui.sendLog.SendLogDialogFragment;
import com.galnorio.sportterminal.ui.sport.GSportsMenuBarFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PlaceBetDialogFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.ui.sport.sportEventsList.oddOptions.SportEventOddOptionsListFragment;
import com.galnorio.sportterminal.ui.statusBar.StatusBarFragment;
import com.galnorio.sportterminal.ui.transfer.TransferDialogFragment;
import com.galnorio.sportterminal.ui.withdrawDeposit.deposit.DepositDialogFragment;
import com.galnorio.sportterminal.ui.withdrawDeposit.withdraw.WithdrawDialogFragment;
import com.galnorio.sportterminal.util.CommonUtils;
import java.util.List;

import org.json.JSONObject;

/**
 * Hosts the terminal's product screens (sports, jackpot, lotto, instant win, lotto 5/90) and the
 * reports, deposit, withdraw and send-log dialogs, swapping fragments inside
 * R.id.event_list_container.
 */
public class MainActivity extends FragmentActivity implements GSportsActivityInterface,
        PlaceBetDialogFragment.PlaceBetInterface, GSportsApiManager.GSPortsApi_answerJson, PayoutInterface, UserUpdateListener,
        View.OnClickListener, NetworkStateService.NetworkStateServiceMainInterface,
        MenuBottomSheetDialogFragment.GSportMenuInterface, TransferDialogFragment.TransferInterface,
        GSportsApiManager.GSPortsApi_placeBetAuthorizationInterface, AuthorizationManager.AuthorizationManagerInterface,
        GSportsApiManager.GSPortsApi_placeBetConnectionLostInterface, PrintingFragmentView.PrintingViewInterface,
        NetworkStateService.NetworkStateServiceInterface, GSportEventsManager.BettingSlipDataManagerInterface, PinEntryListener,
        PinManagementListener, BatteryStateService.BatteryIndicatorChangeListener,
        InstantWinDialogFragment.InstantWinPlaceBetInterface {

    FragmentManager m_fragmentViewManager;
    private boolean m_isReportsVisible;
    private boolean m_isSportsVisible;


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
        if (m_fragmentViewManager.L())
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
                    BackStackRecord ft = new BackStackRecord(m_fragmentViewManager);
                    ft.e(optionsFragment);
                    ft.h();
                    // Run the removal of the odd options fragment right away, so it has been
                    // removed before the betting slip transaction below is built.
                    m_fragmentViewManager.O();
                }
            }

            // The swap only happens when the slip is attached. If it is not, nothing is added
            // here, and the lotto 5/90 view is not shown for the sports path.
            if (sportBettingSlipFragment != null && sportBettingSlipFragment.isAdded()) {
                BackStackRecord ft = new BackStackRecord(m_fragmentViewManager);
                ft.e(sportBettingSlipFragment);
                ft.doAddOp(R.id.event_list_container, detailFragment, "lotto_5_90_View", 1);
                ft.h();
            }
        }
        else if (GSportProductManager.getInstance().getProductType() == EProductType.JACKPOT) {
            detailFragment.setProductFrom(EProductType.JACKPOT);
            // With no jackpot selected, the events list is on screen; otherwise the screen depends
            // on the jackpot view type (results or pools).
            if (BettingConfig.instance.selectedJackpot == null) {
                JackpotEventsListFragment jackpotEventsListFragment = (JackpotEventsListFragment)m_fragmentViewManager.findFragmentByTag("jackpotEventsListView");

                if (jackpotEventsListFragment != null && jackpotEventsListFragment.isAdded()) {
                    BackStackRecord ft = new BackStackRecord(m_fragmentViewManager);
                    ft.e(jackpotEventsListFragment);
                    ft.doAddOp(R.id.event_list_container, detailFragment, "lotto_5_90_View", 1);
                    ft.h();
                }
            }
            else {
                if (GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.results) {
                    JackpotResultDetailListFragment resultsDetailListFragment = (JackpotResultDetailListFragment)m_fragmentViewManager.findFragmentByTag("jackpotResultDetailList");

                    if (resultsDetailListFragment != null && resultsDetailListFragment.isAdded()) {
                        BackStackRecord ft = new BackStackRecord(m_fragmentViewManager);
                        ft.e(resultsDetailListFragment);
                        ft.doAddOp(R.id.event_list_container, detailFragment, "lotto_5_90_View", 1);
                        ft.h();
                    }
                }
                else if (GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools) {
                    JackpotBettingSlipFragment jackpotBettingSlipFragment = (JackpotBettingSlipFragment)m_fragmentViewManager.findFragmentByTag("jackpotBettingSlip");
                    JackpotDetailListFragment detailListFragment = (JackpotDetailListFragment)m_fragmentViewManager.findFragmentByTag("jackpotDetailList");

                    // Both jackpot pool fragments must be attached before the swap; if either is
                    // missing, no transaction is made, but the selected odds are still cleared
                    // below.
                    if (jackpotBettingSlipFragment != null && jackpotBettingSlipFragment.isAdded() && detailListFragment != null && detailListFragment.isAdded()) {
                        BackStackRecord ft = new BackStackRecord(m_fragmentViewManager);
                        ft.e(jackpotBettingSlipFragment);
                        ft.e(detailListFragment);
                        ft.doAddOp(R.id.event_list_container, detailFragment, "lotto_5_90_View", 1);
                        ft.h();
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
                    BackStackRecord ft = new BackStackRecord(m_fragmentViewManager);
                    ft.e(menuFragment);
                    ft.h();

                }
                else {
                    LottoResultsFragment resultsFragment = (LottoResultsFragment)m_fragmentViewManager.findFragmentByTag("lottoResults");
                    BackStackRecord ft = new BackStackRecord(m_fragmentViewManager);
                    ft.e(resultsFragment);
                    ft.h();
                }
            } else {
                // Traditional lotto and rapidos use the type detail screen; lotto betting also
                // shows the shared betting slip, so both are removed.
                if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType() == LottoProductItem.ELottoProductItemType.traditionnalLotto || GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType() == LottoProductItem.ELottoProductItemType.rapidos) {
                    LotteryTypeDetailFragment detailsFragment = (LotteryTypeDetailFragment)m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                    BackStackRecord ft = new BackStackRecord(m_fragmentViewManager);
                    ft.e(detailsFragment);
                    ft.h();

                }
                else if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType() == LottoProductItem.ELottoProductItemType.lottoBetting) {
                    LottoBettingDetailFragment detailsFragment = (LottoBettingDetailFragment)m_fragmentViewManager.findFragmentByTag("lottoBetting");
                    BettingSlipFragment bettingSlipFragment = (BettingSlipFragment)m_fragmentViewManager.findFragmentByTag("bettingSlip");

                    BackStackRecord ft = new BackStackRecord(m_fragmentViewManager);
                    ft.e(detailsFragment);
                    ft.e(bettingSlipFragment);
                    ft.h();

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
                BackStackRecord ft = new BackStackRecord(m_fragmentViewManager);
                ft.doAddOp(R.id.event_list_container, detailFragment, "lotto_5_90_View", 1);
                ft.h();
            }
        } else if (GSportProductManager.getInstance().getProductType() == EProductType.INSTANT_WIN) {//Set the product type
            detailFragment.setProductFrom(EProductType.INSTANT_WIN);
            InstantWinEventsListFragment instantWinFragment = (InstantWinEventsListFragment)m_fragmentViewManager.findFragmentByTag("instantWinEventsListVIew");

            if (instantWinFragment != null && instantWinFragment.isAdded()) {
                BackStackRecord ft = new BackStackRecord(m_fragmentViewManager);
                ft.e(instantWinFragment);
                ft.doAddOp(R.id.event_list_container, detailFragment, "lotto_5_90_View", 1);
                ft.h();
            }

        }

        // Set the product type only after the branches above, since they use the old value to
        // choose what to remove.
        GSportProductManager.getInstance().setProductType(EProductType.LOTTO_5_90);
        // Let listeners react to the product change once the new type is stored.
        AppContext.instance.dispatchEvent(EventKind.LOTTO_5_90);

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
            TerminalSession.getInstance().pendingReportsData = data;
            return;
        }

        // reportsMode 1 is the general reports view; the switch below overrides it for particular
        // menu selections.
        TerminalSession.getInstance().reportsMode = 1;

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
                TerminalSession.getInstance().reportsMode = 2;
                break;

            case 15:
                TerminalSession.getInstance().reportsMode = 3;
                if (hasTerminal) {
                    onReportsMenuItemClick(2);
                }
                else {
                    onReportsMenuItemClick(1);
                }
                break;

            case 16:
                TerminalSession.getInstance().reportsMode = 4;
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
                TerminalSession.getInstance().reportsMode = 5;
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
                TerminalSession.getInstance().reportsMode = 6;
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

}
