/*
 * Forwards a click to the PIN management dialog fragment's handleDismiss and passes it the clicked
 * view. The action code stored at construction picks the branch, but every value, 0 or any other,
 * ends in handleDismiss.
 */
package com.galnorio.sportterminal.ui.pincomponent;

import android.view.View;

public final class PinDialogClickListener implements View.OnClickListener {

    public final PinManagementDialogFragment fragment;
    public final int action;

    public PinDialogClickListener(PinManagementDialogFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Case 0 and the default branch make the same call, so the stored action code does not
        // change what happens.
        switch (action) {
            case 0:
                fragment.handleDismiss(view);
                return;
            default:
                fragment.handleDismiss(view);
                return;
        }
    }
}
