/*
 * Declares the callbacks that fragments and dialogs use to reach their host activity, which must
 * implement every method listed here. InputDialogFragment, for instance, casts its context to this
 * type in onAttach and then reports the text the user confirmed through
 * onValidateInputDialogFragment. Most calls ask the activity to show or dismiss a screen, change
 * the event filter, or act on a payment, print or login result. Fragments therefore depend only on
 * this contract and not on the concrete activity class.
 */
package com.galnorio.sportterminal.ui;

import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.event.Odd;
import com.galnorio.common.model.pool.Game;
import com.galnorio.sportterminal.GSportJackpotManager;
import com.galnorio.sportterminal.GSportProductManager;
import com.galnorio.sportterminal.ui.bookingBet.BookingBetDialogFragment;
import com.galnorio.sportterminal.ui.reports.TransfersFragment;

import java.util.UUID;

/**
 * <b>GSportsActivityInterface is used to be implemented by an Activity</b>
 * <p>
 * Fragments call these methods to communicate with the parent activity.
 * </p>
 */
public interface GSportsActivityInterface
{
    void onTouchSearchBar();

    void onBrandSettingsUpdated();

    void onClickOnMainlyOddInOddOptionList(Event oddOptionMainBet, Bt oddOptionBt, Odd oddOptionMainlyOdd, int position);

    void onHideMoreOddsOptions();

    void onRemoveFilter();

    void onSetLiveFilter();

    void onSetPrematchFilter();

    void onShowMoreOddsOptions(Event oddOptionMainBet);

    void requestFocusForPaymentFragment(boolean request);

    void onPaymentTransferSuccess();

    void onFilterSelection();

    void onShowPaymentsMethods(TransfersFragment.EActionPayment actionPayment);

    void onShowPoolsFragment(GSportJackpotManager.EJackpotViewType jackpotViewType);

    void onShowPayTableFragment();

    void onDismissPayTableFragment();

    void onShowCountDownOnEditFragment(String betTypeDescription);

    void onShowEventFragmentFromBetSlip();

    void onTouchStake();

    void onValidateNumberSelection(String number);

    void onGetOrderLotto5_90ForPlaceBet(String transactionRef);

    void onShowLotteryEditLineFragment(boolean replay);

    void onShowPoolDetailFragment(Long gameId);

    void startScanningBarcode();

    void onShowPoolDetailFragmentFromBookingCode(Game game);

    void onShowSportFragmentFromBookingCode();

    void onDismissLotto_5_90_Webview(GSportProductManager.EProductType productType);

    /**
     * InputDialogFragment calls this just after dismissing itself. It passes the tag it was opened
     * with, such as menuBar, bettingSlip or rapidosResults, and the raw text typed, which may be
     * empty.
     */
    void onValidateInputDialogFragment(String fragmentTagOrigin, String text);

    void onEraseBettingSlipRow (String inGameId);

    void onEraseAllBettingSlipRows();

    void onCancelBet();

    void onShowPoolResultDetailFragment(Long gameId);

    void onShowJackpotFragment();

    void onShowLotteryTypeDetailFragment();

    void onShowLottoFragment();

    void onShowLottoBettingDetailFragment();

    void onShowLottoDetailFragmentFromBookingCode(BookingBetDialogFragment.LottoBooked lottoBooked);

    void showLottoResults(Long selectedId);

    void onShowJackpotBettingFragment();

    void onCloseLotteryEditLineFragment(boolean isPlaceBet, boolean fromChangeTransRef);

    void onShowInstantWinFragment();

    void onShowInstantWinDetailDialog();

    void onShowLottoProductFragment();

    void showExpiredOrCanceledAuthorization();

    void loginSucceeded();

    void onShowInputDialogFragment(String message);

    void observePrintWork(UUID uuid);

    void showUninstallAppDialog();

    void continueUninstallingOtherApp();

    void sendLogFileWithComment(String problemDescription);

    void sendCallMeSuccess();

    void onDisplaySuccessDialog(String title, String message);
}
