/*
 * Routes a button click back to the dialog that created it. The index fixed at construction picks
 * the handler: 0 calls onCancelClick, and any other value calls onConfirmClick.
 */
package com.galnorio.sportterminal.ui.sport.dialog;

import android.view.View;

public final class ExistingBetbuilderClickListener implements View.OnClickListener {
    public final int index;
    public final ExistingBetbuilderDialog dialog;

    public ExistingBetbuilderClickListener(ExistingBetbuilderDialog existingBetbuilderDialog, int i) {
        this.index = i;
        this.dialog = existingBetbuilderDialog;
    }

    @Override
    public final void onClick(View view) {
        int index = this.index;
        ExistingBetbuilderDialog dialog = this.dialog;
        switch (index) {
            case 0:
                dialog.onCancelClick(view);
                return;
            default:
                dialog.onConfirmClick(view);
                return;
        }
    }
}
