/*
 * Realm model of one event, stored under its primary-key id. It holds league, sport and country
 * ids and names, team names, time, status flags, an optional Live record and a list of Bt objects.
 * Public getters and setters delegate to realmGet$/realmSet$ methods so a Realm proxy subclass can
 * redirect storage, and equality and hashing use only the id. The derived gnInteger field is
 * filled only by setGnInteger from the gn string, so that method must be called again after gn
 * changes.
 */
package com.galnorio.common.model.event;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_galnorio_common_model_event_EventRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class Event extends RealmObject implements com_galnorio_common_model_event_EventRealmProxyInterface {

  /**
   * Realm keeps a single stored Event per id, which matches equals and hashCode comparing only
   * this field.
   */
  @PrimaryKey
  private long id;
  private long lid;
  private int st;
  private String gn;
  private int gnInteger;
  private boolean bk;
  private Date gt;
  private String liveOrder;
  /**
   * Boxed Integer fields such as this one, sci, et and o may be null, and their getters return
   * that null as is.
   */
  private Integer pl;
  private int btc;
  private String h;
  private String a;
  private String ln;
  private Integer sci;
  private long sid;
  private String sn;
  private boolean ng;
  private int so;
  private Live lv;
  private Integer et;
  private long cid;
  private String cn;
  private Integer o;
  /**
   * Separate from btc: setting this list does not update the count returned by getbtCount.
   */
  private RealmList<Bt> bts;
  /**
   * Starts at 1 for every new instance because the constructor sets it, rather than at the int
   * default of 0.
   */
  private int isTopEvent;

  /**
   * Parses gn into gnInteger, with 0 as the fallback. Null, empty, the literal text "null", and
   * any text that Integer.parseInt rejects all give 0. For example, "12" gives 12, "12a" gives 0,
   * and " 12" gives 0 because parseInt does not trim spaces. setGn does not call this, so
   * gnInteger stays stale until it is called.
   */
  public void setGnInteger() {
    if(realmGet$gn() == null || realmGet$gn().isEmpty() || "null".equals(realmGet$gn()))
    {
      realmSet$gnInteger(0);
    } else {
      try
      {
        realmSet$gnInteger(Integer.parseInt(realmGet$gn()));
      } catch(NumberFormatException e)
      {
        realmSet$gnInteger(0);
      }
    }
  }

  /**
   * Context injection happens first, so the following isTopEvent write goes through the proxy when
   * one is in use.
   */
  public Event() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    realmSet$isTopEvent(1);
  }

  public long getId() {
    return realmGet$id();
  }

  public void setId(long value) {
    realmSet$id(value);
  }

  public long getLeagueId() {
    return realmGet$lid();
  }

  public void setLeagueId(long value) {
    realmSet$lid(value);
  }

  public int getStatus() {
    return realmGet$st();
  }

  public void setStatus(int value) {
    realmSet$st(value);
  }

  public Date getTime() {
    return realmGet$gt();
  }

  public void setTime(Date value) {
    realmSet$gt(value);
  }

  public String getLiveOrder() {
    return realmGet$liveOrder();
  }

  public void setLiveOrder(String value) {
    realmSet$liveOrder(value);
  }

  public String getGn() {
    return realmGet$gn();
  }

  public void setGn(String value) {
    realmSet$gn(value);
  }

  public boolean getBook() {
    return realmGet$bk();
  }

  public void setBook(boolean value) {
    realmSet$bk(value);
  }

  public String getHome() {
    return realmGet$h();
  }

  public void setHome(String value) {
    realmSet$h(value);
  }

  public String getAway() {
    return realmGet$a();
  }

  public void setAway(String value) {
    realmSet$a(value);
  }

  public String getLeagueName() {
    return realmGet$ln();
  }

  public void setLeagueName(String value) {
    realmSet$ln(value);
  }

  public int getIsTopEvent() {
    return realmGet$isTopEvent();
  }

  public void setIsTopEvent(int isTopEvent) {
    realmSet$isTopEvent(isTopEvent);
  }

  public boolean isNeutralGround() {
    return realmGet$ng();
  }

  public void setNeutralGround(boolean neutralGround) {
    realmSet$ng(neutralGround);
  }

  public Integer getSci() {
    return realmGet$sci();
  }

  public void setSci(Integer value) {
    realmSet$sci(value);
  }

  public Integer getPl() {
    return realmGet$pl();
  }

  public void setPl(Integer value) {
    realmSet$pl(value);
  }

  public long getSportId() {
    return realmGet$sid();
  }

  public void setSportId(long value) {
    realmSet$sid(value);
  }

  public String getSportName() {
    return realmGet$sn();
  }

  public void setSportName(String value) {
    realmSet$sn(value);
  }

  public int getSportOrder() {
    return realmGet$so();
  }

  public void setSportOrder(int value) {
    realmSet$so(value);
  }

  public Live getLive() {
    return realmGet$lv();
  }

  public void setLive(Live value) {
    realmSet$lv(value);
  }

  public Integer getEventType() {
    return realmGet$et();
  }

  public void setEventType(Integer value) {
    realmSet$et(value);
  }

  public long getCountryId() {
    return realmGet$cid();
  }

  public void setCountryId(long value) {
    realmSet$cid(value);
  }

  public String getCountryName() {
    return realmGet$cn();
  }

  public void setCountryName(String value) {
    realmSet$cn(value);
  }

  /**
   * Reads and writes field o, not isTopEvent; the two are independent values with separate
   * accessors.
   */
  public Integer getTopevent() {
    return realmGet$o();
  }

  public void setTopevent(Integer value) {
    realmSet$o(value);
  }

  public RealmList<Bt> getBts() {
    return realmGet$bts();
  }

  public void setBts(RealmList<Bt> value) {
    realmSet$bts(value);
  }

  /**
   * Returns the stored btc count, which nothing here keeps in step with the size of the bts list.
   */
  public int getbtCount() {
    return realmGet$btc();
  }

  public void setBtCount(int value) {
    realmSet$btc(value);
  }

  /**
   * Returns whatever setGnInteger last computed, or 0 if it has never been called on this object.
   */
  public int getGnInteger() { return realmGet$gnInteger(); }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Event event = (Event) o;

    // Only the id is compared, so two objects with the same id but different names, times or lists
    // count as equal.
    if (realmGet$id() != event.realmGet$id()) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Same high/low XOR fold of the 64-bit id as in Bt; for example, id 7 gives 7.
    return (int) (realmGet$id() ^ (realmGet$id() >>> 32));
  }


  /**
   * Plain-field implementations of the proxy interface. A Realm-managed proxy subclass overrides
   * these so reads and writes go to the database instead of these fields.
   */
  @Override
  public String realmGet$a() {
    return this.a;
  }

  @Override
  public boolean realmGet$bk() {
    return this.bk;
  }

  @Override
  public int realmGet$btc() {
    return this.btc;
  }

  @Override
  public RealmList realmGet$bts() {
    return this.bts;
  }

  @Override
  public long realmGet$cid() {
    return this.cid;
  }

  @Override
  public String realmGet$cn() {
    return this.cn;
  }

  @Override
  public Integer realmGet$et() {
    return this.et;
  }

  @Override
  public String realmGet$gn() {
    return this.gn;
  }

  @Override
  public int realmGet$gnInteger() {
    return this.gnInteger;
  }

  @Override
  public Date realmGet$gt() {
    return this.gt;
  }

  @Override
  public String realmGet$h() {
    return this.h;
  }

  @Override
  public long realmGet$id() {
    return this.id;
  }

  @Override
  public int realmGet$isTopEvent() {
    return this.isTopEvent;
  }

  @Override
  public long realmGet$lid() {
    return this.lid;
  }

  @Override
  public String realmGet$liveOrder() {
    return this.liveOrder;
  }

  @Override
  public String realmGet$ln() {
    return this.ln;
  }

  @Override
  public Live realmGet$lv() {
    return this.lv;
  }

  @Override
  public boolean realmGet$ng() {
    return this.ng;
  }

  @Override
  public Integer realmGet$o() {
    return this.o;
  }

  @Override
  public Integer realmGet$pl() {
    return this.pl;
  }

  @Override
  public Integer realmGet$sci() {
    return this.sci;
  }

  @Override
  public long realmGet$sid() {
    return this.sid;
  }

  @Override
  public String realmGet$sn() {
    return this.sn;
  }

  @Override
  public int realmGet$so() {
    return this.so;
  }

  @Override
  public int realmGet$st() {
    return this.st;
  }

  @Override
  public void realmSet$a(String a) {
    this.a = a;
  }

  @Override
  public void realmSet$bk(boolean bk) {
    this.bk = bk;
  }

  @Override
  public void realmSet$btc(int btc) {
    this.btc = btc;
  }

  @Override
  public void realmSet$bts(RealmList bts) {
    this.bts = bts;
  }

  @Override
  public void realmSet$cid(long cid) {
    this.cid = cid;
  }

  @Override
  public void realmSet$cn(String cn) {
    this.cn = cn;
  }

  @Override
  public void realmSet$et(Integer et) {
    this.et = et;
  }

  @Override
  public void realmSet$gn(String gn) {
    this.gn = gn;
  }

  @Override
  public void realmSet$gnInteger(int gnInteger) {
    this.gnInteger = gnInteger;
  }

  @Override
  public void realmSet$gt(Date gt) {
    this.gt = gt;
  }

  @Override
  public void realmSet$h(String h) {
    this.h = h;
  }

  @Override
  public void realmSet$id(long id) {
    this.id = id;
  }

  @Override
  public void realmSet$isTopEvent(int isTopEvent) {
    this.isTopEvent = isTopEvent;
  }

  @Override
  public void realmSet$lid(long lid) {
    this.lid = lid;
  }

  @Override
  public void realmSet$liveOrder(String liveOrder) {
    this.liveOrder = liveOrder;
  }

  @Override
  public void realmSet$ln(String ln) {
    this.ln = ln;
  }

  @Override
  public void realmSet$lv(Live lv) {
    this.lv = lv;
  }

  @Override
  public void realmSet$ng(boolean ng) {
    this.ng = ng;
  }

  @Override
  public void realmSet$o(Integer o) {
    this.o = o;
  }

  @Override
  public void realmSet$pl(Integer pl) {
    this.pl = pl;
  }

  @Override
  public void realmSet$sci(Integer sci) {
    this.sci = sci;
  }

  @Override
  public void realmSet$sid(long sid) {
    this.sid = sid;
  }

  @Override
  public void realmSet$sn(String sn) {
    this.sn = sn;
  }

  @Override
  public void realmSet$so(int so) {
    this.so = so;
  }

  @Override
  public void realmSet$st(int st) {
    this.st = st;
  }
}
