/*
 * Realm model object holding an id, a name, a list of Odd objects, a status and a nullable sort
 * order. Every public accessor goes through a realmGet$/realmSet$ pair, so a Realm proxy subclass
 * can redirect field storage. A null order is reported as 99999 by getOrder and replaced with
 * 99999 by setOrder and adjustOrder, so sorting code always gets an integer. Equality and hashing
 * use only the id.
 */
package com.galnorio.common.model.event;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_galnorio_common_model_event_BtRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Bt extends RealmObject implements com_galnorio_common_model_event_BtRealmProxyInterface {
  private long id;
  private String n;
  private RealmList<Odd> odds;
  private int s;
  /**
   * May be null in storage; the accessors below map null to 99999, which places such entries after
   * any smaller order.
   */
  private Integer o; // sort order

  public void setOrder(Integer order) {
    if(order == null) {
      realmSet$o(99999);
    } else{
      realmSet$o(order);
    }
  }

  /**
   * Substitutes 99999 only on read and leaves a stored null untouched.
   */
  public Integer getOrder()
  {
    if(realmGet$o() == null) {
      return 99999;
    }

    return realmGet$o();
  }

  /**
   * Writes the 99999 default into storage, so later reads of the raw field see a value instead of
   * null.
   */
  public void adjustOrder() {
    if(realmGet$o() == null) {
      realmSet$o(99999);
    }
  }

  /**
   * A Realm proxy injects its object context here; plain instances skip this step.
   */
  public Bt() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  public long getId() {
    return realmGet$id();
  }

  public void setId(long id) {
    realmSet$id(id);
  }

  public String getName() {
    return realmGet$n();
  }

  public void setName(String name) {
    realmSet$n(name);
  }

  public RealmList<Odd> getOdds() {
    return realmGet$odds();
  }

  public void setOdds(RealmList<Odd> odds) {
    realmSet$odds(odds);
  }

  public int getStatus() {
    return realmGet$s();
  }

  public void setStatus(int status) {
    realmSet$s(status);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Bt bt = (Bt) o;

    if (realmGet$id() != bt.realmGet$id()) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit id into an int by XORing its high and low halves, which stays consistent
    // with equals comparing only id. For example, id 1 gives 1.
    return (int) (realmGet$id() ^ (realmGet$id() >>> 32));
  }

  @Override
  public long realmGet$id() {
    return this.id;
  }

  @Override
  public String realmGet$n() {
    return this.n;
  }

  @Override
  public RealmList realmGet$odds() {
    return this.odds;
  }

  @Override
  public int realmGet$s() {
    return this.s;
  }

  @Override
  public Integer realmGet$o() {
    return this.o;
  }

  @Override
  public void realmSet$id(long id) {
    this.id = id;
  }

  @Override
  public void realmSet$n(String n) {
    this.n = n;
  }

  @Override
  public void realmSet$odds(RealmList list) {
    this.odds = list;
  }

  @Override
  public void realmSet$s(int s) {
    this.s = s;
  }

  @Override
  public void realmSet$o(Integer o) {
    this.o = o;
  }
}
