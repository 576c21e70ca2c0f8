package com.galnorio.sportterminal.ui.instantWin;

import android.text.InputFilter;
import android.text.Spanned;

import androidx.fragment.app.Fragment;

import com.galnorio.sportterminal.ui.jackpot.JackpotMenuBarFragment;
import com.galnorio.sportterminal.ui.lotto.lottoMenuBar.LottoMenuBarFragment;
import com.galnorio.sportterminal.ui.sport.GSportsMenuBarFragment;

// Search bar input filter shared by the menu bar fragments; classId selects the fragment type
public final class MenuBarInputFilter implements InputFilter {
    public final int classId;

    public final Fragment fragment;

    /**
     * i selects the target: 0 instant win, 1 jackpot, 2 lotto, anything else sports. The fragment
     * must be of the matching type or the cast fails.
     */
    public MenuBarInputFilter(Fragment fragment, int i) {
        this.classId = i;
        this.fragment = fragment;
    }

    @Override // android.text.InputFilter
    public final CharSequence filter(CharSequence charSequence, int i, int i2, Spanned spanned, int i3, int i4) {
        // Returning null from a filter accepts the input unchanged; each fragment decides what to
        // remove.
        switch (this.classId) {
            case 0:
                return InstantWinMenuBarFragment.dispatchSearchBarFilter((InstantWinMenuBarFragment) this.fragment, charSequence, i, i2, spanned, i3, i4);
            case 1:
                return JackpotMenuBarFragment.filterSearchBarInput((JackpotMenuBarFragment) this.fragment, charSequence, i, i2, spanned, i3, i4);
            case 2:
                return LottoMenuBarFragment.forwardSearchBarFilter((LottoMenuBarFragment) this.fragment, charSequence, i, i2, spanned, i3, i4);
            default:
                return GSportsMenuBarFragment.filterSearchInput((GSportsMenuBarFragment) this.fragment, charSequence, i, i2, spanned, i3, i4);
        }
    }
}
