/*
 * Serves both touch targets of the network status dialog from one class. The mobile data button is
 * bound to the fragment with kind 0, and the cancel button to the AlertDialog with kind 1.
 */
package com.galnorio.sportterminal.ui;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

// Touch listener that forwards to a NetworkStatusDialogFragment handler, chosen by `kind`.
public final class TouchDispatchListener implements View.OnTouchListener {

    /**
     * The parameter type is View.OnCreateContextMenuListener because both Dialog and the androidx
     * Fragment implement it, which lets one field hold either.
     */
    public TouchDispatchListener(View.OnCreateContextMenuListener onCreateContextMenuListener, int i) {
        this.kind = i;
        this.listener = onCreateContextMenuListener;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        View.OnCreateContextMenuListener listener;
        int i;
        i = kind;
        listener = this.listener;
        switch (i)
        {
            // Any kind other than 0 casts to AlertDialog. The handlers return true only for
            // ACTION_DOWN, so the rest of the gesture is not consumed.
            default:
                return NetworkStatusDialogFragment.onDialogTouchDismiss((AlertDialog)listener, view, event);
            case 0:
                return NetworkStatusDialogFragment.onMobileDataTouch((NetworkStatusDialogFragment)listener, view, event);
        }

    }

    public final int kind;

    public final View.OnCreateContextMenuListener listener;
}
