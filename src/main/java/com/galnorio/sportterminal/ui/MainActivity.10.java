package com.galnorio.sportterminal.ui;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.work.d0_2;
import com.google.android.material.snackbar.Snackbar;
import com.galnorio.common.user.Permission;
import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.authorizations.AuthorizationManager;
import com.galnorio.sportterminal.services.BatteryStateService;
import com.galnorio.sportterminal.services.NetworkStateService;
import com.galnorio.sportterminal.ui.instantWin.InstantWinDialogFragment;
import com.galnorio.sportterminal.ui.menu.MenuBottomSheetDialogFragment;
import com.galnorio.sportterminal.ui.payout.PayoutDialogFragment;
import com.galnorio.sportterminal.ui.payout.PayoutInterface;
import com.galnorio.sportterminal.ui.payout.cashout.CashoutConfirmationDialogFragment;
import com.galnorio.sportterminal.ui.payout.cashout.model.CashoutOffer;
import com.galnorio.sportterminal.ui.pincomponent.FeatureSetup;
import com.galnorio.sportterminal.ui.pincomponent.PinConfig;
import com.galnorio.sportterminal.ui.pincomponent.PinManagementListener;
import com.galnorio.sportterminal.ui.sport.GSportsMenuBarFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PlaceBetDialogFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.ui.sport.sportEventsList.SportEventsListFragment;
import com.galnorio.sportterminal.ui.sport.sportEventsList.oddOptions.SportEventOddOptionsListFragment;
import com.galnorio.sportterminal.ui.transfer.TransferDialogFragment;
import app.data.AppContext;
import app.data.TerminalSession;
import app.data.UserUpdateListener;
import app.eventsync.PinEntryListener;
import helpers.AppLogger;
import helpers.MenuType;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen of the terminal. It hosts the sport, betting slip, menu, payout and printing
 * fragments and receives the callbacks of many dialogs and services. Fragments are looked up by
 * their string tags ("eventsListView", "bettingSlip", "oddOptions", "payout", "printing",
 * "menuBar", "cashoutConfirmation"). Renaming a tag where the fragment is added breaks these
 * lookups without any error.
 */
