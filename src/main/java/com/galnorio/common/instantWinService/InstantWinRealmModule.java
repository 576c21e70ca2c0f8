/*
 * Realm module whose schema holds FastGame as its only model class.
 */
package com.galnorio.common.instantWinService;

import com.galnorio.common.model.instantWin.FastGame;

import io.realm.annotations.RealmModule;

@RealmModule(
        classes = {
                FastGame.class
        }
)
public class InstantWinRealmModule
{

}
