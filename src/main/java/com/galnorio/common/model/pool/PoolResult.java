/*
 * Pairs two PoolScore references, ft and ht, read and written through getFT/setFT and getHT/setHT;
 * either stays null until set.
 */
package com.galnorio.common.model.pool;

import io.realm.RealmObject;

public class PoolResult extends RealmObject {
  private PoolScore ft;
  private PoolScore ht;

  public PoolScore getFT() {
    return ft;
  }

  public PoolScore getHT() {
    return ht;
  }

  public void setFT(PoolScore score) {
    this.ft = score;
  }

  public void setHT(PoolScore score) {
    this.ht = score;
  }
}