public class MainActivity extends FragmentActivity
        implements GSportsActivityInterface
        , PlaceBetDialogFragment.PlaceBetInterface
        , GSportsApiManager.GSPortsApi_answerJson
        , PayoutInterface
        , UserUpdateListener
        , View.OnClickListener
        , NetworkStateService.NetworkStateServiceMainInterface
        , MenuBottomSheetDialogFragment.GSportMenuInterface
        , TransferDialogFragment.TransferInterface
        , GSportsApiManager.GSPortsApi_placeBetAuthorizationInterface
        , AuthorizationManager.AuthorizationManagerInterface
        , GSportsApiManager.GSPortsApi_placeBetConnectionLostInterface
        , PrintingFragmentView.PrintingViewInterface
        , NetworkStateService.NetworkStateServiceInterface
        , GSportEventsManager.BettingSlipDataManagerInterface
        , PinEntryListener
        , PinManagementListener
        , BatteryStateService.BatteryIndicatorChangeListener
        , InstantWinDialogFragment.InstantWinPlaceBetInterface {

    FragmentManager m_fragmentViewManager;

    private Handler m_waitForPrintingView;

    /**
     * Refreshes the event list, odd options, betting slip and payout dialog after the local
     * database changes. Nothing happens without a realm or a fragment manager.
     */
    private void updateSportUI(Realm realm) {
        if (null == realm || null == m_fragmentViewManager) {
            return;
        }

        SportEventsListFragment sportEventsListFragment;
        BettingSlipFragment bettingSlipFragment;
        SportEventOddOptionsListFragment sportEventOddOptionsListFragment;

        sportEventsListFragment = (SportEventsListFragment) m_fragmentViewManager.findFragmentByTag("eventsListView");
        bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
        sportEventOddOptionsListFragment = (SportEventOddOptionsListFragment) m_fragmentViewManager.findFragmentByTag("oddOptions");
        GSportEventsManager sportEventsManager = GSportEventsManager.getInstance();

        // need to test if there is event in local database:
        boolean testEmpty = realm.isEmpty();
        // A missing events manager is treated as "no events displayed".
        boolean testAreEventsDisplayed = sportEventsManager == null ? false : sportEventsManager.getAreEventsDisplayed();

        if (null != sportEventsListFragment) {
            // The database is empty but the list still shows events. The adapter and its backing
            // item list are both cleared and the flag is reset, so the next non-empty update takes
            // the displayList branch.
            if (testEmpty && testAreEventsDisplayed) {
                if (null != sportEventsListFragment.getSportEventsArrayAdapter()) {
                    sportEventsListFragment.getSportEventsArrayAdapter().clear();
                    sportEventsListFragment.getSportEventsArrayAdapter().getSportEventItems().clear();
                }
                if (null != sportEventsManager) {
                    sportEventsManager.setAreEventsDisplayed(false);
                }
                // no events in the displayed events list
                // if one bet or more slip rows have been loaded then empty all
                try {
                    // Any failure while erasing slip rows is swallowed, so the list refresh above
                    // still stands.
                    onEraseAllBettingSlipRows();
                } catch (Exception e) {
                    // ignored
                }

            } else if (null != sportEventsManager && !sportEventsManager.getAreEventsDisplayed()) {
                // refresh on empty view
                sportEventsListFragment.displayListEvents();
                if (null != sportEventsListFragment.getSportEventsArrayAdapter()) {
                    sportEventsListFragment.getSportEventsArrayAdapter().notifyDataSetChanged();
                }
            } else {
                if (null != sportEventOddOptionsListFragment) {
                    sportEventOddOptionsListFragment.updateSportEventOddOptionsListFragment();
                    if (null != sportEventOddOptionsListFragment.getSportEventOddOptionsArrayAdapter()) {
                        sportEventOddOptionsListFragment.getSportEventOddOptionsArrayAdapter().notifyDataSetChanged();
                    }
                }

                // updateListEvents is called before notifyDataSetChanged
                if (null != sportEventsListFragment.getSportEventsArrayAdapter()) {
                    sportEventsListFragment.updateListEvents();
                    sportEventsListFragment.getSportEventsArrayAdapter().notifyDataSetChanged();
                } else {
                    sportEventsListFragment.displayListEvents();
                }

                if (null != bettingSlipFragment && null != bettingSlipFragment.getBettingSlipArrayAdapter()) {
                    bettingSlipFragment.getBettingSlipArrayAdapter().notifyDataSetChanged();
                }
                if (null != bettingSlipFragment) {
                    bettingSlipFragment.updateBetbuilderEvents();
                }
            }
        }

        PayoutDialogFragment payoutDialogFragment = (PayoutDialogFragment) m_fragmentViewManager.findFragmentByTag("payout");
        if (null != payoutDialogFragment) {
            boolean validateCashout = d0_2.b(getApplicationContext(), "validateCashout");
            if (validateCashout) {
                // payout is enabled when there are no events or the server approves the cashout
                AppContext appContext = AppContext.instance;
                boolean isApproveCashoutFromServer = appContext == null ? false : appContext.isApproveCashoutFromServer;
                // When cashout validation is on, payout is enabled if the database has no events
                // or the server has approved the cashout. A missing AppContext counts as not
                // approved.
                payoutDialogFragment.evaluatePayoutEnableConditions(testEmpty || isApproveCashoutFromServer ? true : false);
            }
        }
    }

    // opens the screen of a bottom menu shortcut when the user's permissions allow it
    @Override
    public void activeMenuShortcuts(String shortcutsId) {

        // Every level starts at 0. A permission the user lacks therefore counts as level 0 and
        // fails every ">= 1" and ">= 3" check below.
        int iPoolBetting = 0;
        int iVirtuals = 0;
        int iSpinnWheel = 0;
        int iCasino = 0;
        int iLotto = 0;
        int iRapidos = 0;
        int iInstantWin = 0;
        int iLotto5_90 = 0;
        int iDeposit = 0;
        int iVoucher = 0;
        int iWithdraw = 0;
        int iDailyTrx = 0;
        int iWeeklyTrx = 0;
        int iMonthlyTrx = 0;
        int iTransfers = 0;
        int iExpenses = 0;
        int iLastTicket = 0;
        int iSupport = 0;
        int iCallMe = 0;
        int iPrepaidCard = 0;
        int iPinManagement = 0;
        int iShowCommission = 0;

        TerminalSession.getInstance();
        // Only the first user's permissions are read. If a code appears twice, the later entry's
        // level wins.
        for (Permission permission : TerminalSession.s_current.userData.getUsers().get(0).getPermissions()) {
            switch (permission.getCodeAttribute()) {
                case "POOL_BETTING":
                    iPoolBetting = permission.getPermissionLevel();
                    break;
                case "VIRTUAL":
                    iVirtuals = permission.getPermissionLevel();
                    break;
                case "SPIN_AND_WIN":
                    iSpinnWheel = permission.getPermissionLevel();
                    break;
                case "CASINO":
                    iCasino = permission.getPermissionLevel();
                    break;
                case "LOTTO":
                    iLotto = permission.getPermissionLevel();
                    break;
                case "LOTTO_RAPIDOS":
                    iRapidos = permission.getPermissionLevel();
                    break;
                case "INSTANT_WIN":
                    iInstantWin = permission.getPermissionLevel();
                    break;
                case "LOTTO_5_90_SCREEN":
                    iLotto5_90 = permission.getPermissionLevel();
                    break;
                case "DEPOSIT":
                    iDeposit = permission.getPermissionLevel();
                    break;
                case "VOUCHER_SUPPORT_POS":
                    iVoucher = permission.getPermissionLevel();
                    break;
                case "WITHDRAW":
                    iWithdraw = permission.getPermissionLevel();
                    break;
                case "DAILY_TRANSACTIONS":
                    iDailyTrx = permission.getPermissionLevel();
                    break;
                case "WEEKLY_TRANSACTIONS":
                    iWeeklyTrx = permission.getPermissionLevel();
                    break;
                case "MONTHLY_TRANSACTIONS":
                    iMonthlyTrx = permission.getPermissionLevel();
                    break;
                case "MANAGE_TRANSFERS":
                    iTransfers = permission.getPermissionLevel();
                    break;
                case "EXPENSES":
                    iExpenses = permission.getPermissionLevel();
                    break;
                case "LAST_TICKET":
                    iLastTicket = permission.getPermissionLevel();
                    break;
                case "SUPPORT":
                    iSupport = permission.getPermissionLevel();
                    break;
                case "CALL_ME":
                    iCallMe = permission.getPermissionLevel();
                    break;
                case "PREPAID_CARD":
                    iPrepaidCard = permission.getPermissionLevel();
                    break;
                case "PIN_SECURITY_ACTION":
                    iPinManagement = permission.getPermissionLevel();
                    break;
                case "SHOW_COMMISSION":
                    iShowCommission = permission.getPermissionLevel();
                    break;
            }
        }

        // Only the first matching branch runs. An unknown id, or a known id whose permission level
        // is too low, does nothing and gives no feedback. Most screens need level 3. Transfers,
        // expenses reports and last ticket need only level 1. Sports, logout, chat, about,
        // booking, send log and the statement report have no permission check.
        if (shortcutsId.compareTo("11") == 0) {
            onShowSports();
        } else if (shortcutsId.compareTo("15") == 0 && iPoolBetting >= 3) {
            onShowJackpot();
        } else if (shortcutsId.compareTo("12") == 0 && iVirtuals >= 3) {
            onShowVirtual();
        } else if (shortcutsId.compareTo("13") == 0 && iSpinnWheel >= 3) {
            onShowSpinAndWin();
        } else if (shortcutsId.compareTo("14") == 0 && iCasino >= 3) {
            onShowCasino();
        } else if (shortcutsId.compareTo("16") == 0 && iLotto >= 3) {
            onShowLotto(GSportProductManager.EProductType.LOTTO);
        } else if (shortcutsId.compareTo("17") == 0 && iRapidos >= 3) {
            onShowLotto(GSportProductManager.EProductType.RAPIDOS);
        } else if (shortcutsId.compareTo("18") == 0 && iInstantWin >= 3) {
            onShowInstantWin();
        } else if (shortcutsId.compareTo("19") == 0 && iLotto5_90 >= 3) {
            onShowLotto_5_90();
        } else if (shortcutsId.compareTo("34") == 0 && iDeposit >= 3) {
            onShowDeposit(false);
        } else if (shortcutsId.compareTo("38") == 0 && iVoucher >= 3) {
            onCreateVoucher(false);
        } else if (shortcutsId.compareTo("33") == 0 && iWithdraw >= 3) {
            onShowWithdraw();
        } else if (shortcutsId.compareTo("21") == 0) {
            // statement report, with the permitted report tabs
            boolean isDailyPermited = iDailyTrx >= 3;
            boolean isWeeklyPermited = iWeeklyTrx >= 3;
            boolean isMonthlyPermited = iMonthlyTrx >= 3;
            boolean isTransfersPermited = iTransfers >= 1;
            boolean isExpensesPermited = iExpenses >= 1;
            onShowReports(isDailyPermited, isWeeklyPermited, isMonthlyPermited,
                    isTransfersPermited, isExpensesPermited, MenuType.statements);
        } else if (shortcutsId.compareTo("22") == 0 && iDailyTrx >= 3) {
            boolean isDailyPermited = iDailyTrx >= 3;
            boolean isWeeklyPermited = iWeeklyTrx >= 3;
            boolean isMonthlyPermited = iMonthlyTrx >= 3;
            boolean isTransfersPermited = iTransfers >= 1;
            boolean isExpensesPermited = iExpenses >= 1;
            onShowReports(isDailyPermited, isWeeklyPermited, isMonthlyPermited,
                    isTransfersPermited, isExpensesPermited, MenuType.daily);
        } else if (shortcutsId.compareTo("23") == 0 && iWeeklyTrx >= 3) {
            boolean isDailyPermited = iDailyTrx >= 3;
            boolean isWeeklyPermited = iWeeklyTrx >= 3;
            boolean isMonthlyPermited = iMonthlyTrx >= 3;
            boolean isTransfersPermited = iTransfers >= 1;
            boolean isExpensesPermited = iExpenses >= 1;
            onShowReports(isDailyPermited, isWeeklyPermited, isMonthlyPermited,
                    isTransfersPermited, isExpensesPermited, MenuType.weekly);
        } else if (shortcutsId.compareTo("24") == 0 && iMonthlyTrx >= 3) {
            boolean isDailyPermited = iDailyTrx >= 3;
            boolean isWeeklyPermited = iWeeklyTrx >= 3;
            boolean isMonthlyPermited = iMonthlyTrx >= 3;
            boolean isTransfersPermited = iTransfers >= 1;
            boolean isExpensesPermited = iExpenses >= 1;
            onShowReports(isDailyPermited, isWeeklyPermited, isMonthlyPermited,
                    isTransfersPermited, isExpensesPermited, MenuType.monthly);
        } else if (shortcutsId.compareTo("25") == 0 && iTransfers >= 1) {
            boolean isDailyPermited = iDailyTrx >= 3;
            boolean isWeeklyPermited = iWeeklyTrx >= 3;
            boolean isMonthlyPermited = iMonthlyTrx >= 3;
            boolean isTransfersPermited = iTransfers >= 1;
            boolean isExpensesPermited = iExpenses >= 1;
            onShowReports(isDailyPermited, isWeeklyPermited, isMonthlyPermited,
                    isTransfersPermited, isExpensesPermited, MenuType.transfers);
        } else if (shortcutsId.compareTo("26") == 0 && iExpenses >= 1) {
            boolean isDailyPermited = iDailyTrx >= 3;
            boolean isWeeklyPermited = iWeeklyTrx >= 3;
            boolean isMonthlyPermited = iMonthlyTrx >= 3;
            boolean isTransfersPermited = iTransfers >= 1;
            boolean isExpensesPermited = iExpenses >= 1;
            onShowReports(isDailyPermited, isWeeklyPermited, isMonthlyPermited,
                    isTransfersPermited, isExpensesPermited, MenuType.expenses);
        } else if (shortcutsId.compareTo("31") == 0 && iLastTicket >= 1) {
            onShowLastTicket();
        } else if (shortcutsId.compareTo("39") == 0) {
            GSportsApiManager.getInstance().sendLogoutRequest(this);
        } else if (shortcutsId.compareTo("00") == 0 && iSupport >= 3) {
            onShowSupport();
        } else if (shortcutsId.compareTo("30") == 0 && GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.SPORTS) {
            // The slip is emptied first so the loaded last bet does not mix with rows already on
            // it. This applies only while the product is sports.
            onEraseAllBettingSlipRows();
            GSportEventsManager.getInstance().loadLastBet();
        } else if (shortcutsId.compareTo("03") == 0) {
            onShowChat();
        } else if (shortcutsId.compareTo("09") == 0) {
            onShowAbout();
        } else if (shortcutsId.compareTo("32") == 0) {
            onShowGetBookingBet();
        } else if (shortcutsId.compareTo("02") == 0) {
            onShowSendLog();
        } else if (shortcutsId.compareTo("04") == 0 && iCallMe >= 3) {
            onShowCallMe();
        } else if (shortcutsId.compareTo("35") == 0 && iPrepaidCard >= 3) {
            onShowPrepaidCard();
        } else if (shortcutsId.compareTo("36") == 0 && iExpenses >= 3) {
            onShowCreateExpense();
        } else if (shortcutsId.compareTo("05") == 0 &&
                GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.SPORTS) {
            onRefresh();
        } else if (shortcutsId.compareTo("08") == 0 && iPinManagement >= 3) {
            showPinDialog(PinConfig.PIN_CHANGE, FeatureSetup.DEPOSIT_SETUP);
        } else if (shortcutsId.compareTo("37") == 0 && iShowCommission >= 3 && d0_2.b(getApplicationContext(), "showCommissionBottomMenu")) {
            showCommissionDialog();
        }
    }

    // the listener from the answer json component
    @Override
    public void answerFailed(GSportsApiManager.ApiRequestToken token, Object data) {
        // Handles a failed request. The token's userInfo decides which branch runs. A failure that
        // comes while the printing view is open first pops that view.
        PrintingFragmentView printingFragmentView = (PrintingFragmentView) m_fragmentViewManager.findFragmentByTag("printing");
        BettingSlipFragment bettingSlipFragment = (BettingSlipFragment) m_fragmentViewManager.findFragmentByTag("bettingSlip");
        GSportsMenuBarFragment menuBarFragment = (GSportsMenuBarFragment) m_fragmentViewManager.findFragmentByTag("menuBar");

        if (printingFragmentView != null) {
            popBackStack();
            // after failing, focus back to menu bar and betting slip list
            if (GSportProductManager.getInstance().getProductType() == GSportProductManager.EProductType.SPORTS) {
                // In sports mode, focus goes back from the menu bar to the stake field of the
                // slip.
                menuBarFragment.setHasFocus(false);
                bettingSlipFragment.setIsStakeHasFocus(true);
            }
        }

        // The error text is either the raw string payload or the server message for the JSON
        // errorCode. Any other payload leaves no message, and no snackbar appears.
        String strErrorMessage = null;
        if (data instanceof String) {
            strErrorMessage = (String) data;
        } else if (data instanceof JSONObject) {
            try {
                int error = ((JSONObject) data).getInt("errorCode");
                // Error 1505 carries a new cashout offer instead of a plain error. It only
                // refreshes an open confirmation dialog and returns early, so no snackbar is shown
                // and no other branch runs for it.
                if (error == 1505) {
                    //use the data at cashout confirmation dialog

                    CashoutConfirmationDialogFragment cashoutConfirmationDialog = (CashoutConfirmationDialogFragment) m_fragmentViewManager.findFragmentByTag("cashoutConfirmation");
                    if (cashoutConfirmationDialog != null) {
                        //build the new offer, keeping the current offer fee
                        CashoutOffer offer = new CashoutOffer(((JSONObject) data).getDouble("netPayout"), ((JSONObject) data).getDouble("nakedPayout"), ((JSONObject) data).getDouble("tax")
                                , ((JSONObject) data).getString("taxPercent"), cashoutConfirmationDialog.getCurrentOffer().getCashoutOfferFee(),
                                cashoutConfirmationDialog.getTaxRefundRate() > 0);
                        cashoutConfirmationDialog.setCurrentOffer(offer);
                        cashoutConfirmationDialog.configureView(cashoutConfirmationDialog.getCurrentOffer(), true);
                    }
                    return;
                }
                strErrorMessage = GSportsApiManager.getInstance().getServerError(((JSONObject) data).getInt("errorCode"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            strErrorMessage = null;
        }

        String userInfo = (String) token.m_userInfo;

        if (userInfo.compareTo("placeBet") == 0) {
            // The fragments are restored 2000 ms later, posted through the handler rather than run
            // at once.
            m_waitForPrintingView.postDelayed(new MainActivityFragmentRunnable(this, menuBarFragment, bettingSlipFragment), 2000);

            // log the failed place bet
            AppLogger.log("MainActivity: place bet failed");

            GSportEventsManager sportEventsManager = GSportEventsManager.getInstance();
            // remove the temp values
            sportEventsManager.clearTempBetEventsInformation();

            // if the place bet authorization key is activated
            try {
                // Error 272 with an active authorization key means the authorization is no longer
                // valid. The approved state is removed from the slip and the user is told.
                if (AuthorizationManager.getInstance().getAuthorizationKey() != null &&
                        data instanceof JSONObject && ((JSONObject) data).getInt("errorCode") == 272) {
                    bettingSlipFragment.removeAuthorizationApprovedDesign();
                    bettingSlipFragment.cancelAuthorizationApproved(true);
                    showExpiredOrCanceledAuthorization();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // reset the timeout canceled guid
            GSportEventsManager.getInstance().setTimeoutGuidCanceled(null);
            // set the place bet isInPlaceBetProcess to false
            BettingSlipFragment.s_isInPlaceBetProcess = false;

            //send get pending transfers request
            if (!TerminalSession.getInstance().transfersNotified && !TerminalSession.getInstance().openTransferIds.isEmpty() && !BettingSlipFragment.s_isInPlaceBetProcess) {
                //mark the transfers as notified
                TerminalSession.getInstance().transfersNotified = true;
                GSportsApiManager.getInstance().sendGetTransfersRequest(this, TerminalSession.getInstance().openTransferIds.iterator().next(), false, null, null);
            }

            //update the events given by the rejection and check the betting slip for suspended or closed events
            try {
                if (data instanceof JSONObject) {
                    // The rejection's additionalInfo updates the local events before the slip is
                    // checked. If that array is missing, the JSONException skips the slip check
                    // and setAcceptChanges.
                    updateRealmEvent(((JSONObject) data).getJSONArray("additionalInfo"));
                    bettingSlipFragment.checkIfSuspendedOrClosedEvents();

                    int errorCode = ((JSONObject) data).getInt("errorCode");
                    // Only these rejection codes ask the slip to offer accepting the changed
                    // values.
                    if (errorCode == 241 || errorCode == 255
                            || errorCode == 254 || errorCode == 253
                            || errorCode == 256) {
                        bettingSlipFragment.setAcceptChanges(((JSONObject) data).getJSONArray("additionalInfo"), ((JSONObject) data).getInt("errorCode"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (userInfo.compareTo("order") == 0 && data instanceof JSONObject) {
            int error = -1;
            try {
                error = ((JSONObject) data).getInt("errorCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Error 203 means the order was already reprinted. Without an "id" in the payload, the
            // title shows -1.
            if (error == 203) {
                // order_has_been_reprint dialog
                long orderId = -1;
                try {
                    orderId = ((JSONObject) data).getLong("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String dialogTitle = getString(R.string.betting_slip) + " (" + getString(R.string.id) + ": " + orderId + ")";

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // message, title and button
                builder.setMessage(getString(R.string.order_has_been_reprint)).setTitle(dialogTitle);
                builder.setPositiveButton(R.string.ok,
                        new DialogButtonListener(2));
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else if (userInfo.compareTo("getPrepaidUser") == 0 && data instanceof JSONObject) {
            // A failed prepaid user lookup opens the prepaid withdraw screen with the error
            // payload. It returns before the snackbar.
            onShowPrepaidWithdraw(false, (JSONObject) data);
            return;
        } else if (userInfo.compareTo("getVoucherAmounts") == 0) {
            //on fail get voucher amounts do nothing
        }
        //tag of the last back stack entry
        String fragmentName = m_fragmentViewManager.getBackStackEntryAt(m_fragmentViewManager.getBackStackEntryCount() - 1).getName();
        m_fragmentViewManager.findFragmentByTag(fragmentName);
        if (null != getCurrentFocus() && null != strErrorMessage) {
            // Duration 0 is Snackbar.LENGTH_LONG. The snackbar is anchored to the focused view, so
            // nothing is shown when no view has focus.
            Snackbar snackbar = Snackbar.make(getCurrentFocus(), strErrorMessage, 0);
            int resultColor = ContextCompat.getColor(this, R.color.divider_list_events_title_layout);
            snackbar.getView().setBackgroundColor(resultColor);
            snackbar.show();
        }
    }

}
