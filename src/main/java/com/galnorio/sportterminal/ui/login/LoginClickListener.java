/*
 * Sends view clicks to a LoginFragment static handler chosen by kind: 0 goes to the
 * change-password enter handler, and any other value goes to the login enter handler.
 */
package com.galnorio.sportterminal.ui.login;

import android.view.View;

public final class LoginClickListener implements View.OnClickListener {
    public final int kind;
    public final LoginFragment fragment;

    public LoginClickListener(LoginFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                LoginFragment.onChangePasswordEnterClick(fragment, v);
                return;
            default:
                LoginFragment.onLoginEnterClick(fragment, v);
        }
    }
}
