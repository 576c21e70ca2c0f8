/*
 * Routes a click on one of the instant-win menu bar buttons to the matching fragment handler,
 * picked by the index fixed at construction, so one listener class serves both buttons.
 */
package com.galnorio.sportterminal.ui.instantWin;

public final class InstantWinMenuBarClickListener implements android.view.View.OnClickListener {
    public final int buttonIndex;
    public final InstantWinMenuBarFragment menuBarFragment;

    public InstantWinMenuBarClickListener(InstantWinMenuBarFragment fragment, int buttonIndex) {
        this.buttonIndex = buttonIndex;
        this.menuBarFragment = fragment;
    }

    @Override
    public final void onClick(android.view.View view)
    {
        switch (buttonIndex)
        {
            case 0:
                InstantWinMenuBarFragment.dispatchSearchBarClick(this.menuBarFragment, view);
                return;
            // Any index other than 0, not only 1, falls through to the barcode-scan handler.
            default:
                InstantWinMenuBarFragment.dispatchScanBarcodeClick(this.menuBarFragment, view);
                return;
        }
    }
}
