/*
 * Realm model of the in-play state of an event, referenced from Event through its lv field. It
 * holds a nullable live state, a time string, a period display name, and home and away scores and
 * red-card counts. Named getters and setters wrap the realmGet$/realmSet$ pairs, so a Realm proxy
 * subclass can take over storage. The counts are primitives that start at 0, while the state and
 * the two strings start as null.
 */
package com.galnorio.common.model.event;

import io.realm.RealmObject;
import io.realm.com_galnorio_common_model_event_LiveRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Live extends RealmObject implements com_galnorio_common_model_event_LiveRealmProxyInterface {

  /**
   * Nullable, so getLiveState can return null, and callers must check it before unboxing.
   */
  private Integer sm;
  private String t;
  private String p;
  private int hs;
  private int as;
  private int hrc;
  private int arc;

  /**
   * Only a Realm proxy injects its object context; a plain new Live keeps every field at its Java
   * default.
   */
  public Live() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  public Integer getLiveState() {
    return realmGet$sm();
  }

  public void setLiveState(Integer value) {
    realmSet$sm(value);
  }

  /**
   * The time comes back as the stored string and is not parsed here, so its format is whatever was
   * written by setTime.
   */
  public String getTime() {
    return realmGet$t();
  }

  public void setTime(String value) {
    realmSet$t(value);
  }

  public String getPeriodDisplayName() {
    return realmGet$p();
  }

  public void setPeriodDisplayName(String value) {
    realmSet$p(value);
  }

  /**
   * Scores and red-card counts accept any int; nothing here rejects negative values.
   */
  public int getHomeScore() {
    return realmGet$hs();
  }

  public void setHomeScore(int value) {
    realmSet$hs(value);
  }

  public int getAwayScore() {
    return realmGet$as();
  }

  public void setAwayScore(int value) {
    realmSet$as(value);
  }

  public int getHomeRedCards() {
    return realmGet$hrc();
  }

  public void setHomeRedCards(int value) {
    realmSet$hrc(value);
  }

  public int getAwayRedCards() {
    return realmGet$arc();
  }

  public void setAwayRedCards(int value) {
    realmSet$arc(value);
  }


  /**
   * Plain-field implementations of the proxy interface. A managed proxy overrides them to read and
   * write the database.
   */
  @Override
  public int realmGet$arc() {
    return this.arc;
  }

  @Override
  public int realmGet$as() {
    return this.as;
  }

  @Override
  public int realmGet$hrc() {
    return this.hrc;
  }

  @Override
  public int realmGet$hs() {
    return this.hs;
  }

  @Override
  public String realmGet$p() {
    return this.p;
  }

  @Override
  public Integer realmGet$sm() {
    return this.sm;
  }

  @Override
  public String realmGet$t() {
    return this.t;
  }

  @Override
  public void realmSet$arc(int arc) {
    this.arc = arc;
  }

  @Override
  public void realmSet$as(int as) {
    this.as = as;
  }

  @Override
  public void realmSet$hrc(int hrc) {
    this.hrc = hrc;
  }

  @Override
  public void realmSet$hs(int hs) {
    this.hs = hs;
  }

  @Override
  public void realmSet$p(String p) {
    this.p = p;
  }

  @Override
  public void realmSet$sm(Integer sm) {
    this.sm = sm;
  }

  @Override
  public void realmSet$t(String t) {
    this.t = t;
  }
}
