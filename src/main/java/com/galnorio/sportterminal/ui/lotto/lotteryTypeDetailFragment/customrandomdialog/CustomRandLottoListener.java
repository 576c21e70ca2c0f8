/*
 * Callback that receives the count chosen in the random-lines dialog.
 */
package com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.customrandomdialog;

public interface CustomRandLottoListener {
    void onGenerateRandClicked(int generateNumber);
}
