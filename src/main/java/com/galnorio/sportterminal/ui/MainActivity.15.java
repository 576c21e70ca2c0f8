package com.galnorio.sportterminal.ui;

import android.view.KeyEvent;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.work.d0_2;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.lotto.LottoData;
import com.galnorio.common.model.pool.PoolEvent;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.GSportsInstantWinManager;
import com.galnorio.sportterminal.GSportsLotto5_90Manager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.authorizations.AuthorizationManager;
import com.galnorio.sportterminal.services.BatteryStateService;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.instantWin.InstantWinDialogFragment;
import com.galnorio.sportterminal.ui.instantWin.InstantWinMenuBarFragment;
import com.galnorio.sportterminal.ui.jackpot.JackpotBettingSlipFragment;
import com.galnorio.sportterminal.ui.jackpot.JackpotMenuBarFragment;
import com.galnorio.sportterminal.ui.jackpot.jackpotDetailList.JackpotDetailItem;
import com.galnorio.sportterminal.ui.jackpot.jackpotDetailList.JackpotDetailListFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailEditFragment.LotteryTypeDetailEditGridFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailFragment;
import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailItem;
import com.galnorio.sportterminal.ui.lotto.lottoMenuBar.LottoMenuBarFragment;
import com.galnorio.sportterminal.ui.lotto.lottoResults.LottoResultsFragment;
import com.galnorio.sportterminal.ui.menu.MenuBottomSheetDialogFragment;
import com.galnorio.sportterminal.ui.payout.PayoutInterface;
import com.galnorio.sportterminal.ui.pincomponent.PinManagementListener;
import com.galnorio.sportterminal.ui.sport.GSportsMenuBarFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PlaceBetDialogFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventsListFragment;
import com.galnorio.sportterminal.ui.transfer.TransferDialogFragment;

import app.data.RealmProvider;
import app.data.UserUpdateListener;
import app.sync.InstantWinSyncManager;
import database.DatabaseLoader;
import config.BettingConfig;
import app.eventsync.PinEntryListener;

