package com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment;

import com.shawnlin.numberpicker.NumberPicker;

/**
 * Forwards number picker value changes to the fragment's handler. The old and new values
 * are passed through unchanged.
 */
public final class LotteryTypeDetailNumberPickerListener implements NumberPicker.OnValueChangeListener {
    public final LotteryTypeDetailFragment fragment;

    @Override
    public final void onValueChange(NumberPicker numberPicker, int i, int i2) {
        fragment.handleDrawsNumberChanged(numberPicker, i, i2);
    }

    public LotteryTypeDetailNumberPickerListener(LotteryTypeDetailFragment lotteryTypeDetailFragment) {
        this.fragment = lotteryTypeDetailFragment;
    }
}
