/*
 * Lets MainActivity react to Realm changes for each product area with one listener class, where
 * kind picks the sport, pool, lotto or instant win update.
 */
package com.galnorio.sportterminal.ui;

import io.realm.Realm;
import io.realm.RealmChangeListener;

// Realm change listener that forwards to one of MainActivity's handlers, chosen by `kind`.
public final class MainActivityRealmListener implements RealmChangeListener {
    public MainActivityRealmListener(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onChange(Object object) {
        switch (kind) {
            case 0:
                // The cast assumes the listener is registered on a Realm itself, whose change
                // callback passes that Realm.
                activity.trySportUpdate((Realm)object);
                return;
            case 1:
                activity.tryPoolUpdate((Realm)object);
                return;
            case 2:
                activity.tryLottoUpdate((Realm)object);
                return;
            default:
                // Kind 3 and any value outside 0 to 2 reach the instant win update.
                activity.tryInstantWinUpdate((Realm)object);
                return;
        }
    }

    public final int kind;

    public final MainActivity activity;
}
