/*
 * Forwards touch events to one of four LoginFragment handlers chosen by kind: 0 and 1 for the two
 * change-password fields, 2 for the username and any other value for the password. The handler's
 * boolean is returned unchanged, so the handler decides whether the touch is consumed.
 */
package com.galnorio.sportterminal.ui.login;

import android.view.MotionEvent;
import android.view.View;

public final class LoginTouchListener implements View.OnTouchListener {
    public final int kind;
    public final LoginFragment fragment;

    public LoginTouchListener(LoginFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0:
                return LoginFragment.onChangePassword1Touch(fragment, v, event);
            case 1:
                return LoginFragment.onChangePassword2Touch(fragment, v, event);
            case 2:
                return LoginFragment.onUsernameTouch(fragment, v, event);
            default:
                return LoginFragment.onPasswordTouch(fragment, v, event);
        }
    }
}
