package com.galnorio.sportterminal.ui;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.work.d0_2;
import com.galnorio.common.Consts;
import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.event.Odd;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.authorizations.AuthorizationManager;
import com.galnorio.sportterminal.services.BatteryStateService;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.instantWin.InstantWinDialogFragment;
import com.galnorio.sportterminal.ui.instantWin.InstantWinMenuBarFragment;
import com.galnorio.sportterminal.ui.instantWin.instantWinEventsList.InstantWinEventsListFragment;
import com.galnorio.sportterminal.ui.jackpot.JackpotBettingSlipFragment;
import com.galnorio.sportterminal.ui.jackpot.JackpotMenuBarFragment;
import com.galnorio.sportterminal.ui.jackpot.jackpotDetailList.JackpotDetailListFragment;
import com.galnorio.sportterminal.ui.jackpot.jackpotEventsList.JackpotEventsListFragment;
import com.galnorio.sportterminal.ui.jackpot.jackpotResultDetailList.JackpotResultDetailListFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailFragment;
import com.galnorio.sportterminal.ui.lotto.lottoBettingDetailFragment.LottoBettingDetailFragment;
import com.galnorio.sportterminal.ui.lotto.lottoMenuBar.LottoMenuBarFragment;
import com.galnorio.sportterminal.ui.lotto.lottoProductsList.LottoProductFragment;
import com.galnorio.sportterminal.ui.lotto.lottoProductsList.LottoProductItem;
import com.galnorio.sportterminal.ui.lotto.lottoResults.LottoResultsFragment;
import com.galnorio.sportterminal.ui.menu.MenuBottomSheetDialogFragment;
import com.galnorio.sportterminal.ui.payout.PayoutInterface;
import com.galnorio.sportterminal.ui.pincomponent.PinManagementListener;
import com.galnorio.sportterminal.ui.sport.GSportsMenuBarFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PlaceBetDialogFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.ui.sport.dialog.ExistingBetbuilderDialog;
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventItem;
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventsListFragment;
import com.galnorio.sportterminal.ui.sport.sportEventsList.oddOptions.SportEventOddOptionsListFragment;
import com.galnorio.sportterminal.ui.transfer.TransferDialogFragment;
import com.galnorio.sportterminal.ui.withdrawDeposit.withdraw.WithdrawDialogFragment;

import app.betting.BettingConfig;
import app.data.AppContext;
import app.data.EventKind;
import app.data.RealmProvider;
import app.data.UserUpdateListener;
import app.eventsync.PinEntryListener;

import io.realm.Realm;

import java.io.File;

