/*
 * Holds a home and an away score as boxed Integers that stay null until set, so computing
 * homeScore - awayScore on an unset score throws NullPointerException.
 */
package com.galnorio.common.model.pool;

import io.realm.RealmObject;

public class PoolScore extends RealmObject{
  private Integer awayScore;
  private Integer homeScore;

  public Integer getAwayScore() {
    return awayScore;
  }

  public Integer getHomeScore() {
    return homeScore;
  }

  public void setAwayScore(Integer awayScore) {
    this.awayScore = awayScore;
  }

  public void setHomeScore(Integer homeScore) {
    this.homeScore = homeScore;
  }
}
