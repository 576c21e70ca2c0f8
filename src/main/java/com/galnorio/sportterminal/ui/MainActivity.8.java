package com.galnorio.sportterminal.ui;

import android.Manifest;
import android.os.Build;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import config.BettingConfig;
import app.data.RealmProvider;
import app.data.TerminalSession;
import app.data.UserUpdateListener;
import app.eventsync.PinEntryListener;
import logging.AppLogger;
import app.sync.InstantWinSyncManager;

import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.instantWin.FastGame;
import com.galnorio.common.model.pool.Game;
import com.galnorio.common.model.pool.PoolEvent;
import com.galnorio.common.user.Permission;
import com.galnorio.common.user.User;
import com.galnorio.sportterminal.ActivityStoppedManager;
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
import com.galnorio.sportterminal.ui.jackpot.JackpotBettingSlipFragment;
import com.galnorio.sportterminal.ui.jackpot.JackpotMenuBarFragment;
import com.galnorio.sportterminal.ui.jackpot.jackpotDetailList.JackpotDetailItem;
import com.galnorio.sportterminal.ui.jackpot.jackpotDetailList.JackpotDetailListFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailEditFragment.LotteryTypeDetailEditGridFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailItem;
import com.galnorio.sportterminal.ui.lotto.lottoMenuBar.LottoMenuBarFragment;
import com.galnorio.sportterminal.ui.menu.MenuBottomSheetDialogFragment;
import com.galnorio.sportterminal.ui.payout.PayoutInterface;
import com.galnorio.sportterminal.ui.pincomponent.PinManagementListener;
import com.galnorio.sportterminal.ui.sport.GSportsMenuBarFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PlaceBetDialogFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.ui.transfer.TransferDialogFragment;
import com.galnorio.sportterminal.util.CommonUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.realm.Realm;