public class MainActivity extends FragmentActivity implements GSportsActivityInterface, PlaceBetDialogFragment.PlaceBetInterface, GSportsApiManager.GSPortsApi_answerJson,
        PayoutInterface, UserUpdateListener, View.OnClickListener, NetworkStateService.NetworkStateServiceMainInterface,
        MenuBottomSheetDialogFragment.GSportMenuInterface, TransferDialogFragment.TransferInterface,
        GSportsApiManager.GSPortsApi_placeBetAuthorizationInterface, AuthorizationManager.AuthorizationManagerInterface,
        GSportsApiManager.GSPortsApi_placeBetConnectionLostInterface, PrintingFragmentView.PrintingViewInterface,
        NetworkStateService.NetworkStateServiceInterface, GSportEventsManager.BettingSlipDataManagerInterface,
        PinEntryListener, PinManagementListener, BatteryStateService.BatteryIndicatorChangeListener, InstantWinDialogFragment.InstantWinPlaceBetInterface {

    FragmentManager m_fragmentViewManager;
    private boolean m_isSportsVisible;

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

        if(m_fragmentViewManager.L()) {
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

            if (BettingConfig.instance.selection == null) {
                JackpotEventsListFragment jackpotEventsListFragment = (JackpotEventsListFragment) m_fragmentViewManager.findFragmentByTag("jackpotEventsListView");
                if (jackpotEventsListFragment != null && jackpotMenuBarFragment != null && jackpotMenuBarFragment.isAdded() && jackpotEventsListFragment.isAdded()) {
                    // If fragments are already added to the fragment manager we hide them to show the sports fragments
                    BackStackRecord transaction = new BackStackRecord(m_fragmentViewManager);
                    transaction.e(jackpotMenuBarFragment);
                    transaction.e(jackpotEventsListFragment);
                    transaction.h();
                }
            } else  {
                if (GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.results) {
                    JackpotResultDetailListFragment jackpotResultsDetailListFragment = (JackpotResultDetailListFragment) m_fragmentViewManager.findFragmentByTag("jackpotResultDetailList");
                    if (jackpotResultsDetailListFragment != null && jackpotMenuBarFragment != null && jackpotMenuBarFragment.isAdded() && jackpotResultsDetailListFragment.isAdded()) {
                        // If fragments are already added to the fragment manager we hide them to show the sports fragments
                        BackStackRecord transaction = new BackStackRecord(m_fragmentViewManager);
                        transaction.e(jackpotMenuBarFragment);
                        transaction.e(jackpotResultsDetailListFragment);
                        transaction.h();
                    }
                } else if (GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools) {
                    JackpotBettingSlipFragment jackpotBettingSlipFragment = (JackpotBettingSlipFragment) m_fragmentViewManager.findFragmentByTag("jackpotBettingSlip");
                    JackpotDetailListFragment jackpotListFragment = (JackpotDetailListFragment) m_fragmentViewManager.findFragmentByTag("jackpotDetailList");
                    if (jackpotBettingSlipFragment != null && jackpotMenuBarFragment != null && jackpotMenuBarFragment.isAdded() && jackpotBettingSlipFragment.isAdded() &&
                        jackpotListFragment != null && jackpotListFragment.isAdded()) {
                        // If fragments are already added to the fragment manager we hide them to show the sports fragments
                        BackStackRecord transaction = new BackStackRecord(m_fragmentViewManager);
                        transaction.e(jackpotMenuBarFragment);
                        transaction.e(jackpotBettingSlipFragment);
                        transaction.e(jackpotListFragment);
                        transaction.h();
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
                BackStackRecord transaction = new BackStackRecord(m_fragmentViewManager);
                transaction.e(instantWinMenuBarFragment);
                transaction.e(instantWinEventsListFragment);
                transaction.h();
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
                        BackStackRecord transaction = new BackStackRecord(m_fragmentViewManager);
                        transaction.e(lottoMenuBarFragment);
                        transaction.e(lottoProductFragment);
                        transaction.h();
                    }
                } else {
                    LottoResultsFragment lottoResultsFragment = (LottoResultsFragment) m_fragmentViewManager.findFragmentByTag("lottoResults");
                    if (lottoResultsFragment != null && lottoMenuBarFragment != null && lottoMenuBarFragment.isAdded() && lottoResultsFragment.isAdded()) {
                        // If fragments are already added to the fragment manager we hide them to show the sports fragments
                        BackStackRecord transaction = new BackStackRecord(m_fragmentViewManager);
                        transaction.e(lottoMenuBarFragment);
                        transaction.e(lottoResultsFragment);
                        transaction.h();
                    }
                }
            } else {
                // Details view

                if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType() == LottoProductItem.ELottoProductItemType.traditionnalLotto ||
                    GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType() == LottoProductItem.ELottoProductItemType.rapidos) {
                    LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                    if (lotteryTypeDetailFragment != null && lottoMenuBarFragment != null && lottoMenuBarFragment.isAdded() && lotteryTypeDetailFragment.isAdded()) {
                        // If fragments are already added to the fragment manager we hide them to show the sports fragments
                        BackStackRecord transaction = new BackStackRecord(m_fragmentViewManager);
                        transaction.e(lottoMenuBarFragment);
                        transaction.e(lotteryTypeDetailFragment);
                        transaction.h();
                    }
                } else if (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoProductType() == LottoProductItem.ELottoProductItemType.lottoBetting) {
                    LottoBettingDetailFragment lottoBettingDetailFragment = (LottoBettingDetailFragment) m_fragmentViewManager.findFragmentByTag("lottoBetting");
                    if (lottoBettingDetailFragment != null && lottoMenuBarFragment != null && lottoMenuBarFragment.isAdded() && lottoBettingDetailFragment.isAdded()) {
                        // If fragments are already added to the fragment manager we hide them to show the sports fragments
                        BackStackRecord transaction = new BackStackRecord(m_fragmentViewManager);
                        transaction.e(lottoMenuBarFragment);
                        transaction.e(lottoBettingDetailFragment);
                        transaction.h();
                    }
                }

                GSportsLottoTraditionnalManager.getInstance().setSelectedLottoDataId(null);
                GSportsLottoTraditionnalManager.getInstance().setSelectedDrawId(null);
            }
        }

        if (!menuBarFragment.isAdded() && !bettingSlipFragment.isAdded()) {
            BackStackRecord transaction = new BackStackRecord(m_fragmentViewManager);
            transaction.doAddOp(R.id.menu_bar_container, menuBarFragment, "menuBar", 1);
            transaction.doAddOp(R.id.betting_slip_container, bettingSlipFragment, "bettingSlip", 1);
            transaction.h();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                findViewById(R.id.betting_slip_container).setVisibility(View.GONE);
            } else {
                findViewById(R.id.betting_slip_container).setVisibility(View.VISIBLE);
            }
        }  else if (!menuBarFragment.isAdded()) {
            BackStackRecord transaction = new BackStackRecord(m_fragmentViewManager);
            transaction.doAddOp(R.id.menu_bar_container, menuBarFragment, "menuBar", 1);
            transaction.h();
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
            String appUrl = d0_2.g(MainActivity.this.getApplicationContext(), "team_viewer_download_url");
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
        int topBackStackEntry = m_fragmentViewManager.E() - 1;
        if ("eventsListView".equals(m_fragmentViewManager.D(topBackStackEntry).i)) {
            GSportEventsManager.getInstance().setSelectedEvent(null);
        }
    }

}
