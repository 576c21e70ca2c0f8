/*
 * Routes a click to one of four handlers on the PIN management dialog fragment: setup confirm, PIN
 * check, PIN change or POS code. The action code fixed at construction chooses the handler. Each
 * handler gets two views: the one captured at construction, which is the dialog content the
 * handler reads, and the view that was actually clicked.
 */
package com.galnorio.sportterminal.ui.pincomponent;

import android.view.View;

public final class PinDialogViewClickListener implements View.OnClickListener {

    public final int action;
    public final PinManagementDialogFragment fragment;
    public final View view;

    public PinDialogViewClickListener(PinManagementDialogFragment fragment, View view, int action) {
        this.action = action;
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void onClick(View clickedView) {
        switch (action) {
            case 0 -> fragment.handleSetupConfirm(view, clickedView);
            case 1 -> fragment.handlePinCheck(view, clickedView);
            case 2 -> fragment.handlePinChange(view, clickedView);
            // Any code other than 0, 1 or 2, including negative values, goes to the POS code
            // handler.
            default -> fragment.handlePosCode(view, clickedView);
        }
    }
}
