/*
 * Routes a dialog button click to one of four static CommonUtils handlers, choosing the handler by
 * an index fixed at construction and passing along the listener, the dialog and the clicked button
 * code.
 */
package com.galnorio.sportterminal.util;

import android.content.DialogInterface;

public final class DialogButtonClickRouter implements DialogInterface.OnClickListener {
    public final int buttonIndex;
    public final CommonUtils.AlertDialogClickListener listener;

    public DialogButtonClickRouter(CommonUtils.AlertDialogClickListener listener, int buttonIndex) {
        this.buttonIndex = buttonIndex;
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int buttonIndex = this.buttonIndex;
        CommonUtils.AlertDialogClickListener listener = this.listener;
        // Indices 0, 1 and 2 each have their own handler; any other value, including negative
        // ones, falls through to cancelActionNegative.
        switch (buttonIndex) {
            case 0:
                CommonUtils.dismissInfoPositive(listener, dialog, which);
                return;
            case 1:
                CommonUtils.dismissInfoNegative(listener, dialog, which);
                return;
            case 2:
                CommonUtils.cancelActionPositive(listener, dialog, which);
                return;
            default:
                CommonUtils.cancelActionNegative(listener, dialog, which);
                return;
        }
    }
}
