package com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment;

import androidx.appcompat.widget.OnValueChangeCallback;

import listeners.VoucherResponseListener;

import com.shawnlin.numberpicker.NumberPicker;

/**
 * Forwards number picker value changes to the fragment's static handler. The old and new values
 * are passed through unchanged.
 */
public final class LotteryTypeDetailNumberPickerListener implements OnValueChangeCallback, VoucherResponseListener {
    public final LotteryTypeDetailFragment fragment;

    @Override
    public final void onValueChange(NumberPicker numberPicker, int i, int i2) {
        LotteryTypeDetailFragment.onPickerValueChange(fragment, numberPicker, i, i2);
    }

    public LotteryTypeDetailNumberPickerListener(LotteryTypeDetailFragment lotteryTypeDetailFragment) {
        this.fragment = lotteryTypeDetailFragment;
    }
}
