/*
 * Forwards a view click to the jackpot menu bar fragment, with mode choosing the action: 0 opens
 * the search input dialog, and any other value starts a barcode scan.
 */
package com.galnorio.sportterminal.ui.jackpot;

import android.view.View;

public final class JackpotClickListener implements android.view.View.OnClickListener
{

    @Override
    public final void onClick(View view)
    {
        switch (mode)
        {
        case 0:
            JackpotMenuBarFragment.onSearchBarClick(fragment, view);
            return;

        // Any mode other than 0 lands here, including the 1 used for the scan icon.
        default:
            JackpotMenuBarFragment.onScanBarcodeClick(fragment, view);
            return;
        }
    }

    public JackpotClickListener(JackpotMenuBarFragment jackpotmenubarfragment, int i)
    {
        mode = i;
        fragment = jackpotmenubarfragment;
    }

    public final int mode;
    public final JackpotMenuBarFragment fragment;
}
