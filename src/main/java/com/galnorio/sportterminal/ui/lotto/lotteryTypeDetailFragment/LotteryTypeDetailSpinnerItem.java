/*
 * Declares an empty class with no state or behaviour, used as the spinner adapter's element type.
 */
package com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment;

public class LotteryTypeDetailSpinnerItem
{
}
