/*
 * Routes a click to one of two static handlers on LottoResultsFragment. Mode 0 goes to
 * clear-search, and any other mode, such as the 1 used for the draw-id field, goes to the draw-id
 * handler.
 */
package com.galnorio.sportterminal.ui.lotto.lottoResults;

import android.view.View;

public final class FragmentClickListener implements View.OnClickListener {
    public final int mode;
    public final LottoResultsFragment fragment;

    public FragmentClickListener(LottoResultsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0 :
                LottoResultsFragment.onClearSearchClick(this.fragment, view);
                break;
            default :
                LottoResultsFragment.onDrawIdClick(this.fragment, view);
        }
    }
}
