/*
 * Routes a click on one of the print error dialog's buttons to the matching dialog handler, picked
 * by the index fixed at construction, so one listener class serves both buttons.
 */
package com.galnorio.sportterminal.ui.instantWin;

public final class InstantWinPrintErrorDialogClickListener implements android.view.View.OnClickListener {
    public final int buttonIndex;
    public final InstantWinPrintErrorDialog errorDialog;

    public InstantWinPrintErrorDialogClickListener(InstantWinPrintErrorDialog dialog, int buttonIndex) {
        this.buttonIndex = buttonIndex;
        this.errorDialog = dialog;
    }

    @Override
    public final void onClick(android.view.View view)
    {
        switch (buttonIndex)
        {
            case 0:
                InstantWinPrintErrorDialog.dispatchReprintRemainingClick(this.errorDialog, view);
                return;
            // Any index other than 0, not only 1, falls through to reprinting every ticket.
            default:
                InstantWinPrintErrorDialog.dispatchReprintAllClick(this.errorDialog, view);
                return;
        }
    }
}
