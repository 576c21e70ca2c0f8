package com.galnorio.sportterminal.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import app.data.RealmProvider;
import app.data.TerminalSession;
import app.data.UserUpdateListener;
import app.eventsync.EventSyncManager;
import app.eventsync.PinEntryListener;
import com.galnorio.common.sportService.AlarmUpdaterSportService;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.authorizations.AuthorizationManager;
import com.galnorio.sportterminal.services.BatteryStateService;
import com.galnorio.sportterminal.services.LocationService;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.instantWin.InstantWinDialogFragment;
import com.galnorio.sportterminal.ui.instantWin.InstantWinMenuBarFragment;
import com.galnorio.sportterminal.ui.jackpot.JackpotMenuBarFragment;
import com.galnorio.sportterminal.ui.lotto.lottoMenuBar.LottoMenuBarFragment;
import com.galnorio.sportterminal.ui.menu.MenuBottomSheetDialogFragment;
import com.galnorio.sportterminal.ui.payTable.PayTableFragment;
import com.galnorio.sportterminal.ui.payout.PayoutInterface;
import com.galnorio.sportterminal.ui.pincomponent.PinManagementListener;
import com.galnorio.sportterminal.ui.sport.GSportsMenuBarFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipItem;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PlaceBetDialogFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventItem;
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventsListFragment;
import com.galnorio.sportterminal.ui.sport.sportEventsList.oddOptions.SportEventOddOptionsListFragment;
import com.galnorio.sportterminal.ui.transfer.TransferDialogFragment;
import com.galnorio.sportterminal.util.CommonUtils;
import com.galnorio.sportterminal.util.LocationPermissionHelper;

import io.realm.Realm;
import java.util.ArrayList;

/**
 * Main terminal screen. It hosts the sport, jackpot, lotto and instant-win fragments and receives
 * callbacks from the API, network, battery, authorization and event-sync singletons. Fragments are
 * looked up by fixed tags such as "menuBar", "bettingSlip", "oddOptions", "eventsListView" and
 * "payoutTable", so those tags must match the ones used when the fragments are added.
 */
public class MainActivity extends FragmentActivity implements
        GSportsActivityInterface,
        PlaceBetDialogFragment.PlaceBetInterface,
        GSportsApiManager.GSPortsApi_answerJson,
        PayoutInterface,
        UserUpdateListener, View.OnClickListener,
        NetworkStateService.NetworkStateServiceMainInterface,
        MenuBottomSheetDialogFragment.GSportMenuInterface, TransferDialogFragment.TransferInterface,
        GSportsApiManager.GSPortsApi_placeBetAuthorizationInterface, AuthorizationManager.AuthorizationManagerInterface,
        GSportsApiManager.GSPortsApi_placeBetConnectionLostInterface,
        PrintingFragmentView.PrintingViewInterface,
        NetworkStateService.NetworkStateServiceInterface,
        GSportEventsManager.BettingSlipDataManagerInterface,
        PinEntryListener, PinManagementListener, BatteryStateService.BatteryIndicatorChangeListener,
        InstantWinDialogFragment.InstantWinPlaceBetInterface {

    private static final String IS_REPORT_VISIBLE = "isReportVisible";
    private static final String ARG_SPORT_VISIBLE = "ARG_SPORT_VISIBLE";

    ActivityResultLauncher requestLocationPermissionLauncher;
    private LocationPermissionHelper m_locationPermissionHelper;

    private Handler m_waitForPrintingView;
    FragmentManager m_fragmentViewManager;

    Boolean existsInDorvovanDeviceList;

    private Realm mSportRealm;
    private Realm mPoolRealm;
    private Realm mLottoRealm;
    private Realm mInstantWinRealm;
    private boolean m_isReportsVisible;
    private boolean m_isSportsVisible;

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
            m_isSportsVisible = savedInstanceState.getBoolean(ARG_SPORT_VISIBLE);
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
            if (TerminalSession.sInstance.currentUser == null) {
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
        eventSyncManager.listener = this;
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
        if (null != EventSyncManager.sInstance.updateExecutor) {
            EventSyncManager.getInstance();
            if (!EventSyncManager.sInstance.updateExecutor.isShutdown()) {
                EventSyncManager.getInstance();
                EventSyncManager.sInstance.updateExecutor.shutdownNow();
            }
        }

        EventSyncManager.getInstance();
        if (null != EventSyncManager.sInstance.rescheduleExecutor) {
            EventSyncManager.getInstance();
            if (!EventSyncManager.sInstance.rescheduleExecutor.isShutdown()) {
                EventSyncManager.getInstance();
                EventSyncManager.sInstance.rescheduleExecutor.shutdownNow();
            }
        }

        LocationService.getInstance().disableGPS();

        m_waitForPrintingView = null;

        // Cancel the sport update alarm if it is scheduled
        EventSyncManager eventSyncManager = EventSyncManager.getInstance();
        // Rebuilding a PendingIntent with the same service, request code 0 and intent matches the
        // one that was scheduled, so AlarmManager.cancel can find it. From Android S on a
        // mutability flag is required, which is why FLAG_MUTABLE is passed there.
        if (eventSyncManager.isAlarmScheduled) {
            eventSyncManager.isAlarmScheduled = false;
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
            BackStackRecord fragmentTransaction = new BackStackRecord(m_fragmentViewManager);

            fragmentTransaction.e(fragment);
            fragmentTransaction.h();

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
            if (m_fragmentViewManager.getBackStackEntryAt(i).i.compareTo("oddOptions") == 0) {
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
                BackStackRecord fragmentTransaction = new BackStackRecord(m_fragmentViewManager);

                fragmentTransaction.e(sportEventOddOpsFrag);
                fragmentTransaction.h();
            }

            // This pops the back stack so the events list is shown again under the removed odds
            // fragment.
            m_fragmentViewManager.O();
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
}
