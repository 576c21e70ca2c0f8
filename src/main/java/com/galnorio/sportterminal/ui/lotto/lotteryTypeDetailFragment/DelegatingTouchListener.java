/*
 * Implements a View.OnTouchListener that forwards each touch to a static handler on one of three
 * fragment classes, picked by a fixed kind code. The handler's boolean result is returned, telling
 * Android whether the event was consumed.
 */
package com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment;

import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galnorio.sportterminal.ui.lotto.lottoResults.LottoResultsFragment;
import com.galnorio.sportterminal.ui.sport.GSportsMenuBarFragment;

public final class DelegatingTouchListener implements View.OnTouchListener {

  // Selects which fragment's touch handler receives the event
  public final int kind;
  public final Fragment mFragment;

  public DelegatingTouchListener(Fragment fragment, int i) {
    this.kind = i;
    this.mFragment = fragment;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent motionEvent) {
    int kind = this.kind;
    Fragment fragment = this.mFragment;
    // The stored fragment is cast to the class matching kind. Kind 0 needs a
    // LotteryTypeDetailFragment, 1 a LottoResultsFragment, and any other value a
    // GSportsMenuBarFragment. A mismatched pair throws ClassCastException on the first touch.
    switch (kind) {
      case 0:
        return LotteryTypeDetailFragment.handleTouch((LotteryTypeDetailFragment) fragment, view, motionEvent);
      case 1:
        return LottoResultsFragment.onDrawIdTouch((LottoResultsFragment) fragment, view, motionEvent);
      default:
        return GSportsMenuBarFragment.onSearchBarTouch((GSportsMenuBarFragment) fragment, view, motionEvent);
    }
  }
}
