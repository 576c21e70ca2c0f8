package com.galnorio.sportterminal.ui;

import com.galnorio.sportterminal.GSportEventsManager;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.GSportsInstantWinManager;
import com.galnorio.sportterminal.GSportsLotto5_90Manager;
import com.galnorio.sportterminal.GSportsLottoTraditionnalManager;
import com.galnorio.sportterminal.authorizations.AuthorizationManager;
import com.galnorio.sportterminal.ui.jackpot.JackpotBettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.BettingSlipFragment;
import com.galnorio.sportterminal.ui.sport.bettingSlip.PrintingFragmentView;
import com.galnorio.sportterminal.util.CommonUtils;

import java.util.UUID;

import org.json.JSONObject;

import printing.PrintJobManager;

/**
 * Handles the buttons of the print dialog.
 * The positive button prints the receipt again and observes the print work.
 * The negative button, when an {@link AuthorizationManager#getAuthorizationKey()} exists,
 * delegates to {@link BettingSlipFragment#cancelAuthorizationApproved(boolean)};
 * otherwise it removes the printing view and clears the place-bet and reprint state.
 */
class MainActivity$18 implements CommonUtils.AlertDialogClickListener {
    final MainActivity activity;
    final int receiptType;
    final Object p_object;

    public MainActivity$18(MainActivity activity, int receiptType, Object p_object) {
        this.activity = activity;
        this.receiptType = receiptType;
        this.p_object = p_object;
    }

    @Override
    public void onNegativeButtonClick() {
        // With an authorization key the cancel goes through the betting slip, which must run on
        // the UI thread.
        if (AuthorizationManager.getInstance().getAuthorizationKey() != null) {
            PrintJobManager.getInstance().reset();
            // The fragment may be missing; cancelAuthorization then does nothing.
            BettingSlipFragment fragment = (BettingSlipFragment) activity.m_fragmentViewManager.findFragmentByTag("bettingSlip");
            activity.runOnUiThread(() -> cancelAuthorization(fragment));
        } else {
            PrintJobManager.getInstance().reset();
            if ((PrintingFragmentView) activity.m_fragmentViewManager.findFragmentByTag("printing") != null) {
                activity.popBackStack();
            }
            // Every product's place and reprint state is cleared, because the dialog does not know
            // which product was printing.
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
        }
    }

    @Override
    public void onPositiveButtonClick() {
        int type = receiptType;
        // Receipt types 20, 19 and 18 set the place flag again for the sports slip, the jackpot
        // and traditional lotto; other types print without setting one.
        if (type == 20) {
            BettingSlipFragment.s_isInPlaceBetProcess = true;
        } else if (type == 19) {
            JackpotBettingSlipFragment.s_isInJackpotPlaceBetProcess = true;
        } else if (type == 18) {
            GSportsLottoTraditionnalManager.s_isInLottoPlaceProcess = true;
        }
        // The payload must be a JSONObject; any other type throws a ClassCastException.
        UUID uuid = CommonUtils.executePrinting(activity, (JSONObject) p_object, type);
        activity.observePrintWork(uuid);
    }

    private static void cancelAuthorization(BettingSlipFragment fragment) {
        if (fragment != null) {
            fragment.cancelAuthorizationApproved(false);
        }
    }
}
