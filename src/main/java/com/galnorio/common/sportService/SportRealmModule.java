/*
 * Realm schema module that limits a configuration's stored classes to the four listed event model
 * classes.
 */
package com.galnorio.common.sportService;

import com.galnorio.common.model.event.Bt;
import com.galnorio.common.model.event.Event;
import com.galnorio.common.model.event.Live;
import com.galnorio.common.model.event.Odd;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {Bt.class, Event.class, Live.class, Odd.class})
public class SportRealmModule {

}
