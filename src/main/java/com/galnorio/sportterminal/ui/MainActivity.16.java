package com.galnorio.sportterminal.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import app.data.AppContext;
import app.data.DateFormatter;
import app.data.SettingsFlags;
import app.data.TerminalSession;
import app.data.UserUpdateListener;
import app.eventsync.PinEntryListener;
import com.galnorio.sportterminal.ActivityStoppedManager;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.authorizations.AuthorizationManager;
import com.galnorio.sportterminal.services.BatteryStateService;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.instantWin.InstantWinDialogFragment;
import com.galnorio.sportterminal.ui.instantWin.InstantWinMenuBarFragment;
import com.galnorio.sportterminal.ui.jackpot.JackpotMenuBarFragment;
import com.galnorio.sportterminal.ui.login.LoginFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailEditFragment.LotteryTypeDetailEditGridFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailFragment;
import com.galnorio.sportterminal.ui.lotto.lottoBettingDetailFragment.LottoBettingDetailFragment;
import com.galnorio.sportterminal.ui.lotto.lottoMenuBar.LottoMenuBarFragment;
import com.galnorio.sportterminal.ui.lotto.lottoProductsList.LottoProductFragment;
import com.galnorio.sportterminal.ui.lotto.lottoProductsList.LottoProductItem;
import com.galnorio.sportterminal.ui.menu.MenuBottomSheetDialogFragment;
import com.galnorio.sportterminal.ui.payout.PayoutInterface;
import com.galnorio.sportterminal.ui.pincomponent.PinManagementListener;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PlaceBetDialogFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventsArrayAdapter;
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventsListFragment;
import com.galnorio.sportterminal.ui.transfer.TransferDialogFragment;
import java.util.Date;
import java.util.List;

public class MainActivity extends FragmentActivity implements GSportsActivityInterface, PlaceBetDialogFragment.PlaceBetInterface,
        GSportsApiManager.GSPortsApi_answerJson, PayoutInterface, UserUpdateListener, View.OnClickListener,
        NetworkStateService.NetworkStateServiceMainInterface, MenuBottomSheetDialogFragment.GSportMenuInterface,
        TransferDialogFragment.TransferInterface, GSportsApiManager.GSPortsApi_placeBetAuthorizationInterface, AuthorizationManager.AuthorizationManagerInterface,
        GSportsApiManager.GSPortsApi_placeBetConnectionLostInterface, PrintingFragmentView.PrintingViewInterface,
        NetworkStateService.NetworkStateServiceInterface, GSportEventsManager.BettingSlipDataManagerInterface,
        PinEntryListener, PinManagementListener, BatteryStateService.BatteryIndicatorChangeListener,
        InstantWinDialogFragment.InstantWinPlaceBetInterface
{
    FragmentManager m_fragmentViewManager;

    private boolean m_isSportsVisible;
    private boolean m_isReportsVisible;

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
        // The login screen is only set up or refreshed when extraSettings is off in the terminal
        // session.
        if(!TerminalSession.instance.extraSettings)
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
                getString(R.string.terminal) + " " + AppContext.context.terminalName);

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
                if(((LottoProductItem)lottoProductFragment.getAdapter().getLottoProductsItems().get(i)).getLottoDataId()
                        .equals(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId()))
                {
                    temp = ((LottoProductItem) lottoProductFragment.getAdapter().getLottoProductsItems().get(i));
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

                // The transaction is built directly on the fragment manager: e() is given the
                // product list fragment and doAddOp() adds the detail fragment into the events
                // container under the "lotteryTypeDetail" tag, with 1 as the add operation code;
                // h() finishes the transaction.
                BackStackRecord mTransaction = new BackStackRecord(m_fragmentViewManager);
                mTransaction.e(lottoProductFragment);
                // operation 1: add
                mTransaction.doAddOp(R.id.event_list_container, objLotteryDetailfragment, "lotteryTypeDetail", 1);
                mTransaction.h();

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
                if(((LottoProductItem)lottoProductFragment.getAdapter().getLottoProductsItems().get(i)).getLottoDataId()
                        .equals(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId()))
                {
                    temp = ((LottoProductItem) lottoProductFragment.getAdapter().getLottoProductsItems().get(i));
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
                BackStackRecord mTransaction = new BackStackRecord(m_fragmentViewManager);
                mTransaction.e(lottoProductFragment);
                // operation 1: add
                mTransaction.doAddOp(R.id.event_list_container, objLotteryBettingDetailfragment, "lottoBetting", 1);
                mTransaction.doAddOp(R.id.betting_slip_container, objBettingslipFragment, "bettingSlip", 1);
                mTransaction.h();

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

}
