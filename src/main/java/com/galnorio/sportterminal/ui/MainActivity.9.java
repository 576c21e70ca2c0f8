package com.galnorio.sportterminal.ui;

import android.app.Activity;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.event.Odd;
import com.galnorio.common.model.pool.Game;
import com.galnorio.common.user.Currency;
import com.galnorio.common.user.User;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportJackpotManager;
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
import com.galnorio.sportterminal.ui.lotto.lottoProductsList.LottoProductFragment;
import com.galnorio.sportterminal.ui.menu.MenuBottomSheetDialogFragment;
import com.galnorio.sportterminal.ui.payout.PayoutInterface;
import com.galnorio.sportterminal.ui.pincomponent.FeatureSetup;
import com.galnorio.sportterminal.ui.pincomponent.PinConfig;
import com.galnorio.sportterminal.ui.pincomponent.PinManagementDialogFragment;
import com.galnorio.sportterminal.ui.pincomponent.PinManagementListener;
import com.galnorio.sportterminal.ui.sport.GSportsMenuBarFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PlaceBetDialogFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.ui.sport.dialog.ExistingBetbuilderDialog;
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventItem;
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventsListFragment;
import com.galnorio.sportterminal.ui.sport.sportEventsList.oddOptions.SportEventOddOptionsItem;
import com.galnorio.sportterminal.ui.sport.sportEventsList.oddOptions.SportEventOddOptionsListFragment;
import com.galnorio.sportterminal.ui.transfer.TransferDialogFragment;
import com.galnorio.sportterminal.util.CommonUtils;

import app.data.RealmProvider;
import app.data.TerminalSession;
import app.data.UserUpdateListener;
import app.eventsync.PinEntryListener;
import betting.BettingConfig;

