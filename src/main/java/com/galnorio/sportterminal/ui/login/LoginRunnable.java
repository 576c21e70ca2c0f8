/*
 * Runs one of three LoginFragment steps chosen by kind, casting state to what that step needs.
 * Kind 0, the background download, and kind 1, the APK install, take a DownloadInfo. Any other
 * value shows the download-failed toast for an Exception, and a mismatched state throws
 * ClassCastException when run.
 */
package com.galnorio.sportterminal.ui.login;

public final class LoginRunnable implements Runnable {
    public final int kind;
    public final LoginFragment fragment;
    public final Object state;

    public LoginRunnable(LoginFragment fragment, Object state, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.state = state;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                LoginFragment.runDownloadInBackground(fragment, (LoginFragment.DownloadInfo) state);
                return;
            case 1:
                LoginFragment.installDownloadedApk(fragment, (LoginFragment.DownloadInfo) state);
                return;
            default:
                LoginFragment.showDownloadFailedToast(fragment, (Exception) state);
        }
    }
}
