/*
 * Realm schema module naming the six pool model classes, so a Realm configured with it stores only
 * these classes.
 */
package com.galnorio.common.poolService;

import com.galnorio.common.model.pool.Game;
import com.galnorio.common.model.pool.PoolEvent;
import com.galnorio.common.model.pool.PoolOdd;
import com.galnorio.common.model.pool.PoolResult;
import com.galnorio.common.model.pool.PoolScore;
import com.galnorio.common.model.pool.Prize;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {Game.class, PoolEvent.class, PoolOdd.class, PoolResult.class, PoolScore.class, Prize.class})
public class PoolRealmModule {

}