import io.realm.Realm;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements GSportsActivityInterface, PlaceBetDialogFragment.PlaceBetInterface, GSportsApiManager.GSPortsApi_answerJson, PayoutInterface, UserUpdateListener, View.OnClickListener, NetworkStateService.NetworkStateServiceMainInterface, MenuBottomSheetDialogFragment.GSportMenuInterface, TransferDialogFragment.TransferInterface, GSportsApiManager.GSPortsApi_placeBetAuthorizationInterface, AuthorizationManager.AuthorizationManagerInterface, GSportsApiManager.GSPortsApi_placeBetConnectionLostInterface, PrintingFragmentView.PrintingViewInterface, NetworkStateService.NetworkStateServiceInterface, GSportEventsManager.BettingSlipDataManagerInterface, PinEntryListener, PinManagementListener, BatteryStateService.BatteryIndicatorChangeListener, InstantWinDialogFragment.InstantWinPlaceBetInterface {

    //region Members
    private Realm mSportRealm;
    private Realm mPoolRealm;
    private Realm mLottoRealm;
    private Realm mInstantWinRealm;
    FragmentManager m_fragmentViewManager;
    // endregion Members

    private void setOddOptionSelection(SportEventOddOptionsListFragment sportEventOddOptionsListFragment, final Odd oddPressed) {
        // Both stay -1 when no adapter row matches the pressed odd by bet type, line and name, and
        // are passed on unchanged in that case.
        int listPosition = -1;
        int index = -1;

        Bt bt = GSportEventsManager.getInstance().findBtByOdd(oddPressed);
        // Find odd position
        if (sportEventOddOptionsListFragment != null) {
            for (int i = 0; i < sportEventOddOptionsListFragment.getSportEventOddOptionsArrayAdapter().getCount(); i++) {
                SportEventOddOptionsItem sportEventOddOptionsItem = sportEventOddOptionsListFragment.getSportEventOddOptionsArrayAdapter().getItem(i);
                if (sportEventOddOptionsItem != null && sportEventOddOptionsItem.getEventId() != null && String.valueOf(bt.getId()).equals(String.valueOf(sportEventOddOptionsItem.getBet().getId()))) {
                    // both line and name must match
                    if (oddPressed.getLine() == null || (oddPressed.getLine().equalsIgnoreCase(sportEventOddOptionsItem.getOddsLine()))) {
                        for (int j = 0; j < sportEventOddOptionsItem.getOddNameLinePairs().size(); j++) {
                            String oddName = sportEventOddOptionsItem.getOddNameLinePairs().get(j).first;
                            String oddLine = sportEventOddOptionsItem.getOddNameLinePairs().get(j).second;
                            // When the pair carries a non-empty line, both name and line must
                            // match; when the line is empty or null, the name alone decides.
                            if((oddLine != null && !oddLine.isEmpty()) ? (oddName.equals(oddPressed.getName()) && oddLine.equals(oddPressed.getLine())) : oddName.equals(oddPressed.getName())) {
                                listPosition = i;
                                index = j;
                                // This break only leaves the inner loop, so a later matching row
                                // overwrites listPosition and index and the last match wins.
                                break;
                            }
                        }
                    }
                }
            }
        }

        // -1 marks "no selected event" or "no bet type"; the betbuilder check below only runs when
        // eventId is 0 or more.
        long lEventId = -1;
        long lBetId = -1;
        if (GSportEventsManager.getInstance().getSelectedEvent() != null) {
            lEventId = GSportEventsManager.getInstance().getSelectedEvent().getEventId();
        }
        if (bt != null) {
            lBetId = bt.getId();
        }
        Event eventPressed = null;

        // The realm is closed in finally on every path, so eventPressed is only read for its
        // fields afterwards and is null when the event id is not found.
        Realm eventsRealm = null;
        try {
            eventsRealm = RealmProvider.getInstance().getSportRealm();
            eventPressed = eventsRealm.where(Event.class).equalTo("id", GSportEventsManager.getInstance().getSelectedEvent().getEventId()).findFirst();
        } finally {
            if (eventsRealm != null && !eventsRealm.isClosed()) {
                eventsRealm.close();
            }
        }

        final long eventId = lEventId;
        final long betId = lBetId;
        final int listPositionFinal = listPosition;
        final int indexFinal = index;

        // If the selected event already has betbuilder selections on the slip, the odd is not
        // added straight away; the dialog lets the user cancel or replace them, and only the
        // update runnable touches the slip.
        if (eventId >= 0 && GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().containsKey(eventId)) {
            Runnable cancelRunnable = new Runnable() {
                @Override
                public void run() {
                }
            };
            Runnable updateEventRunnable = new Runnable() {
                @Override
                public void run() {

                    // The dialog may call this runnable off the UI thread, so the slip and adapter
                    // work is posted to the UI thread.
                    MainActivity.this.runOnUiThread(() -> updateBetbuilderSlip(eventId, betId, listPositionFinal, indexFinal, oddPressed));
                }

                private void updateBetbuilderSlip(long eventId, long betId, int listPositionFinal, int indexFinal, Odd oddPressed) {
                    // The event's betbuilder entries are dropped from both the slip map and the
                    // widget data before the new odd is added, so the slip never holds the old
                    // betbuilder selections next to the new one.
                    GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().remove(eventId);
                    // remove event stored in betbuilder widget data
                    GSportEventsManager.getInstance().removeEventFromBetbuilderWidget(eventId);

                    Realm eventsRealm = null;
                    try {
                        eventsRealm = RealmProvider.getInstance().getSportRealm();
                        // The event and bet type are looked up again by id inside this realm
                        // rather than reusing the earlier objects, since the earlier realm was
                        // closed once the lookup finished.
                        Event bettingSlipEvent = eventsRealm.where(Event.class).equalTo("id", eventId).findFirst();
                        Bt bie = null;
                        if (bettingSlipEvent != null && betId >= 0)
                            bie = bettingSlipEvent.getBts().where().equalTo("id", betId).findFirst();

                        // Row 1 of the options list is the row shown inline in the events list, so
                        // its position is taken from the events adapter and the "1" flag marks it;
                        // every other row keeps its own list position with the "0" flag.
                        if (listPositionFinal == 1 && bettingSlipEvent != null) {
                            SportEventsListFragment sportEventsListFragment = (SportEventsListFragment) m_fragmentViewManager.findFragmentByTag("eventsListView");
                            if (sportEventsListFragment != null) {
                                int eventPosition = sportEventsListFragment.getSportEventsArrayAdapter().getPosition(GSportEventsManager.getInstance().getSelectedEvent());
                                Set<String> eventsWithTwoRows = new HashSet<>(Arrays.asList("Tennis", "Volleyball", "Bowls", "Football", "Boxing", "Motor sport", "Snooker", "Cricket", "MMA", "Squash", "Table tennis", "Winter sports"));
                                int indexToAdd = indexFinal;

                                // For these sports the inline row skips a column, so the second
                                // odd (index 1) is stored at index 2; for example, the second odd
                                // in a Tennis row is stored at index 2.
                                if (indexFinal == 1 && eventsWithTwoRows.contains(bettingSlipEvent.getSportName())) {
                                    indexToAdd += 1;
                                }
                                GSportEventsManager.getInstance().updateBettingSlipEvents(bettingSlipEvent, bie, oddPressed, eventPosition, indexToAdd, "1");
                            }
                        } else if (bettingSlipEvent != null) {
                            GSportEventsManager.getInstance().updateBettingSlipEvents(bettingSlipEvent, bie, oddPressed, listPositionFinal, indexFinal, "0");
                        }
                    } finally {
                        if (eventsRealm != null && !eventsRealm.isClosed()) {
                            eventsRealm.close();
                        }
                    }
                }
            };
            ExistingBetbuilderDialog existingBetbuilderDialog = new ExistingBetbuilderDialog(this, cancelRunnable, updateEventRunnable);
            existingBetbuilderDialog.show();
        } else {
            if (listPosition == 1 && eventPressed != null) {
                SportEventsListFragment sportEventsListFragment = (SportEventsListFragment) m_fragmentViewManager.findFragmentByTag("eventsListView");
                if (sportEventsListFragment != null) {
                    int eventPosition = sportEventsListFragment.getSportEventsArrayAdapter().getPosition(GSportEventsManager.getInstance().getSelectedEvent());
                    Set<String> eventsWithTwoRows = new HashSet<>(Arrays.asList("Tennis", "Volleyball", "Bowls", "Football", "Boxing", "Motor sport", "Snooker", "Cricket", "MMA", "Squash", "Table tennis", "Winter sports"));
                    int indexToAdd = index;

                    if (index == 1 && eventsWithTwoRows.contains(eventPressed.getSportName())) {
                        indexToAdd += 1;
                    }
                    GSportEventsManager.getInstance().updateBettingSlipEvents(eventPressed, bt, oddPressed, eventPosition, indexToAdd, "1");
                }
            } else {
                GSportEventsManager.getInstance().updateBettingSlipEvents(eventPressed, bt, oddPressed, listPosition, index, "0");
            }
        }
    }

    private void setRealmListeners() {
        mSportRealm = RealmProvider.getInstance().getSportRealm();
        mPoolRealm = RealmProvider.getInstance().getPoolRealm();
        mLottoRealm = RealmProvider.getInstance().getLottoRealm();
        mInstantWinRealm = RealmProvider.getInstance().getInstantWinRealm();

        // The second argument tells the listener which realm changed: 0 sport, 1 pool, 2 lotto, 3
        // instant win. These realms are kept in fields so they stay open and the listeners stay
        // registered.
        mSportRealm.addChangeListener(new MainActivityRealmListener(this, 0));
        mPoolRealm.addChangeListener(new MainActivityRealmListener(this, 1));
        mLottoRealm.addChangeListener(new MainActivityRealmListener(this, 2));
        mInstantWinRealm.addChangeListener(new MainActivityRealmListener(this, 3));
    }

    private void showCommissionDialog() {
        TerminalSession.getInstance();
        // Only the first user in the session is used for commission and currency.
        Double commission = ((User) TerminalSession.state.usersData.getUsers().get(0)).getData().getCommission();

        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);

        TerminalSession.getInstance();
        Currency currency = ((User) TerminalSession.state.usersData.getUsers().get(0)).getData().getCurrency();
        // A null commission is shown as 0, formatted with US separators so the decimal point does
        // not follow the device locale.
        double dCommission = commission != null ? commission : 0.0;

        String sCommission;
        if (currency != null) {
            TerminalSession.getInstance();
            sCommission = numberFormat.format(dCommission) + " (" + ((User) TerminalSession.state.usersData.getUsers().get(0)).getData().getCurrency().getName() + ")";
        } else {
            // "(?)" stands in for the currency name when the first user has no currency.
            sCommission = numberFormat.format(dCommission) + " (?)";
        }

        CommonUtils.showInfoDialog(this, this.getResources().getString(R.string.commission), String.format(this.getString(R.string.commission_info_txt), sCommission));
    }

    private void showPinDialog(PinConfig config, FeatureSetup feature) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        PinManagementDialogFragment pinManagementDialogFragment = PinManagementDialogFragment.newInstance(config, feature, this);
        pinManagementDialogFragment.show(fragmentManager, "PinManagementDialogFragment");
    }

    private void unselectEvent(SportEventsListFragment sportEventsListFragment) {
        SportEventItem item = GSportEventsManager.getInstance().getSelectedEvent();

        if (sportEventsListFragment != null && sportEventsListFragment.getSportEventsArrayAdapter() != null && item != null) {

            // check if the event was selected moved up and the odds selected if so we get the new position of the tapped item
            if (GSportEventsManager.getInstance().getIsEventSelectedMovedUp()) {
                // save selected odds before removing
                String[] selectedOdds = GSportEventsManager.getInstance().getSelectedodds().get(0);

                // Removing and adding again moves the selected event from the top back into the
                // list; its new position is read afterwards.
                sportEventsListFragment.getSportEventsArrayAdapter().removeItem(item);
                sportEventsListFragment.getSportEventsArrayAdapter().addItem(item);

                GSportEventsManager.getInstance().setIsEventSelectedMovedUp(false);

                // get the new position of the event
                int tappedItemPosition = sportEventsListFragment.getSportEventsArrayAdapter().getPosition(item);
                GSportEventsManager.getInstance().pullSelectedOddsUpInFunctionOfTheUnselectedItem(tappedItemPosition);

                // update selected odds with the new key of the latest event
                if (selectedOdds != null) {
                    // The saved odds are put back under the event's new position so they keep
                    // pointing at the same event.
                    GSportEventsManager.getInstance().getSelectedodds().append(tappedItemPosition, selectedOdds);
                }
            }

            // nullify selectedEvent
            GSportEventsManager.getInstance().setSelectedEvent(null);

            // The list is redrawn only after the selection is cleared, so no row is still drawn as
            // selected.
            sportEventsListFragment.getSportEventsArrayAdapter().notifyDataSetChanged();
        }
    }

    private void updateAndroidSecurityProvider(Activity callingActivity) {
        try {
            // This updates the platform security provider through Google Play services; if Play
            // services cannot be repaired, the exception is ignored and the activity carries on.
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            // Thrown when Google Play Services is not installed, up-to-date, or enabled
            // Show dialog to allow users to install, update, or otherwise enable Google Play services.
            int errorCode = e.getConnectionStatusCode();
            int serviceCode = d2.e_2.e;
            // When the first check passes, code 18 is shown instead of the error code from the
            // exception.
            int dialogCode = d2.f_2.a(callingActivity, errorCode) ? 18 : errorCode;

            d2.c_2.d.d(dialogCode, 0, callingActivity, null);
        } catch (GooglePlayServicesNotAvailableException e) {
        }
    }

    //region Real Time Update methods

    private void updateBetSlipAmount(Double amount) {
        BettingSlipFragment bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
        GSportsMenuBarFragment menuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
        // The amount is written into the stake only when the stake field does not have focus yet;
        // this takes focus from the menu bar first, so a value the user is typing is not
        // overwritten.
        if (!bettingSlipFragment.getIsStakeHasFocus()) {
            menuBarFragment.setHasFocus(false);
            bettingSlipFragment.setIsStakeHasFocus(true);
            bettingSlipFragment.initStakeAmount();
            bettingSlipFragment.setStakeText(String.valueOf(amount));
        }
    }

    private void updatePoolUI(Realm realm) {
        if (realm != null && m_fragmentViewManager != null) {
            JackpotEventsListFragment jelf = (JackpotEventsListFragment) m_fragmentViewManager.findFragmentByTag("jackpotEventsListView");
            BettingConfig bettingConfig = BettingConfig.current;
            Long selectedJackpotGameId = bettingConfig != null ? bettingConfig.gameId : null;

            // Views are not refreshed while the realm is still inside a write transaction, so they
            // never read half-applied changes.
            if (!realm.isInTransaction()) {
                // With no jackpot game selected, only the events list is refreshed; with one
                // selected, the selected game is loaded again from the changed realm so the detail
                // views use current data.
                if (jelf != null && selectedJackpotGameId == null) {
                    jelf.updateView(realm);
                } else if (selectedJackpotGameId != null) {
                    GSportJackpotManager jackpotManagerInstance = GSportJackpotManager.getInstance();
                    if (jackpotManagerInstance == null) {
                        return;
                    }

                    // findFirst returns null when the game is gone from the realm, and the
                    // selected game is then set to null.
                    jackpotManagerInstance.setSelectedGame(realm.where(Game.class).equalTo("id", selectedJackpotGameId).findFirst());

                    if (jackpotManagerInstance.getJackpotViewType() == GSportJackpotManager.EJackpotViewType.results) {
                        JackpotResultDetailListFragment resultDetailListFh = (JackpotResultDetailListFragment) m_fragmentViewManager.findFragmentByTag("jackpotResultDetailList");
                        if (resultDetailListFh != null) {
                            resultDetailListFh.displayJackpotResultDetailList();
                        }
                    } else if (jackpotManagerInstance.getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools) {
                        JackpotDetailListFragment jpdlf = (JackpotDetailListFragment) m_fragmentViewManager.findFragmentByTag("jackpotDetailList");
                        JackpotBettingSlipFragment jbsf = (JackpotBettingSlipFragment) m_fragmentViewManager.findFragmentByTag("jackpotBettingSlip");

                        if (jpdlf == null || jbsf == null) {
                            return;
                        }

                        Game selectedGame = bettingConfig.game;
                        int selectedGameStatus = selectedGame != null ? selectedGame.getStatus() : -1;
                        // Status 2 keeps the user's selections. Any other status with odds
                        // selected clears them and empties the betting slip, because the pool
                        // changed under them.
                        if (selectedGameStatus != 2 && jackpotManagerInstance.getSelectedJackpotOdds() != null && jackpotManagerInstance.getSelectedJackpotOdds().size() > 0) {
                            jpdlf.displayJackpotDetailList(true);
                            jackpotManagerInstance.clearSelectedJackpotOdds(); // Clear all jackpot odds selected
                            jackpotManagerInstance.updateJackpotBettingSlip(null, null);// Display the betting slip as empty
                        } else {
                            // The argument tells the detail list whether the adapter holds rows to
                            // show.
                            if (jpdlf.getJackpotDetailArrayAdapter() != null && jpdlf.getJackpotDetailArrayAdapter().getCount() > 0) {
                                jpdlf.displayJackpotDetailList(true);
                                jbsf.displayJackpotBettingSlip();
                            } else {
                                jpdlf.displayJackpotDetailList(false);
                                jbsf.displayJackpotBettingSlip();
                            }
                        }
                    }
                }
            }
        }
    }

    private void updateLottoUI(Realm realm) {
        if (realm != null && m_fragmentViewManager != null) {
            LottoProductFragment lottoProductsFragment = null;
            GSportsLottoTraditionnalManager lottoManagerInstance = GSportsLottoTraditionnalManager.getInstance();
            if (lottoManagerInstance == null) {
                return;
            }

            // if user selected a lotto data don't update the view
            if (lottoManagerInstance.getSelectedLottoDataId() == null) {
                lottoProductsFragment = (LottoProductFragment) m_fragmentViewManager.findFragmentByTag("lottoProducts");

                if (lottoProductsFragment != null) {
                    lottoProductsFragment.displayLottoTypes();
                }
            }
        }
    }

    private void updateInstantWinUI(Realm realm) {
        if (realm != null && m_fragmentViewManager != null) {
            // The tag spelling must match the tag the fragment was added with, or this lookup
            // returns null and nothing is refreshed.
            InstantWinEventsListFragment instantWinEventsListFragment = (InstantWinEventsListFragment) m_fragmentViewManager.findFragmentByTag("instantWinEventsListVIew");
            if (instantWinEventsListFragment != null)
                instantWinEventsListFragment.updateView(realm);
        }
    }

    private void updateRealmEvent(JSONArray onlineEvents) {
        Realm realm = null;
        try {
            realm = RealmProvider.getInstance().getSportRealm();
            // Each online event runs in its own transaction, so one bad entry is rolled back
            // without losing the ones before it.
            for (int i = 0; i < onlineEvents.length(); i++) {
                try {
                    JSONObject onlineEvent = onlineEvents.getJSONObject(i);
                    // Entries without an eventId are skipped before a transaction is opened.
                    if (onlineEvent.isNull("eventId")) {
                        continue;
                    }

                    long lEventId = onlineEvent.getLong("eventId");
                    if (!realm.isInTransaction()) {
                        realm.beginTransaction();
                    }
                    Event eventOfTheOnilineEvent = realm.where(Event.class).equalTo("id", lEventId).findFirst();
                    // Events not in the realm, or no longer valid, are skipped; the open
                    // transaction is committed empty so the next entry starts clean.
                    if (eventOfTheOnilineEvent == null || !eventOfTheOnilineEvent.isValid()) {
                        if (realm.isInTransaction()) {
                            realm.commitTransaction();
                        }
                        continue;
                    }

                    // update event status
                    if (!onlineEvent.isNull("eventStatus")) {
                        eventOfTheOnilineEvent.setStatus(onlineEvent.getInt("eventStatus"));
                    }

                    // update Bt
                    if (!onlineEvent.isNull("betTypeId")) {
                        long onilineBtId = onlineEvent.getLong("betTypeId");
                        Bt bt = eventOfTheOnilineEvent.getBts().where().equalTo("id", onilineBtId).findFirst();
                        if (bt != null) {
                            if (!onlineEvent.isNull("betTypeStatus")) {
                                bt.setStatus(onlineEvent.getInt("betTypeStatus"));
                            }

                            // update ODD
                            if (!onlineEvent.isNull("oddName")) {
                                Odd oddToUpdate = null;
                                // A line that is missing, empty, or the literal text "null" counts
                                // as no line, and the odd is then matched by name alone, taking
                                // the first odd with that name.
                                if (!onlineEvent.isNull("betTypeLine") && !onlineEvent.getString("betTypeLine").equals("null") && !onlineEvent.getString("betTypeLine").isEmpty()) {
                                    oddToUpdate = bt.getOdds().where().equalTo("n", onlineEvent.getString("oddName")).and().equalTo("l", onlineEvent.getString("betTypeLine")).findFirst();
                                } else {
                                    oddToUpdate = bt.getOdds().where().equalTo("n", onlineEvent.getString("oddName")).findFirst();
                                }

                                if (oddToUpdate != null) {
                                    if (!onlineEvent.isNull("oddStatus")) {
                                        oddToUpdate.setStatus(onlineEvent.getInt("oddStatus"));
                                    }
                                    if (!onlineEvent.isNull("oddPrice")) {
                                        // The price is stored as the string it arrives as.
                                        oddToUpdate.setPrice(onlineEvent.getString("oddPrice"));
                                    }
                                }
                            }
                        }
                    }
                    if (realm.isInTransaction()) {
                        realm.commitTransaction();
                    }
                } catch (JSONException e) {
                    // A malformed field cancels only this entry's transaction; the loop goes on to
                    // the next entry.
                    if (realm != null && realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (realm != null && realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        } finally {
            // The realm is closed whatever happens, including when the loop ends on an exception.
            if (realm != null && !realm.isClosed()) {
                realm.close();
            }
        }
    }

    //endregion Real Time Update methods

}
