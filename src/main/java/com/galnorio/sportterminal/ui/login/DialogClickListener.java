/*
 * Routes a dialog button click, chosen by kind, to a static handler: 0 to
 * LoginFragment.launchPosUninstall and 1 to LotteryTypeDetailFragment.onRemoveDuplicatesClicked.
 * Any other value finishes the activity held by an ActivityHolder.
 */
package com.galnorio.sportterminal.ui.login;

import android.content.DialogInterface;

import com.galnorio.sportterminal.ui.lotto.lotteryTypeDetailFragment.LotteryTypeDetailFragment;

import y5.ActivityHolder;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                LoginFragment.launchPosUninstall((LoginFragment) target, dialog, which);
                return;
            case 1:
                LotteryTypeDetailFragment.onRemoveDuplicatesClicked((LotteryTypeDetailFragment) target, dialog, which);
                return;
            // Every kind other than 0 or 1 lands here, so target must then be an ActivityHolder or
            // the cast throws.
            default:
                ((ActivityHolder) target).activity.finish();
        }
    }
}
