/*
 * One click listener class for both buttons of the place-bet dialog. Kind 0 forwards to the
 * fragment's cancel handler, and any other kind forwards to its place-bet handler. The listener
 * holds the fragment and the dialog it acts on.
 */
package com.galnorio.sportterminal.ui.sport.bettingSlip;

import android.app.AlertDialog;
import android.view.View;

public final class PlaceBetClickListener implements View.OnClickListener {
    public final int kind;
    public final AlertDialog dialog;
    public final PlaceBetDialogFragment fragment;

    public PlaceBetClickListener(PlaceBetDialogFragment placeBetDialogFragment, AlertDialog alertDialog, int i) {
        this.kind = i;
        this.fragment = placeBetDialogFragment;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                PlaceBetDialogFragment.handleCancelClick(this.fragment, this.dialog, view);
                break;
            // setupPlaceBetButton passes kind 1, but any nonzero kind also ends up here.
            default:
                PlaceBetDialogFragment.handlePlaceBetClick(this.fragment, this.dialog, view);
                break;
        }
    }
}
