package com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment;

import android.text.InputFilter;
import android.text.Spanned;

import com.galnorio.sportterminal.ui.lotto.lottoResults.LottoResultsFragment;

/**
 * InputFilter that forwards to one of two static filters chosen by kind. The arguments are passed
 * through unchanged.
 */
public final class DelegatingInputFilter implements InputFilter {

  // 0 routes to LotteryTypeDetailFragment, anything else to LottoResultsFragment
  public final int kind;

  public DelegatingInputFilter(int i) {
    this.kind = i;
  }

  @Override
  public final CharSequence filter(CharSequence charSequence, int i, int i2, Spanned spanned, int i3, int i4) {
    switch (kind) {
      case 0:
        return LotteryTypeDetailFragment.filterStakeInput(charSequence, i, i2, spanned, i3, i4);
      default:
        return LottoResultsFragment.filterDrawIdInput(charSequence, i, i2, spanned, i3, i4);
    }
  }
}
