/*
 * Lets one listener class serve two unrelated click targets. The untyped target is cast at click
 * time to the type implied by kind, so the pair given to the constructor must match.
 */
package com.galnorio.sportterminal.ui;

import android.view.View;

// Click listener that forwards to the handler of the target object, chosen by `kind`.
public final class ClickDispatchListener implements View.OnClickListener {

    public ClickDispatchListener(int kind, Object object) {
        this.kind = kind;
        this.target = object;
    }

    @Override
    public final void onClick(View view) {
        Object object;
        int i;
        i = kind;
        object = target;
        // Kind 0 needs a MenuBarViewAdapter.ViewHolder; any other value needs a
        // NetworkStatusDialogFragment (which passes 1), or the cast throws ClassCastException.
        switch (i)
        {
            case 0:
                MenuBarViewAdapter.ViewHolder.invokeItemClickLambda((MenuBarViewAdapter.ViewHolder)object, view);
                return;
            default:
                NetworkStatusDialogFragment.onWifiEnableClick((NetworkStatusDialogFragment)object, view);
                return;
        }

    }

    public final int kind;

    public final Object target;
}