public class MainActivity extends FragmentActivity  implements GSportsActivityInterface,
        PlaceBetDialogFragment.PlaceBetInterface, GSportsApiManager.GSPortsApi_answerJson,
        PayoutInterface, UserUpdateListener, View.OnClickListener, NetworkStateService.NetworkStateServiceMainInterface,
        MenuBottomSheetDialogFragment.GSportMenuInterface, TransferDialogFragment.TransferInterface,
        GSportsApiManager.GSPortsApi_placeBetAuthorizationInterface,
        AuthorizationManager.AuthorizationManagerInterface,
        GSportsApiManager.GSPortsApi_placeBetConnectionLostInterface,
        PrintingFragmentView.PrintingViewInterface, NetworkStateService.NetworkStateServiceInterface,
        GSportEventsManager.BettingSlipDataManagerInterface, PinEntryListener, PinManagementListener,
        BatteryStateService.BatteryIndicatorChangeListener, InstantWinDialogFragment.InstantWinPlaceBetInterface
{
    final String TAG;

    FragmentManager m_fragmentViewManager;

    Boolean existsInDorvovanDeviceList;

    /**
     * Request for location permission
     */
    ActivityResultLauncher<String> requestLocationPermissionLauncher;

    private void onValidatePrepaidSelection(String barcodeData) {
        /* check permission and request prepaid user when authorized */
        int permissionGetPrepaidUserRequestLevel = 0;
        TerminalSession.getInstance();
        // Only the first session user's permissions are checked, so the user list must hold at
        // least one entry when a prepaid barcode is entered.
        List<User> users = TerminalSession.sessionData.userList.getUsers();
        User user = users.get(0);

        // When several permissions carry this code the last one seen wins; without any match the
        // level stays 0 and no request is sent.
        for (Permission permission : user.getPermissions()) {
            if (permission.getCodeAttribute().compareTo("CASHBOX_PREPAID_WITHDRAW") == 0) {
                permissionGetPrepaidUserRequestLevel = permission.getPermissionLevel();
            }
        }
        // Level 3 or higher is required; a null request result is treated as a network failure.
        if (permissionGetPrepaidUserRequestLevel >= 3) {
            /* Authorized. request prepaid validation */
            if (GSportsApiManager.getInstance().sendGetPrepaidUserRequest(this, barcodeData, null) == null) {
                /* Send prepaid user request has failed => display info network issue message */
                displayNetworkStatusDialog(true);
            }
        }
    }

    /* function to pop back stack, or to queue it when the activity is stopped */
    final void popBackStack() {
        // While the activity is stopped the pop is queued in ActivityStoppedManager instead of
        // run, so the fragment manager is not touched in a stopped state.
        if(!ActivityStoppedManager.getInstance().getIsActivityStopped()) {
            /** activity is not stopped */
            m_fragmentViewManager.popBackStack();
        }
        else {
            /** activity is stopped
             *  -> add to the activity stopped queue the action 'popBackStack'
             */
            ActivityStoppedManager.getInstance().addActionToDo(ActivityStoppedManager.EActionsToDo.POP_BACK_STACK_IS_REQUIRED);
        }
    }

    private void pressEnterOnJackpotSearch(JackpotMenuBarFragment jackpotMenuBarFragment, String input) {
        /** jackpot search bar press enter key management **/
        jackpotMenuBarFragment.setSearchBarText(input);
        // An empty search bar in pools view with a current game means Enter advances: it opens
        // place bet when nothing or the last item is selected, otherwise it selects the next item.
        if(GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools &&
                jackpotMenuBarFragment.getIsSearchBarEmpty() && BettingConfig.poolState.currentGame != null) {
            JackpotBettingSlipFragment jackpotBettingSlipFragment = (JackpotBettingSlipFragment) m_fragmentViewManager.findFragmentByTag("jackpotBettingSlip");

            if (GSportJackpotManager.getInstance().getSelectedJackpotDetailItem() == null) {
                if (jackpotBettingSlipFragment != null) {
                    /* Open Jackpot Betting Slip to Place Bet button */
                    jackpotBettingSlipFragment.showPlaceBetJackpot();
                }
            }
            else {
                /* check if selected jackpot detail item is the last item */
                JackpotDetailListFragment jackpotDetailListFragment = (JackpotDetailListFragment) m_fragmentViewManager.findFragmentByTag("jackpotDetailList");
                JackpotDetailItem selectedDetailItem = GSportJackpotManager.getInstance().getSelectedJackpotDetailItem();

                /* get selected jackpot detail item order */
                int selectedDetailItemOrder;
                // The show order of the selected event is compared with the adapter count, so show
                // order is treated as one-based: order equal to count means the last item, and
                // getItem(order) is the next item.
                PoolEvent event = BettingConfig.poolState.currentGame.getEvents().where()
                        .equalTo("id", selectedDetailItem.getPoolEventId()).findFirst();
                selectedDetailItemOrder = event.getShowOrder();

                /* If order is equal to the last event */
                if (selectedDetailItemOrder == jackpotDetailListFragment.getJackpotDetailArrayAdapter().getCount()) {
                    if (jackpotBettingSlipFragment != null) {
                        /* Open Jackpot Betting Slip to Place Bet button */
                        jackpotBettingSlipFragment.showPlaceBetJackpot();
                    }
                }
                else {
                    /* move selected event detail item to the next item */
                    jackpotDetailListFragment.onDeselectJackpotDetailItem();
                    jackpotDetailListFragment.selectListItemByShortcut((JackpotDetailItem) jackpotDetailListFragment.getJackpotDetailArrayAdapter().getItem(selectedDetailItemOrder));
                }
            }
        }
        else {
            if (!jackpotMenuBarFragment.getIsSearchBarEmpty()) {
                /* check if barcode is entered in the searchBar */
                String searchBarBarcode = jackpotMenuBarFragment.getSearchBarText();
                boolean barcodeIsPrepaid = false;
                // Classifies the entered text as prepaid when it starts with one or more zeros:
                // group(0) is the whole zero-prefixed match, group(1) the digits after the leading
                // zeros. For "000123456", group(0) is "000123456" and group(1) is "123456".
                Pattern pattern = Pattern.compile("0+(\\d+)");
                Matcher matchPrepaidBarcode = pattern.matcher(searchBarBarcode);
                if (searchBarBarcode.startsWith("0") && matchPrepaidBarcode.find()) {
                    searchBarBarcode = matchPrepaidBarcode.group(1);
                    barcodeIsPrepaid = true;
                }
                // Barcode routing keys on length: a stripped prepaid code longer than 5 digits
                // whose full match is under 16 characters, or a plain code of 6 to 15 characters,
                // goes to barcode validation; 16 characters or more goes to prepaid validation.
                // Shorter input falls through to the shortcut lookups below.
                if (searchBarBarcode.length() > 5 && barcodeIsPrepaid == true && matchPrepaidBarcode.group(0).length() < 16) {
                    onValidateBarcodeSelection(searchBarBarcode);
                    jackpotMenuBarFragment.initSearchBar();
                }
                else if (searchBarBarcode.length() > 5 && barcodeIsPrepaid == false && searchBarBarcode.length() < 16) {
                    onValidateBarcodeSelection(searchBarBarcode);
                    jackpotMenuBarFragment.initSearchBar();
                }
                else if (barcodeIsPrepaid == true && matchPrepaidBarcode.group(0).length() >= 16   ) {
                    onValidatePrepaidSelection(matchPrepaidBarcode.group(0));
                    jackpotMenuBarFragment.initSearchBar();
                }
                else if (barcodeIsPrepaid == false && searchBarBarcode.length() >= 16) {
                    onValidatePrepaidSelection(searchBarBarcode);
                    jackpotMenuBarFragment.initSearchBar();
                }
                else {
                    // Shortcut lookup depends on state: with no current game the input is a pool
                    // game id; with a game and an unselected detail item it is an item index; with
                    // an item selected it is an odd index.
                    if(BettingConfig.poolState.currentGame == null) {
                        /* check if entered id match a jackpot game id in the jackpot list to show the jackpot pools/results detail list */
                        if (selectPoolGame(searchBarBarcode) == true) {
                            jackpotMenuBarFragment.initSearchBar();
                        }
                    }
                    else if(BettingConfig.poolState.currentGame != null &&
                            GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools) {
                        if (GSportJackpotManager.getInstance().getSelectedJackpotDetailItem() == null) {
                            /* check if entered value match a jackpot detail item index in jackpot detail list */
                            if (isSelectJackpotDetailItem(searchBarBarcode) == true) {
                                jackpotMenuBarFragment.initSearchBar();
                            }
                        } else {
                            /* check if entered value match an odd index in jackpot detail list for the current event */
                            if (isSelectJackpotDetailOdd(jackpotMenuBarFragment.getSearchBarText()) == true) {
                                jackpotMenuBarFragment.initSearchBar();
                            }
                        }
                    }
                }
            }
        }
    }

    private void pressEnterOnLottoSearch(LottoMenuBarFragment lottoMenuBarFragment, String input) {
        /** lotto search bar press enter key management **/
        lottoMenuBarFragment.setSearchBarText(input);
        // While the line edit grid is open, Enter only applies the edited line and ignores the
        // search text.
        if(GSportsLottoTraditionnalManager.getInstance().getIsEditLineFragmentShown()) {
            LotteryTypeDetailEditGridFragment lotteryTypeDetailEditGridFragment =
                    (LotteryTypeDetailEditGridFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetailEdit");
            if(lotteryTypeDetailEditGridFragment != null){
                lotteryTypeDetailEditGridFragment.updateLineByShortcut();
            }
        }
        else if(lottoMenuBarFragment.getIsSearchBarEmpty()) {
            if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null &&
                    GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() == null) {
                LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                // Rapidos products move focus to the stake field instead of opening place bet.
                if(GSportProductManager.getInstance().getProductType() != GSportProductManager.EProductType.RAPIDOS) {
                    if(lotteryTypeDetailFragment != null) {
                        /* Open Lotto Betting Slip to Place Bet button */
                        lotteryTypeDetailFragment.onPlaceBet();
                    }
                }
                else {
                    if(lotteryTypeDetailFragment != null) {
                        lottoMenuBarFragment.setHasFocus(false);
                        /* Open Lotto Betting Slip the focus on stake edittext */
                        lotteryTypeDetailFragment.setIsStakeHasFocus(true);
                    }
                }
            }
            else if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null &&
                    GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() != null) {
                LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");

                /* check if selected lottery type detail item is the last item */
                int selectedDetailItemOrder = GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem().getId();

                /* If order is equal to the last event */
                if (selectedDetailItemOrder == lotteryTypeDetailFragment.getLotteryTypeDetailArrayAdapter().getCount()) {
                    if(GSportProductManager.getInstance().getProductType() != GSportProductManager.EProductType.RAPIDOS) {
                        /* Open Lotto Betting Slip to Place Bet button */
                        lotteryTypeDetailFragment.onPlaceBet();
                    }
                    else {
                        /* Open Lotto Betting Slip the focus on stake edittext */
                        lotteryTypeDetailFragment.setIsStakeHasFocus(true);
                    }
                } else {
                    /* move selected event detail item to the next item */
                    lotteryTypeDetailFragment.onDeselectLotteryTypeDetailItem();
                    lotteryTypeDetailFragment.selectListItemByShortcut((LotteryTypeDetailItem) lotteryTypeDetailFragment.getLotteryTypeDetailArrayAdapter().getItem(selectedDetailItemOrder));
                }
            }
        }
        else {
            /* check if barcode is entered in the searchBar */
            String searchBarBarcode = lottoMenuBarFragment.getSearchBarText();
            boolean barcodeIsPrepaid = false;
            Pattern pattern = Pattern.compile("0+(\\d+)");
            Matcher matchPrepaidBarcode = pattern.matcher(searchBarBarcode);
            if (searchBarBarcode.startsWith("0") && matchPrepaidBarcode.find()) {
                searchBarBarcode = matchPrepaidBarcode.group(1);
                barcodeIsPrepaid = true;
            }
            if (searchBarBarcode.length() > 5 && barcodeIsPrepaid == true && matchPrepaidBarcode.group(0).length() < 16) {
                onValidateBarcodeSelection(searchBarBarcode);
                lottoMenuBarFragment.initSearchBar();
            }
            else if (searchBarBarcode.length() > 5 && barcodeIsPrepaid == false && searchBarBarcode.length() < 16) {
                onValidateBarcodeSelection(searchBarBarcode);
                lottoMenuBarFragment.initSearchBar();
            }
            else if (barcodeIsPrepaid == true  && matchPrepaidBarcode.group(0).length() >= 16 ) {
                onValidatePrepaidSelection(matchPrepaidBarcode.group(0));
                lottoMenuBarFragment.initSearchBar();
            }
            else if (barcodeIsPrepaid == false && searchBarBarcode.length() >= 16) {
                onValidatePrepaidSelection(searchBarBarcode);
                lottoMenuBarFragment.initSearchBar();
            }
            else {
                if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() == null ) {
                    /* check if entered id match a lotto game id in the lotto list to show the lottery type detail list */
                    if (selectLottoProduct(searchBarBarcode) == true) {
                        lottoMenuBarFragment.initSearchBar();
                    }
                }
                else if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null
                        && GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() == null) {
                    /* check if entered value match a lottery type detail item index in lottery type detail list */
                    if (isSelectLotteryTypeDetailItem(searchBarBarcode) == true) {
                        lottoMenuBarFragment.initSearchBar();
                    }
                }
            }
        }
    }

    private void pressEnterOnSportSearch(GSportsMenuBarFragment menuBarFragment, BettingSlipFragment bettingSlipFragment, String input) {
        /** sport search bar press enter key management **/
        menuBarFragment.setSearchBarText(input);
        // A four-character input of the form "*#" plus two digits, such as "*#12", is a menu
        // shortcut; the two digits are passed on and the bar is cleared.
        if(menuBarFragment.getSearchBarText().startsWith("*#") &&
                menuBarFragment.getSearchBarText().length() == 4 && (menuBarFragment.getSearchBarText().substring(2)).matches("[0-9]{2}")) {
            /* *#XX for different actions */
            activeMenuShortcuts(menuBarFragment.getSearchBarText().substring(2));
            menuBarFragment.initSearchBar();
        }
        menuBarFragment.onPressEnterKey();

        /* get the name of the top back stack entry */
        int number = m_fragmentViewManager.getBackStackEntryCount() - 1;
        // Reads the name of the topmost back stack entry; this assumes the stack holds at least
        // one entry, since index -1 would throw.
        String entryName = m_fragmentViewManager.getBackStackEntryAt(number).getName();
        if(entryName != null) {
            // With an empty bar and a non-empty betting slip, Enter moves focus to the stake
            // amount, but only from the events list with no selected event or from the odd options
            // with one selected.
            if(menuBarFragment.getIsSearchBarEmpty() && (!GSportEventsManager.getInstance().getBettingSlipEvents().isEmpty() ||
                    !GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().isEmpty()) &&
                    ((GSportEventsManager.getInstance().getSelectedEvent() == null && entryName.compareTo("eventsListView") == 0) ||
                    (GSportEventsManager.getInstance().getSelectedEvent() != null && entryName.compareTo("oddOptions") == 0)) ) {
                /* Open the Betting Slip to focus on stake amount */
                bettingSlipFragment.initStakeAmount();
                /* Betting slip fragment has the focus on stake amount */
                menuBarFragment.setHasFocus(false);
                bettingSlipFragment.setIsStakeHasFocus(true);
            }
        }

        /* show more bet type options if search bar is empty */
        if(menuBarFragment.getIsSearchBarEmpty() && GSportEventsManager.getInstance().getSelectedEvent() != null) {
            // The events Realm is closed in finally so every path, including exceptions from the
            // query, releases it.
            final Realm realm = RealmProvider.getInstance().getEventsRealm();
            try {
                Event selectedEvent = realm.where(Event.class).
                        equalTo("id", Long.valueOf(GSportEventsManager.getInstance().getSelectedEvent().getEventId()))
                        .findFirst();
                // More bet type options open only from the events list and only for an event that
                // has a positive bet type count.
                if (entryName != null && entryName.compareTo("eventsListView") == 0 &&
                        selectedEvent != null && selectedEvent.getbtCount() > 0) {

                    /* get event from database */
                    final Event modelEvent = realm.where(Event.class).
                            equalTo("id", Long.valueOf(GSportEventsManager.getInstance().getSelectedEvent().getEventId()))
                            .findFirst();

                    /* show odds options */
                    onShowMoreOddsOptions(modelEvent);
                }
            } finally {
                RealmProvider.closeRealm(realm);
            }
        }

        menuBarFragment.initSearchBar();
    }

    private void printerErrorMessage(String error) {
        AppLogger.log("MainActivity: printer error: " + error);
        BettingSlipFragment bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
        if(bettingSlipFragment != null && AuthorizationManager.getInstance().getAuthorizationKey() != null)  {
            // The betting slip update runs on the UI thread because this handler can be called
            // from elsewhere; it is skipped without an authorization key.
            Runnable bettingSlip = new BettingSlipRunnable(bettingSlipFragment, 1);
            MainActivity.this.runOnUiThread(bettingSlip);
        }

        /* reset place bet process flags */
        BettingSlipFragment.s_isInPlaceBetProcess = false;
        JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess = false;
        GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = false;
        GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess = false;
        GSportsLotto5_90Manager.s_isInLotto5_90PlaceProcess = false;

        /* sport: reset reprint bet fields */
        GSportEventsManager.getInstance().clearReprintBet();

        /* Jackpot: reset reprint game fields */
        GSportJackpotManager.getInstance().clearReprintGame();
        GSportJackpotManager.getInstance().setGameToPrint(null);

        /* Lotto: reset reprint game fields */
        GSportsLottoTraditionnalManager.getInstance().clearReprintLottoGame();

        /* Instant win: reset reprint game fields */
        GSportsInstantWinManager.getInstance().clearReprintGame();

        /* Lotto 5/90: reset reprint game fields */
        GSportsLotto5_90Manager.getInstance().clearReprintGame();

        CommonUtils.showInfoDialog(MainActivity.this, MainActivity.this.getResources().getString(R.string.operation_result),
                error);
    }

    private void requestLocationPermissionIfNeeded() {
        // On devices in the Dorvovan list location is never requested.
        if(existsInDorvovanDeviceList) {
            // Dorvovan API location disabled
            return;
        }

        // Check if location permission is already granted or not
        if (LocationService.getInstance().hasLocationPermissions()) {
            // Location permission is already granted, do nothing and return
            return;
        }

        // Show the rationale first when required on SDK Api >= 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Inform user about permission and ask again for location permission
            CommonUtils.showInfoAlertDialog(this, getString(R.string.info),
                    getString(R.string.no_location_service_provided),
                    getString(R.string.check_permission),
                    true, true, true,
                    new CommonUtils.AlertDialogClickListener() {
                        @Override
                        public void onPositiveButtonClick() {
                            requestLocationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
                        }

                        @Override
                        public void onNegativeButtonClick() {
                            String tag = TAG;
                        }
                    });
        } else {
            // Ask for location permission
            requestLocationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    private boolean selectInstantWinGame(String input) {
        Realm realm = null;
        try {
            // Conversion de la chaîne en long
            long instantWinId = Long.parseLong(input);

            // Instance de Realm
            realm = RealmProvider.getInstance().getInstantWinRealm();

            // Exécution de la requête sur FastGame
            FastGame instantWin = realm.where(FastGame.class)
                    .equalTo("id", instantWinId)
                    .findFirst();

            // Si un résultat est trouvé, on ouvre le détail et on retourne true
            if (instantWin != null) {
                // The id is stored before the dialog opens so the dialog can read the selected
                // game from the sync state.
                final long finalInstantWinId = instantWin.getId();
                InstantWinSyncManager.state.selectedInstantWinId = finalInstantWinId;
                onShowInstantWinDetailDialog();
                return true;
            } else {
                return false;
            }
        } catch (NumberFormatException e) {
            // Gestion des erreurs de conversion
            System.out.println("NumberFormatException: " + e.getMessage());
            return false;
        } finally {
            // Fermer le Realm si ouvert
            if (realm != null && !realm.isClosed()) {
                realm.close();
            }
        }
    }

    /* auto select game using entered shortcut */
    private boolean selectLottoProduct(String input) {
        // The input must be numeric. All but the last digit is the product id and the last digit
        // picks the screen: 1 for the lottery type list, 2 for betting detail. For "452", the
        // product is 45 and the type list opens.
        Long productGameId;

        try {
            Long.parseLong(input);
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }

        // Single-digit input selects nothing yet still returns true, and so does any other last
        // digit after the id is set, so the caller clears the search bar in both cases.
        if (input.length() > 1) {
            char lastChar = input.charAt(input.length() -1);
            String productIdString = input.substring(0, input.length()-1);
            productGameId = Long.parseLong(productIdString);
            GSportsLottoTraditionnalManager.getInstance().setSelectedLottoDataId(productGameId);
            if(lastChar == '1') {
                /* open lottery type detail list */
                onShowLotteryTypeDetailFragment();
            }
            else if(lastChar == '2') {
                /* open lotto betting detail fragment */
                onShowLottoBettingDetailFragment();
            }
            return true;
        }
        return true;
    }

    /* auto select game using entered shortcut */
    private boolean selectPoolGame(String input) {
        Realm realm = null;
        try {
            // Conversion de la chaîne en long
            long inputId = Long.parseLong(input);

            // Instance de Realm
            realm = RealmProvider.getInstance().getPoolRealm();

            // Exécution de la requête sur le modèle de pool game
            Game jPoolGame = realm.where(Game.class)
                    .equalTo("id", inputId)
                    .findFirst();

            // Si un résultat est trouvé, on ouvre le détail et on retourne true
            if (jPoolGame != null) {
                final long gameId = jPoolGame.getId();
                // A found game opens the detail for the current view type; in any other view type
                // nothing opens but true is still returned.
                if(GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools) {
                    onShowPoolDetailFragment(gameId);
                }
                else if(GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.results) {
                    onShowPoolResultDetailFragment(gameId);
                }
                return true;
            } else {
                return false;
            }
        } catch (NumberFormatException e) {
            // Gestion des erreurs de conversion
            System.out.println("NumberFormatException: " + e.getMessage());
            return false;
        } finally {
            // Fermer le Realm si ouvert
            if (realm != null && !realm.isClosed()) {
                realm.close();
            }
        }
    }

}