import io.realm.Realm;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends FragmentActivity implements GSportsActivityInterface, PlaceBetDialogFragment.PlaceBetInterface,
                                                               GSportsApiManager.GSPortsApi_answerJson, PayoutInterface, UserUpdateListener, View.OnClickListener,
                                                               NetworkStateService.NetworkStateServiceMainInterface, MenuBottomSheetDialogFragment.GSportMenuInterface,
                                                               TransferDialogFragment.TransferInterface, GSportsApiManager.GSPortsApi_placeBetAuthorizationInterface,
                                                               AuthorizationManager.AuthorizationManagerInterface,
                                                               GSportsApiManager.GSPortsApi_placeBetConnectionLostInterface, PrintingFragmentView.PrintingViewInterface,
                                                               NetworkStateService.NetworkStateServiceInterface, GSportEventsManager.BettingSlipDataManagerInterface,
                                                               PinEntryListener, PinManagementListener, BatteryStateService.BatteryIndicatorChangeListener, InstantWinDialogFragment.InstantWinPlaceBetInterface {

    /**
     * All fragment lookups in onKeyUp go through this manager by tag. A tag with no fragment gives
     * null.
     */
    FragmentManager m_fragmentViewManager;

    /**
     * Time of the last 7/8/9 press, used by the pre-KitKat long-press emulation. It is set to 0
     * after a detected long press so the next press cannot chain into a second one.
     */
    private long m_lastTimePress;
    /**
     * Last 7/8/9 key code seen by the pre-KitKat long-press emulation. It is shared by all menu
     * bars, so a switch of product keeps the previous key.
     */
    private int m_keyCode;
    /**
     * When true, key handling in every menu bar goes to enterShortcutWhenReportsVisible instead of
     * the normal shortcuts.
     */
    private boolean m_isReportsVisible;

    // Routes hardware key presses to the menu bar or input that currently has focus and handles the keyboard shortcuts.
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Key-ups that end a long press the framework already cancelled are skipped, so a long
        // press never also counts as a short press. While any product is placing a bet, every
        // shortcut below is blocked. The only thing still possible is cancelling a pending sport
        // authorization in the else-if at the end.
        if((event.getFlags() & KeyEvent.FLAG_CANCELED_LONG_PRESS) == 0 &&
           !BettingSlipFragment.s_isInPlaceBetProcess         &&
           !JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess  &&
           !GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess &&
           !GSportsInstantWinManager.s_isInInstantWinPlaceBetProcess      &&
           !GSportsLotto5_90Manager.s_isInLotto5_90PlaceProcess){

            // Only menuBar and bettingSlip are dereferenced without a null check below. The other
            // menu bars are tested for null before use.
            GSportsMenuBarFragment menuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");
            JackpotMenuBarFragment jackpotMenuBarFragment = (JackpotMenuBarFragment) m_fragmentViewManager.findFragmentByTag("jackpotMenuBar");
            InstantWinMenuBarFragment instantWinMenuBarFragment = (InstantWinMenuBarFragment) m_fragmentViewManager.findFragmentByTag("instantWinMenuBar");
            LottoMenuBarFragment lottoMenuBarFragment = (LottoMenuBarFragment) m_fragmentViewManager.findFragmentByTag("lottoMenuBar");
            BettingSlipFragment bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
            SportEventsListFragment eventsListFragment = (SportEventsListFragment) m_fragmentViewManager.findFragmentByTag("eventsListView");

            // The label is a single character. Keys without a printable label do not match the
            // "[0-9]" or "[0-9.]" tests, so they never reach the search bar as digits.
            String displayLabelKey = String.valueOf(event.getDisplayLabel());

            //Check if menuBarFragment has focus
            if (menuBarFragment.getHasFocus() ) {
                if(!m_isReportsVisible) {
                    //Top menu handle long press gestionent
                    //When long press if the key is the same with the last press, return
                    //else add the first key pressed and write key
                    if ((keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9) && !menuBarFragment.getSearchBarText().startsWith("*#")) {
                        // Before KitKat a long press is emulated from timing. A repeat of the same
                        // key arriving 400 to 450 ms after the previous press counts as a long
                        // press. Any other gap writes the digit again. Example: presses of 7 at
                        // t=1000 and t=1420 give passed=420, which is a long press. A press at
                        // t=1500 gives 80, which writes "7".
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                            long now = System.currentTimeMillis();
                            long passed = now - m_lastTimePress;
                            m_lastTimePress = now;
                            // The first press of a different key only records the key and writes
                            // its label. It can never be a long press, even if the timing falls in
                            // the window.
                            if (m_keyCode != keyCode) {
                                m_keyCode = keyCode;
                                menuBarFragment.setSearchBarText(displayLabelKey);
                                return true;
                            } else {
                                if (passed >= 400 && passed <= 450) {
                                    menuBarFragment.setLongPressJellyBean(event, m_keyCode);
                                    // Resetting to 0 makes the next gap very large, so three quick
                                    // presses do not give two long presses.
                                    m_lastTimePress = 0;
                                } else {
                                    m_keyCode = keyCode;
                                    menuBarFragment.setSearchBarText(displayLabelKey);
                                }
                                return true;
                            }
                        } else {//Above Jelly Bean
                            // From KitKat on, long presses are filtered by
                            // FLAG_CANCELED_LONG_PRESS at the top, so only the digit is written
                            // here.
                            menuBarFragment.setSearchBarText(displayLabelKey);
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_POUND && menuBarFragment.getIsSearchBarEmpty()) {
                        if (!GSportEventsManager.getInstance().getBettingSlipEvents().isEmpty() ||
                                !GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().isEmpty()) {
                            menuBarFragment.setHasFocus(false);
                            bettingSlipFragment.setIsStakeHasFocus(true);
                            bettingSlipFragment.initStakeAmount();
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_STAR) {//Star key press
                        // The sport filter handling of the star key takes priority. "*#" and "**"
                        // are only checked when onPressStarKey did not consume it.
                        if (menuBarFragment.onPressStarKey()) {//If sports events filters
                            menuBarFragment.initSearchBar();
                            return true;
                        } else if (menuBarFragment.getSearchBarText().compareTo("*#") == 0) {//Open menu
                            onShowMenu(new MenuBottomSheetDialogFragment());
                            menuBarFragment.initSearchBar();
                            return true;
                        } else if (menuBarFragment.getSearchBarText().compareTo("**") == 0) {//Return to **
                            menuBarFragment.initSearchBar();
                            return true;
                        }
                    } //All filter
                    else if (keyCode == KeyEvent.KEYCODE_0 && menuBarFragment.getSearchBarText() != null && menuBarFragment.getSearchBarText().compareTo("**") == 0) {
                        menuBarFragment.onAllFilterClick();
                        menuBarFragment.initSearchBar();
                        onFilterSelection();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_1 && menuBarFragment.getSearchBarText() != null && menuBarFragment.getSearchBarText().compareTo("**") == 0) {//Live filter
                        menuBarFragment.onLiveFilterClick();
                        menuBarFragment.initSearchBar();
                        onFilterSelection();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_2 && menuBarFragment.getSearchBarText() != null && menuBarFragment.getSearchBarText().compareTo("**") == 0) {//Pre match filter
                        menuBarFragment.onPrematchFilterClick();
                        menuBarFragment.initSearchBar();
                        onFilterSelection();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                        // Delete on an empty bar steps back from the selected event. Which step is
                        // taken depends on the top back-stack entry, so that entry must be named
                        // "eventsListView" or "oddOptions". This line assumes at least one
                        // back-stack entry exists. Delete always removes a search character as
                        // well.
                        if (menuBarFragment.getIsSearchBarEmpty() && GSportEventsManager.getInstance().getSelectedEvent() != null) {
                            String tag = m_fragmentViewManager.getBackStackEntryAt(m_fragmentViewManager.getBackStackEntryCount() - 1).getName();
                            if (tag.compareTo("eventsListView") == 0) {
                                unselectEvent(eventsListFragment);
                            } else if (tag.compareTo("oddOptions") == 0) {
                                onHideMoreOddsOptions();
                            }
                        }
                        menuBarFragment.removeSearchBarText();
                        return true;
                    } else if (menuBarFragment.getSearchBarText().startsWith("*#")  && menuBarFragment.getSearchBarText().length() == 3 && displayLabelKey.matches("[0-9]") && menuBarFragment.getSearchBarText().substring(2).matches("[0-9]")) {
                        String selectionValue = menuBarFragment.getSearchBarText().substring(2) + displayLabelKey;
                        activeMenuShortcuts(selectionValue);
                        menuBarFragment.initSearchBar();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Enter on the search text comes first. Only when onPressEnterKey declines
                        // does Enter move to the stake or open more odds.
                        if (menuBarFragment.onPressEnterKey()) {
                            menuBarFragment.initSearchBar();
                            return true;
                        }
                        else {
                            String tag = m_fragmentViewManager.getBackStackEntryAt(m_fragmentViewManager.getBackStackEntryCount() - 1).getName();
                            // Enter jumps to the stake only from the event list with no event
                            // selected, or from odd options with an event selected, and only when
                            // the slip has selections.
                            if (tag != null && menuBarFragment.getIsSearchBarEmpty()
                                    && (!GSportEventsManager.getInstance().getBettingSlipEvents().isEmpty() ||
                                            !GSportEventsManager.getInstance().getBettingSlipBetbuilderEvents().isEmpty())
                                    && ((GSportEventsManager.getInstance().getSelectedEvent() == null && tag.compareTo("eventsListView") == 0) ||
                                        (GSportEventsManager.getInstance().getSelectedEvent() != null && tag.compareTo("oddOptions") == 0))) {
                                bettingSlipFragment.initStakeAmount();
                                menuBarFragment.setHasFocus(false);
                                bettingSlipFragment.setIsStakeHasFocus(true);
                                return true;
                            }
                            else if (menuBarFragment.getIsSearchBarEmpty() && GSportEventsManager.getInstance().getSelectedEvent() != null) {
                                // The Realm instance is closed in finally, so the Event objects
                                // read here must be used before this block ends.
                                Realm realm = RealmProvider.getInstance().getRealm();
                                try {
                                    Event eventItem = realm.where(Event.class).equalTo("id", GSportEventsManager.getInstance().getSelectedEvent().getEventId()).findFirst();
                                    // More odds open only for a selected event still in the
                                    // database that has a btCount above 0. The method returns true
                                    // even when nothing opens.
                                    if (tag != null && tag.compareTo("eventsListView") == 0 && eventItem != null && eventItem.getbtCount() > 0) {
                                        Event item = realm.where(Event.class).equalTo("id", GSportEventsManager.getInstance().getSelectedEvent().getEventId()).findFirst();
                                        onShowMoreOddsOptions(item);
                                    }
                                } finally {
                                    RealmProvider.closeRealm(realm);
                                }
                                return true;
                            }
                        }
                    }
                    //use for search bar
                    if (displayLabelKey.matches("[0-9]") || keyCode == KeyEvent.KEYCODE_POUND || keyCode == KeyEvent.KEYCODE_STAR || keyCode == KeyEvent.KEYCODE_PERIOD) {
                        menuBarFragment.setSearchBarText(displayLabelKey);
                        return true;
                    }

                } else {
                    // A null result means the reports view did not handle the key, so it falls
                    // through to the framework.
                    Boolean enterShortcutPreparationWhenTicketAlreadyPaid = enterShortcutWhenReportsVisible(displayLabelKey, event);
                    if(enterShortcutPreparationWhenTicketAlreadyPaid != null){
                        return enterShortcutPreparationWhenTicketAlreadyPaid;
                    }
                }
            }
            //Check if bettingSlipFragment StakeAmount has focus
            else if(bettingSlipFragment.getIsStakeHasFocus()) {
                // Pound returns to the menu bar unless "*#" is being typed or an approved
                // authorization is being placed. Once approved, the stake only accepts Enter and
                // Delete.
                if (keyCode == KeyEvent.KEYCODE_POUND && menuBarFragment.getSearchBarText().compareTo("*#") != 0 && !BettingSlipFragment.s_isInPlaceBetAfterAuthorizationApproved) {
                    bettingSlipFragment.setIsStakeHasFocus(false);
                    menuBarFragment.setHasFocus(true);
                    menuBarFragment.initSearchBar();
                    return true;
                }
                else if (keyCode == KeyEvent.KEYCODE_STAR && !BettingSlipFragment.s_isInPlaceBetAfterAuthorizationApproved) {
                    // "*#*" opens the menu. In every case the star then starts a fresh sequence in
                    // the menu bar, and focus moves back there.
                    if (menuBarFragment.getSearchBarText().compareTo("*#*") == 0) {
                        onShowMenu(new MenuBottomSheetDialogFragment());
                        menuBarFragment.initSearchBar();
                    }

                    if (!menuBarFragment.getIsSearchBarEmpty()) {
                        menuBarFragment.initSearchBar();
                    }
                    menuBarFragment.setSearchBarText(displayLabelKey);
                    bettingSlipFragment.setIsStakeHasFocus(false);
                    menuBarFragment.setHasFocus(true);
                    return true;
                }
                else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter places the bet even while an approved authorization is active.
                    bettingSlipFragment.onPlaceBetClick();
                    return true;
                }
                else if (displayLabelKey.matches("[0-9.]")&& !BettingSlipFragment.s_isInPlaceBetAfterAuthorizationApproved) {
                    bettingSlipFragment.setStakeText(displayLabelKey);
                    return true;
                }
                else if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // Delete during an approved authorization cancels it instead of editing the
                    // stake.
                    if(BettingSlipFragment.s_isInPlaceBetAfterAuthorizationApproved){
                        bettingSlipFragment.removeAuthorizationApprovedDesign();
                        bettingSlipFragment.cancelAuthorizationApproved(true);
                        showExpiredOrCanceledAuthorization();
                    } else if (GSportEventsManager.getInstance().getNextBonusOrder() != null &&
                            (bettingSlipFragment.getStakeAmount() == null || bettingSlipFragment.getStakeAmount().isEmpty() || bettingSlipFragment.getStakeAmount().compareTo("0") == 0)) {
                        bettingSlipFragment.cleanNextBetBonus();
                    } else {
                        bettingSlipFragment.removeStakeText();
                    }
                    return true;
                }
            }
            //Check if jackpotMenuBarFragment has focus
            else if(jackpotMenuBarFragment != null && jackpotMenuBarFragment.getHasFocus() ) {
                        if(!m_isReportsVisible){
                            //Top menu handle long press gestionent
                            //When long press if the key is the same with the last press, return
                            //else add the first key pressed and write key
                            if((keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9)  && !jackpotMenuBarFragment.getSearchBarText().startsWith("*#")){
                                // This is the same pre-KitKat long-press emulation as in the sport
                                // menu bar, with the same shared fields and 400 to 450 ms window.
                                if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT){
                                    long now = System.currentTimeMillis();
                                    long passed = now - m_lastTimePress;
                                    m_lastTimePress = now;
                                    if(m_keyCode != keyCode){
                                        m_keyCode = keyCode;
                                        jackpotMenuBarFragment.setSearchBarText(displayLabelKey);
                                        return true;
                                    }
                                    else{
                                        if (passed >= 400 && passed <= 450) {
                                            jackpotMenuBarFragment.setLongPressJellyBean(event, m_keyCode);
                                            m_lastTimePress = 0;
                                        } else {
                                                m_keyCode = keyCode;
                                            jackpotMenuBarFragment.setSearchBarText(displayLabelKey);
                                        }
                                        return true;
                                    }
                                }
                                else{//Above Jelly Bean
                                    jackpotMenuBarFragment.setSearchBarText(displayLabelKey);
                                    return true;
                                }
                            }

                            else if (keyCode == KeyEvent.KEYCODE_STAR) {//Star key press
                                if (jackpotMenuBarFragment.getSearchBarText().compareTo("*#") == 0) {//Open menu
                                    onShowMenu(new MenuBottomSheetDialogFragment());
                                    jackpotMenuBarFragment.initSearchBar();
                                    return true;
                                } else if (jackpotMenuBarFragment.getSearchBarText().compareTo("**") == 0) {//Return to **
                                    jackpotMenuBarFragment.initSearchBar();
                                    return true;
                                }
                                //Random selection of bet options
                                else if (jackpotMenuBarFragment.getSearchBarText().compareTo("*1") == 0 && GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools && BettingConfig.getInstance().getCurrentData() != null) {
                                    GSportJackpotManager.getInstance().updateJackpotBettingSlip(null, null);
                                    GSportJackpotManager.getInstance().selectOddsRandomally();
                                    jackpotMenuBarFragment.initSearchBar();
                                    return true;
                                } else if (jackpotMenuBarFragment.getSearchBarText().compareTo("*2") == 0 && GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools && BettingConfig.getInstance().getCurrentData() != null) {
                                    GSportJackpotManager.getInstance().updateJackpotBettingSlip(null, null);
                                    GSportJackpotManager.getInstance().selectOddsByFavorite();
                                    jackpotMenuBarFragment.initSearchBar();
                                    return true;
                                } else if (jackpotMenuBarFragment.getSearchBarText().compareTo("*9") == 0 && GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools && BettingConfig.getInstance().getCurrentData() != null) {
                                    GSportJackpotManager.getInstance().clearSelectedJackpotOdds();
                                    GSportJackpotManager.getInstance().updateJackpotBettingSlip(null, null);
                                    jackpotMenuBarFragment.initSearchBar();
                                    return true;
                                }
                            }
                            else if(keyCode == KeyEvent.KEYCODE_1 &&
                                    jackpotMenuBarFragment.getSearchBarText() != null && jackpotMenuBarFragment.getSearchBarText().compareTo("**") == 0 &&
                                    !GSportJackpotManager.getInstance().getIsInRequestProcess()){
                                // With no pool loaded, only the view type is stored. With one
                                // loaded, the fragment is rebuilt. Results also clear the selected
                                // odds.
                                if (BettingConfig.getInstance().getCurrentData() == null) {
                                    GSportJackpotManager.getInstance().setJackpotViewType(GSportJackpotManager.EJackpotViewType.pools);
                                }
                                else {
                                    onShowPoolsFragment(GSportJackpotManager.EJackpotViewType.pools);
                                }
                                jackpotMenuBarFragment.onPoolsButtonSelection();
                                jackpotMenuBarFragment.initSearchBar();
                                return true;
                            }
                            else if(keyCode == KeyEvent.KEYCODE_2 &&
                                    jackpotMenuBarFragment.getSearchBarText() != null && jackpotMenuBarFragment.getSearchBarText().compareTo("**") == 0 &&
                                    !GSportJackpotManager.getInstance().getIsInRequestProcess()){
                                if (BettingConfig.getInstance().getCurrentData() == null) {
                                    GSportJackpotManager.getInstance().setJackpotViewType(GSportJackpotManager.EJackpotViewType.results);
                                }
                                else {
                                    onShowPoolsFragment(GSportJackpotManager.EJackpotViewType.results);
                                    GSportJackpotManager.getInstance().clearSelectedJackpotOdds();
                                }
                                jackpotMenuBarFragment.onResultsButtonSelection();
                                jackpotMenuBarFragment.initSearchBar();
                                return true;
                            }
                            else if (keyCode == KeyEvent.KEYCODE_DEL) {
                                // Delete on an empty bar steps back from the selected detail item,
                                // or to the pool list if none is selected. It always removes a
                                // search character.
                                if (jackpotMenuBarFragment.getIsSearchBarEmpty() && BettingConfig.getInstance().getCurrentData() != null) {
                                    if(GSportJackpotManager.getInstance().getSelectedJackpotDetailItem() == null) {
                                        onShowPoolsFragment(GSportJackpotManager.getInstance().getJackpotViewType());
                                    }
                                    else{
                                        JackpotDetailListFragment jackpotListFragment = (JackpotDetailListFragment) m_fragmentViewManager.findFragmentByTag("jackpotDetailList");
                                        if(jackpotListFragment != null) {
                                            jackpotListFragment.onDeselectJackpotDetailItem();
                                        }
                                    }
                                }
                                jackpotMenuBarFragment.removeSearchBarText();
                                return true;
                            }
                            else if(keyCode == KeyEvent.KEYCODE_ENTER &&
                                    GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools &&
                                    jackpotMenuBarFragment.getIsSearchBarEmpty() && BettingConfig.getInstance().getCurrentData() != null) {

                                JackpotBettingSlipFragment betttingSlipFragment = (JackpotBettingSlipFragment) m_fragmentViewManager.findFragmentByTag("jackpotBettingSlip");


                                if (GSportJackpotManager.getInstance().getSelectedJackpotDetailItem() == null) {
                                    if (betttingSlipFragment != null) {
                                        betttingSlipFragment.showPlaceBetJackpot();
                                    }
                                } else {
                                    JackpotDetailListFragment jackpotListFragment = (JackpotDetailListFragment) m_fragmentViewManager.findFragmentByTag("jackpotDetailList");
                                    JackpotDetailItem jackpotItem = GSportJackpotManager.getInstance().getSelectedJackpotDetailItem();

                                    // showOrder is used as an adapter index. When it equals the
                                    // item count the selected event is the last. Otherwise the
                                    // item at index showOrder is the one after the selected event,
                                    // as long as show orders start at 1 and follow adapter order.
                                    int showOrder = ((PoolEvent) BettingConfig.getInstance().getCurrentData().getEvents().where().equalTo("id", jackpotItem.getPoolEventId()).findFirst()).getShowOrder();

                                    if(showOrder == jackpotListFragment.getJackpotDetailArrayAdapter().getCount()){
                                        if (betttingSlipFragment != null) {
                                            betttingSlipFragment.showPlaceBetJackpot();
                                        }
                                    }
                                    else{
                                        jackpotListFragment.onDeselectJackpotDetailItem();
                                        jackpotListFragment.selectListItemByShortcut((JackpotDetailItem)jackpotListFragment.getJackpotDetailArrayAdapter().getItem(showOrder));
                                    }
                                }
                                return true;
                            }
                            else if(keyCode == KeyEvent.KEYCODE_ENTER && !jackpotMenuBarFragment.getIsSearchBarEmpty()){
                                //0000000000000543458 in the barcode for Jackpo**
                                String barCodeValue = jackpotMenuBarFragment.getSearchBarText();

                                // Leading zeros are stripped before the length tests. group(1)
                                // keeps the digits after them and group(0) keeps the whole run.
                                // The greedy 0+ backtracks so group(1) is never empty. For
                                // example, "000" gives "0".
                                Pattern pattern =  Pattern.compile("0+(\\d+)");
                                Matcher matcher = pattern.matcher(barCodeValue);
                                boolean matchFound = false;
                                // Worked example: "0000000000000543458" (19 chars) gives
                                // group(1)="543458", which is 6 long, and group(0) is 19 long.
                                // Because group(0) is 16 or more, it goes to prepaid with the full
                                // zero-padded text. "0000543458" has a group(0) of 10, so the
                                // stripped "543458" goes to barcode validation.
                                if(barCodeValue.startsWith("0") && matcher.find()){
                                    barCodeValue = matcher.group(1);
                                    matchFound = true;
                                }

                                //Validate the barcode or prepaid card number before selecting the sport product. Otherwise, proceed with selecting the jackpot/draw.

                                if(barCodeValue.length() > 5 && matchFound && matcher.group(0).length() < 16){
                                    onValidateBarcodeSelection(barCodeValue);
                                    jackpotMenuBarFragment.initSearchBar();
                                    return true;
                                }
                                else if(barCodeValue.length() > 5 && !matchFound && barCodeValue.length() < 16){
                                    onValidateBarcodeSelection(barCodeValue);
                                    jackpotMenuBarFragment.initSearchBar();
                                    return true;
                                }
                                else if(matchFound && matcher.group(0).length() >= 16){
                                    // Prepaid numbers are validated with their leading zeros kept.
                                    // Barcodes get the stripped value.
                                    onValidatePrepaidSelection(matcher.group(0));
                                    jackpotMenuBarFragment.initSearchBar();
                                    return true;
                                }
                                else if(!matchFound && barCodeValue.length() >= 16){
                                    onValidatePrepaidSelection(barCodeValue);
                                    jackpotMenuBarFragment.initSearchBar();
                                    return true;
                                }
                                else {//Valid the barCode depend of the next value
                                        // With no pool loaded, the typed number selects a pool
                                        // game. With pools shown, it selects a detail item when
                                        // none is selected, and an odd otherwise.
                                        if(BettingConfig.getInstance().getCurrentData() == null) {
                                            if (selectPoolGame(barCodeValue)) {
                                                jackpotMenuBarFragment.initSearchBar();
                                                return true;
                                            }
                                        }
                                        else if(BettingConfig.getInstance().getCurrentData() != null && GSportJackpotManager.getInstance().getJackpotViewType() == GSportJackpotManager.EJackpotViewType.pools){
                                            if(GSportJackpotManager.getInstance().getSelectedJackpotDetailItem() == null){
                                                if(isSelectJackpotDetailItem(barCodeValue)){
                                                    jackpotMenuBarFragment.initSearchBar();
                                                    return true;
                                                }
                                            }
                                            else{
                                                // Odd selection gets the raw search text, not the
                                                // zero-stripped value.
                                                if(isSelectJackpotDetailOdd(jackpotMenuBarFragment.getSearchBarText())){
                                                    jackpotMenuBarFragment.initSearchBar();
                                                    return true;
                                                }
                                            }
                                        }
                                    }
                                }
                            else if(jackpotMenuBarFragment.getSearchBarText().startsWith("*#")  && jackpotMenuBarFragment.getSearchBarText().length() == 3 && displayLabelKey.matches("[0-9]") && jackpotMenuBarFragment.getSearchBarText().substring(2).matches("[0-9]")){
                                String selectionValue = jackpotMenuBarFragment.getSearchBarText().substring(2) + displayLabelKey;
                                activeMenuShortcuts(selectionValue);
                                jackpotMenuBarFragment.initSearchBar();
                                return true;
                            }

                        //use for search bar
                        if (displayLabelKey.matches("[0-9]") || keyCode == KeyEvent.KEYCODE_POUND || keyCode == KeyEvent.KEYCODE_STAR || keyCode == KeyEvent.KEYCODE_PERIOD) {
                            jackpotMenuBarFragment.setSearchBarText(displayLabelKey);
                                return true;
                            }
                        }
                    else {
                        Boolean enterShortcutPreparationWhenTicketAlreadyPaid = enterShortcutWhenReportsVisible(displayLabelKey, event);
                        if (enterShortcutPreparationWhenTicketAlreadyPaid != null) {
                            return enterShortcutPreparationWhenTicketAlreadyPaid;
                        }
                    }
            }
            //Check if instantWinMenuBarFragment has focus
            else if(instantWinMenuBarFragment != null && instantWinMenuBarFragment.getHasFocus() ) {
                        if (!m_isReportsVisible) {
                            //Top menu handle long press gestionent
                            //When long press if the key is the same with the last press, return
                            //else add the first key pressed and write key
                            if ((keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9) && !instantWinMenuBarFragment.getSearchBarText().startsWith("*#")) {
                                // This is the same pre-KitKat long-press emulation, sharing
                                // m_keyCode and m_lastTimePress with the other menu bars.
                                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                                    long now = System.currentTimeMillis();
                                    long passed = now - m_lastTimePress;
                                    m_lastTimePress = now;
                                    if (m_keyCode != keyCode) {
                                        m_keyCode = keyCode;
                                        instantWinMenuBarFragment.setSearchBarText(displayLabelKey);
                                        return true;
                                    } else {
                                        if (passed >= 400 && passed <= 450) {
                                            instantWinMenuBarFragment.setLongPressJellyBean(event, m_keyCode);
                                            m_lastTimePress = 0;
                                        } else {
                                            m_keyCode = keyCode;
                                            instantWinMenuBarFragment.setSearchBarText(displayLabelKey);
                                        }
                                        return true;
                                    }
                                } else {//Above Jelly Bean
                                    instantWinMenuBarFragment.setSearchBarText(displayLabelKey);
                                    return true;
                                }
                            }
                            //Use for the menu
                            else if (keyCode == KeyEvent.KEYCODE_STAR) {//Star key press
                                if (instantWinMenuBarFragment.getSearchBarText().compareTo("*#") == 0) {//Open menu
                                    onShowMenu(new MenuBottomSheetDialogFragment());
                                    instantWinMenuBarFragment.initSearchBar();
                                    return true;
                                } else if (instantWinMenuBarFragment.getSearchBarText().compareTo("**") == 0) {//Return to **
                                    instantWinMenuBarFragment.initSearchBar();
                                    return true;
                                }
                            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                                instantWinMenuBarFragment.removeSearchBarText();
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_ENTER) { //Scane barCode
                                //000000000000000545752
                                if (!instantWinMenuBarFragment.getIsSearchBarEmpty()) {
                                    String barCodeValue = instantWinMenuBarFragment.getSearchBarText();

                                    // The split between barcode, prepaid and game number is the
                                    // same as in jackpot: fewer than 16 characters and more than 5
                                    // significant digits means barcode, and 16 or more means
                                    // prepaid.
                                    Pattern pattern = Pattern.compile("0+(\\d+)");
                                    Matcher matcher = pattern.matcher(barCodeValue);
                                    boolean matchFound = false;
                                    if (barCodeValue.startsWith("0") && matcher.find()) {
                                        barCodeValue = matcher.group(1);
                                        matchFound = true;
                                    }

                                    //Validate the barcode or prepaid card number before selecting the sport product. Otherwise, proceed with selecting the jackpot/draw.

                                    if (barCodeValue.length() > 5 && matchFound && matcher.group(0).length() < 16) {
                                        onValidateBarcodeSelection(barCodeValue);
                                        instantWinMenuBarFragment.initSearchBar();
                                        return true;
                                    } else if (barCodeValue.length() > 5 && !matchFound && barCodeValue.length() < 16) {
                                        onValidateBarcodeSelection(barCodeValue);
                                        instantWinMenuBarFragment.initSearchBar();
                                        return true;
                                    } else if (matchFound && matcher.group(0).length() >= 16) {
                                        onValidatePrepaidSelection(matcher.group(0));
                                        instantWinMenuBarFragment.initSearchBar();
                                        return true;
                                    } else if (!matchFound && barCodeValue.length() >= 16) {
                                        onValidatePrepaidSelection(barCodeValue);
                                        instantWinMenuBarFragment.initSearchBar();
                                        return true;
                                    } else {//Valid the barCode depend of the next value
                                        // A short number selects a game only while none is active.
                                        // Otherwise Enter returns to the framework.
                                        if (InstantWinSyncManager.getInstance().getGameId() == null) {
                                            if (selectInstantWinGame(barCodeValue)) {
                                                instantWinMenuBarFragment.initSearchBar();
                                                return true;
                                            }
                                        }
                                    }
                                }
                            } else if (instantWinMenuBarFragment.getSearchBarText().startsWith("*#") && instantWinMenuBarFragment.getSearchBarText().length() == 3 && displayLabelKey.matches("[0-9]") && instantWinMenuBarFragment.getSearchBarText().substring(2).matches("[0-9]")) {
                                String selectionValue = instantWinMenuBarFragment.getSearchBarText().substring(2) + displayLabelKey;
                                activeMenuShortcuts(selectionValue);
                                instantWinMenuBarFragment.initSearchBar();
                                return true;
                            }

                            //use for search bar
                            if (displayLabelKey.matches("[0-9]") || keyCode == KeyEvent.KEYCODE_POUND || keyCode == KeyEvent.KEYCODE_STAR || keyCode == KeyEvent.KEYCODE_PERIOD) {
                                instantWinMenuBarFragment.setSearchBarText(displayLabelKey);
                                return true;
                            }
                        } else {
                            Boolean enterShortcutPreparationWhenTicketAlreadyPaid = enterShortcutWhenReportsVisible(displayLabelKey, event);
                            if (enterShortcutPreparationWhenTicketAlreadyPaid != null) {
                                return enterShortcutPreparationWhenTicketAlreadyPaid;
                            }
                        }
            }
            //Check if lottoMenuBarFragment has focus
            else if(lottoMenuBarFragment != null && lottoMenuBarFragment.getHasFocus() ) {
                if(!m_isReportsVisible){
                    //Top menu handle long press gestionent
                    //When long press if the key is the same with the last press, return
                    //else add the first key pressed and write key
                    if((keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9)  && !lottoMenuBarFragment.getSearchBarText().startsWith("*#") && !GSportsLottoTraditionnalManager.getInstance().getIsEditLineFragmentShown()){
                        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT){
                            long now = System.currentTimeMillis();
                            long passed = now - m_lastTimePress;
                            m_lastTimePress = now;
                            if(m_keyCode != keyCode){
                                m_keyCode = keyCode;
                                lottoMenuBarFragment.setSearchBarText(displayLabelKey);
                                return true;
                            }
                            else{
                                if (passed >= 400 && passed <= 450) {
                                    lottoMenuBarFragment.setLongPressJellyBean(event, m_keyCode);
                                    m_lastTimePress = 0;
                                } else {
                                    m_keyCode = keyCode;
                                    lottoMenuBarFragment.setSearchBarText(displayLabelKey);
                                }
                                return true;
                            }
                        }
                        else{//Above Jelly Bean
                            lottoMenuBarFragment.setSearchBarText(displayLabelKey);
                            return true;
                        }
                    }
                    else if (keyCode == KeyEvent.KEYCODE_POUND  && lottoMenuBarFragment.getIsSearchBarEmpty()) {//Ticket lotto have some lines
                        if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.RAPIDOS &&
                                (GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null || GSportsLottoTraditionnalManager.getInstance().getIsResultsFragmentShown())) {
                            if (GSportsLottoTraditionnalManager.getInstance().getLineCount() > 0) {
                                LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                                lottoMenuBarFragment.setHasFocus(false);
                                lotteryTypeDetailFragment.setIsStakeHasFocus(true);
                                return true;
                            }
                            //Move the focus to the draw id field of the lotto results
                            else if (GSportsLottoTraditionnalManager.getInstance().getIsResultsFragmentShown()) {
                                LottoResultsFragment lottoResultsFragment = (LottoResultsFragment) m_fragmentViewManager.findFragmentByTag("lottoResults");
                                lottoMenuBarFragment.setHasFocus(false);
                                lottoResultsFragment.setIsEditTextHasFocus(true);
                                return true;
                            }
                        }
                    }
                    else if (keyCode == KeyEvent.KEYCODE_STAR) {//Star key press
                        if (lottoMenuBarFragment.getSearchBarText().compareTo("*#") == 0) {//Open menu
                            onShowMenu(new MenuBottomSheetDialogFragment());
                            lottoMenuBarFragment.initSearchBar();
                            return true;
                        }
                        else if (lottoMenuBarFragment.getSearchBarText().compareTo("**") == 0) {//Return to **
                            lottoMenuBarFragment.initSearchBar();
                            return true;
                        }
                        else if(lottoMenuBarFragment.getSearchBarText().compareTo("*9") == 0 && GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null && GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() == null){
                            GSportsLottoTraditionnalManager.getInstance().clearLottoLines();
                            lottoMenuBarFragment.initSearchBar();
                            return true;
                        }
                        //Reset the next lotto run timestamp and reload
                        else if(lottoMenuBarFragment.getSearchBarText().compareTo("*") == 0 && GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() == null) {
                            DatabaseLoader databaseLoader = DatabaseLoader.getInstance();
                            d0_2.m(databaseLoader.context, "service_nextrun_timestamp_lotto", 0L);
                            databaseLoader.reload(true);
                            lottoMenuBarFragment.initSearchBar();
                            return true;
                        }
                        else if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() == null && isRapidosId(lottoMenuBarFragment.getSearchBarText()) != null){
                            lottoMenuBarFragment.initSearchBar();
                            return true;
                        }
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DEL) {
                        LottoResultsFragment lottoResultsFragment = (LottoResultsFragment) m_fragmentViewManager.findFragmentByTag("lottoResults");
                        // Delete on an empty bar steps back from a selected product, when the edit
                        // grid is not shown, or from results. The step goes to the product list,
                        // closes the pay table, or deselects the line. While the edit grid is
                        // shown, Delete removes grid text. It always removes a search character.
                        if (lottoMenuBarFragment.getIsSearchBarEmpty() && ((GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null && !GSportsLottoTraditionnalManager.getInstance().getIsEditLineFragmentShown()) || lottoResultsFragment != null)) {
                            if (GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() == null) {
                                if (!GSportsLottoTraditionnalManager.getInstance().getIsPayTableShown()) {
                                    onShowLottoProductFragment();
                                }
                                else{
                                    onDismissPayTableFragment();
                                }
                            }
                            else {
                                LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                                if(lotteryTypeDetailFragment != null) {
                                    lotteryTypeDetailFragment.onDeselectLotteryTypeDetailItem();
                                }
                            }
                        }
                        else if(GSportsLottoTraditionnalManager.getInstance().getIsEditLineFragmentShown()) {
                            LotteryTypeDetailEditGridFragment lotteryTypeDetailEditGridFragment = (LotteryTypeDetailEditGridFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetailEdit");
                            if (lotteryTypeDetailEditGridFragment != null) {
                                lotteryTypeDetailEditGridFragment.removeText();
                            }
                        }
                        lottoMenuBarFragment.removeSearchBarText();
                        return true;
                    }
                    else if(keyCode == KeyEvent.KEYCODE_ENTER){
                        // While the edit grid is shown, Enter only commits the line. Search text
                        // is ignored.
                        if(GSportsLottoTraditionnalManager.getInstance().getIsEditLineFragmentShown()){
                            LotteryTypeDetailEditGridFragment lotteryTypeDetailEditGridFragment = (LotteryTypeDetailEditGridFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetailEdit");
                            if (lotteryTypeDetailEditGridFragment != null) {
                                lotteryTypeDetailEditGridFragment.updateLineByShortcut();
                            }
                        }
                        else{
                            if(!lottoMenuBarFragment.getIsSearchBarEmpty()){
                                //0000000000000543458 in the barcode for Jackpo**
                                String barCodeValue = lottoMenuBarFragment.getSearchBarText();
                                // Barcode and prepaid detection is the same as in jackpot. A
                                // shorter number selects a product, or a line when a product is
                                // selected.
                                Pattern pattern =  Pattern.compile("0+(\\d+)");
                                Matcher matcher = pattern.matcher(barCodeValue);
                                boolean matchFound = false;
                                if(barCodeValue.startsWith("0") && matcher.find()){
                                    barCodeValue = matcher.group(1);
                                    matchFound = true;
                                }

                                //Validate the barcode or prepaid card number before selecting the sport product. Otherwise, proceed with selecting the jackpot/draw.
                            	if(barCodeValue.length() > 5 && matchFound && matcher.group(0).length() < 16){
                                    onValidateBarcodeSelection(barCodeValue);
                                    lottoMenuBarFragment.initSearchBar();
                                    return true;
                                }
                                else if(barCodeValue.length() > 5 && !matchFound && barCodeValue.length() < 16){
                                    onValidateBarcodeSelection(barCodeValue);
                                    lottoMenuBarFragment.initSearchBar();
                                    return true;
                                }
                                else if(matchFound && matcher.group(0).length() >= 16){
                                    onValidatePrepaidSelection(matcher.group(0));
                                    lottoMenuBarFragment.initSearchBar();
                                    return true;
                                }
                                else if(!matchFound && barCodeValue.length() >= 16){
                                    onValidatePrepaidSelection(barCodeValue);
                                    lottoMenuBarFragment.initSearchBar();
                                    return true;
                                }
                                else {//Valid the barCode depend of the next value
                                    if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() == null) {
                                        if (selectLottoProduct(barCodeValue)) {
                                            lottoMenuBarFragment.initSearchBar();
                                            return true;
                                        }
                                    }
                                    //When a lotto product is selected
                                    else if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null && GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() == null){
                                        if(isSelectLotteryTypeDetailItem(barCodeValue)){
                                            lottoMenuBarFragment.initSearchBar();
                                            return true;
                                        }
                                    }
                                }
                            }
                            else if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null && GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() == null){
                                LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                                //When place bet on rapidos set the focus to the stake amount
                                if(GSportProductManager.getInstance().getProductType() != GSportProductManager.EProductType.RAPIDOS) {
                                    if (lotteryTypeDetailFragment != null) {
                                        lotteryTypeDetailFragment.onPlaceBet();
                                    }
                                }
                                else{
                                    if (lotteryTypeDetailFragment != null) {
                                        lottoMenuBarFragment.setHasFocus(false);
                                        lotteryTypeDetailFragment.setIsStakeHasFocus(true);
                                    }
                                }
                            }
                            else if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null && GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() != null) {
                                LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                                // The line id is used as an adapter index. When it equals the
                                // count the last line is selected. Otherwise getItem(id) gives the
                                // following line, assuming ids start at 1 in adapter order.
                                int selectedlistViewItemNumber = GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem().getId();

                                //When the last item is selected
                                if (selectedlistViewItemNumber == lotteryTypeDetailFragment.getLotteryTypeDetailArrayAdapter().getCount()) {
                                    //When place bet on rapidos set the focus to the stake amount
                                    if(GSportProductManager.getInstance().getProductType() != GSportProductManager.EProductType.RAPIDOS) {
                                        lotteryTypeDetailFragment.onPlaceBet();
                                    }
                                    else{
                                        // Unlike the branch above, focus moves to the stake here
                                        // without clearing menu bar focus.
                                        lotteryTypeDetailFragment.setIsStakeHasFocus(true);
                                    }

                                }
                                //Otherwise select the next list item
                                else {
                                    lotteryTypeDetailFragment.onDeselectLotteryTypeDetailItem();
                                    lotteryTypeDetailFragment.selectListItemByShortcut((LotteryTypeDetailItem) lotteryTypeDetailFragment.getLotteryTypeDetailArrayAdapter().getItem(selectedlistViewItemNumber));
                                }
                            }
                        }
                    }
                    else if(lottoMenuBarFragment.getSearchBarText().startsWith("*#")  && lottoMenuBarFragment.getSearchBarText().length() == 3 && displayLabelKey.matches("[0-9]") && lottoMenuBarFragment.getSearchBarText().substring(2).matches("[0-9]")){
                        String selectionValue = lottoMenuBarFragment.getSearchBarText().substring(2) + displayLabelKey;
                        activeMenuShortcuts(selectionValue);
                        lottoMenuBarFragment.initSearchBar();
                        return true;
                    }

                    //use for search bar
                    if(displayLabelKey.matches("[0-9]") || keyCode == KeyEvent.KEYCODE_POUND || keyCode == KeyEvent.KEYCODE_STAR  || keyCode == KeyEvent.KEYCODE_PERIOD){

                        //To definded when the user is the LottoFragmentList and we are in TraditionalLotto context
                        if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null && !lottoMenuBarFragment.getIsSearchBarEmpty() && GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() == null && ((!lottoMenuBarFragment.getSearchBarText().toString().contains(".")) && (!lottoMenuBarFragment.getSearchBarText().toString().contains("*")))){

                            //Quick pick
                            if (keyCode == KeyEvent.KEYCODE_PERIOD){
                                GSportsLottoTraditionnalManager.getInstance().setLineNumberByQuickPick(Integer.parseInt(lottoMenuBarFragment.getSearchBarText()), LotteryTypeDetailItem.ELottoCreationType.random);
                                lottoMenuBarFragment.initSearchBar();
                            }
                            else if(keyCode == KeyEvent.KEYCODE_STAR){//Set draw number
                                LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                                // -1 means the typed value matches no displayed draws option. A
                                // valid result is an index into getDisplayedValues, and the stored
                                // draws number is parsed from that entry.
                                int value = checkIfDrawNumberValid(lottoMenuBarFragment.getSearchBarText(), lotteryTypeDetailFragment.getDrawsNumberPicker());
                                //If value index is valid
                                if(value != -1) {
                                    GSportsLottoTraditionnalManager.getInstance().setSelectedDrawsNumber(Integer.parseInt(lotteryTypeDetailFragment.getDrawsNumberPicker().getDisplayedValues()[value]));
                                    //Update the drawNumberPicker to more code reading
                                    lotteryTypeDetailFragment.setDrawsNumberByShortcut(value);
                                }
                                else{
                                    displaySetDrawsNumberError();
                                }
                                lottoMenuBarFragment.initSearchBar();
                            }
                            else {
                                lottoMenuBarFragment.setSearchBarText(displayLabelKey);
                            }
                        }
                        //Show the pay table
                        else if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null && (lottoMenuBarFragment.getSearchBarText().toString().contains(".")) && GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() == null && keyCode == KeyEvent.KEYCODE_PERIOD){
                            LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                            if(lotteryTypeDetailFragment != null && !GSportsLottoTraditionnalManager.getInstance().getIsPayTableShown()){
                                lotteryTypeDetailFragment.showPayTable();
                            }
                            lottoMenuBarFragment.initSearchBar();
                        }
                        //Add a custom line
                        else if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null && (lottoMenuBarFragment.getSearchBarText().toString().compareTo(".")==0) && GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() == null && keyCode == KeyEvent.KEYCODE_1){
                            GSportsLottoTraditionnalManager.getInstance().setLineNumberByQuickPick(GSportsLottoTraditionnalManager.getInstance().getLineCount() + 1, LotteryTypeDetailItem.ELottoCreationType.custom);
                            lottoMenuBarFragment.initSearchBar();
                        }
                        //Validate the current of the result to open the dropDown
                        else if(GSportsLottoTraditionnalManager.getInstance().getIsResultsFragmentShown() && (lottoMenuBarFragment.getSearchBarText().toString().contains(".")) && keyCode == KeyEvent.KEYCODE_STAR){
                            LottoResultsFragment lottoResultsFragment = (LottoResultsFragment) m_fragmentViewManager.findFragmentByTag("lottoResults");
                            lottoResultsFragment.openTimeDropdown();
                            lottoMenuBarFragment.initSearchBar();
                        }
                        //Open the special jackpot dropdown
                        else if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null && (lottoMenuBarFragment.getSearchBarText().toString().contains(".")) && GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() == null && keyCode == KeyEvent.KEYCODE_STAR){
                            LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                            Realm realm = RealmProvider.getInstance().getRealmCopy();
                            try {
                                LottoData item = realm.where(LottoData.class).equalTo("id", GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId()).findFirst();
                                // The special dropdown opens only for products whose bet type id
                                // is 3.
                                if (lotteryTypeDetailFragment != null && item.getBetTypeId() == 3) {
                                    lotteryTypeDetailFragment.openSpecialDropdown();
                                }
                            } finally {
                                RealmProvider.closeRealm(realm);
                            }
                            lottoMenuBarFragment.initSearchBar();
                        }
                        //Actions on the selected line
                        else if(GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null && displayLabelKey.matches("[1-3]") && GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem() != null && !GSportsLottoTraditionnalManager.getInstance().getIsEditLineFragmentShown()){
                            LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                            //Select numbers randomly
                            if(keyCode == KeyEvent.KEYCODE_1) {
                                GSportsLottoTraditionnalManager.getInstance().startShuffleLine(GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem());
                                lottoMenuBarFragment.initSearchBar();
                            }
                            //show manual edit grid
                            else if(keyCode == KeyEvent.KEYCODE_2){
                                onShowEditLottoLine(false);
                                lottoMenuBarFragment.initSearchBar();
                            }
                            //Remove the line
                            else if(keyCode == KeyEvent.KEYCODE_3){
                                lotteryTypeDetailFragment.getLotteryTypeDetailArrayAdapter().remove(GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem());
                                GSportsLottoTraditionnalManager.getInstance().removeLine(GSportsLottoTraditionnalManager.getInstance().getSelectedLotteryTypeDetailItem());
                                lotteryTypeDetailFragment.showNewPlaceBetPrice();
                                lotteryTypeDetailFragment.getLotteryTypeDetailArrayAdapter().notifyDataSetChanged();
                                lottoMenuBarFragment.initSearchBar();
                            }
                        }
                        //Edit line Fragment
                        else if(GSportsLottoTraditionnalManager.getInstance().getIsEditLineFragmentShown()){
                            LotteryTypeDetailEditGridFragment lotteryTypeDetailEdit = (LotteryTypeDetailEditGridFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetailEdit");

                            Realm realm = RealmProvider.getInstance().getRealmCopy();
                            try {
                                LottoData item = realm.where(LottoData.class).equalTo("id", GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId()).findFirst();
                                if (keyCode == KeyEvent.KEYCODE_POUND) {
                                    // && binds tighter than ||. Pound moves to the numbers field
                                    // for bet type 1 with bonus numbers, or for any special
                                    // jackpot.
                                    if (item.getBetTypeId() == 1 && item.getMaxBonusNumber() > 0 || GSportsLottoTraditionnalManager.getInstance().getIsSpecialJackpot()) {
                                        lotteryTypeDetailEdit.setNumbersEditTextFocus();
                                    }
                                } else {//Makes the selection by edit view
                                    lotteryTypeDetailEdit.writeEditLineNumber(displayLabelKey);
                                }
                            } finally {
                                RealmProvider.closeRealm(realm);
                            }
                        }
                        else{
                            lottoMenuBarFragment.setSearchBarText(displayLabelKey);
                        }
                        return true;
                    }
                }
                else {
                    Boolean enterShortcutPreparationWhenTicketAlreadyPaid = enterShortcutWhenReportsVisible(displayLabelKey, event);
                    if (enterShortcutPreparationWhenTicketAlreadyPaid != null) {
                        return enterShortcutPreparationWhenTicketAlreadyPaid;
                    }
                }
            }
            else {
                // With no menu bar focused, keys drive the RAPIDOS stake field or the results draw
                // id field, whichever has focus.
                if(GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.RAPIDOS && GSportsLottoTraditionnalManager.getInstance().getSelectedLottoDataId() != null){
                    LotteryTypeDetailFragment lotteryTypeDetailFragment = (LotteryTypeDetailFragment) m_fragmentViewManager.findFragmentByTag("lotteryTypeDetail");
                    if(lotteryTypeDetailFragment.getIsStakeHasFocus()){
                        //when press pound for back to menu
                        if (keyCode == KeyEvent.KEYCODE_POUND && lottoMenuBarFragment.getSearchBarText().compareTo("*#") != 0) {
                            lotteryTypeDetailFragment.setIsStakeHasFocus(false);
                            lottoMenuBarFragment.setHasFocus(true);
                            lottoMenuBarFragment.initSearchBar();
                            return true;
                        }
                        else if (keyCode == KeyEvent.KEYCODE_STAR) {
                            if (lottoMenuBarFragment.getSearchBarText().compareTo("*#*") == 0) {
                                onShowMenu(new MenuBottomSheetDialogFragment());
                                lottoMenuBarFragment.initSearchBar();
                            }

                            if (!lottoMenuBarFragment.getIsSearchBarEmpty()) {
                                lottoMenuBarFragment.initSearchBar();
                            }
                            lottoMenuBarFragment.setSearchBarText(displayLabelKey);
                            lotteryTypeDetailFragment.setIsStakeHasFocus(false);
                            lottoMenuBarFragment.setHasFocus(true);
                            return true;
                        }
                        else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            lotteryTypeDetailFragment.onPlaceBet();
                            return true;
                        }
                        else if (displayLabelKey.matches("[0-9.]")) {
                            lotteryTypeDetailFragment.setStakeText(displayLabelKey);
                            return true;
                        }
                        else if (keyCode == KeyEvent.KEYCODE_DEL) {
                            lotteryTypeDetailFragment.removeStakeText();
                            return true;
                        }
                    }
                }
                else if(GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.RAPIDOS && GSportsLottoTraditionnalManager.getInstance().getIsResultsFragmentShown()){
                        LottoResultsFragment lottoResultsFragment = (LottoResultsFragment) m_fragmentViewManager.findFragmentByTag("lottoResults");
                    if(lottoResultsFragment.getIsEditTextHasFocus()){
                        //when press pound for back to menu
                        if (keyCode == KeyEvent.KEYCODE_POUND && lottoMenuBarFragment.getSearchBarText().compareTo("*#") != 0) {
                            lottoResultsFragment.setIsEditTextHasFocus(false);
                            lottoMenuBarFragment.setHasFocus(true);
                            lottoMenuBarFragment.initSearchBar();
                            return true;
                        }
                        else if (keyCode == KeyEvent.KEYCODE_STAR) {
                            if (lottoMenuBarFragment.getSearchBarText().compareTo("*#*") == 0) {
                                onShowMenu(new MenuBottomSheetDialogFragment());
                                lottoMenuBarFragment.initSearchBar();
                            }
                            if (!lottoMenuBarFragment.getIsSearchBarEmpty()) {
                                lottoMenuBarFragment.initSearchBar();
                            }
                            lottoMenuBarFragment.setSearchBarText(displayLabelKey);
                            lottoResultsFragment.setIsEditTextHasFocus(false);
                            lottoMenuBarFragment.setHasFocus(true);
                            return true;
                        }
                        else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            lottoResultsFragment.onSearchResultByDrawId();
                            return true;
                        }
                        else if (displayLabelKey.matches("[0-9.]")) {
                            lottoResultsFragment.setDrawIdText(displayLabelKey);
                            return true;
                        }
                        else if (keyCode == KeyEvent.KEYCODE_DEL) {
                            lottoResultsFragment.removeDrawIdText();
                            return true;
                        }
                    }
                }

            }

        }
        else if(BettingSlipFragment.s_isInPlaceBetProcess)
        {
            // During sport bet placement, any key cancels a pending authorization, but only when
            // an authorization key exists and the printing view offers cancel.
            PrintingFragmentView printingFragmentView = (PrintingFragmentView) m_fragmentViewManager.findFragmentByTag("printing");
            //canceled place bet when in sport
            if(printingFragmentView != null &&
               AuthorizationManager.getInstance().getAuthorizationKey() != null &&
               printingFragmentView.getIsViewForAuthorizationIsPendingWithCancelButton()) {
                    printingFragmentView.cancelAuthorizationPending();
               }
        }

        // Keys not consumed by a branch above go to the framework. This includes every key pressed
        // while a place-bet process is running, even when a pending authorization was just
        // cancelled.
        return super.onKeyUp(keyCode, event);
    }

}
