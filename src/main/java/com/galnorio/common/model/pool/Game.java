/*
 * Holds one pool game as a Realm-persisted record: sport, template, currency and bet-type
 * descriptors, three dates, several flags, and two owned lists of Prize and PoolEvent entries. The
 * no-arg constructor seeds both lists empty. Every other member is a plain getter or setter except
 * the two count getters, which turn an unset value into 0. Callers fill the object through setters
 * and read it back later. No method checks one field against another, so rules such as the start
 * date coming before the close date are left to whoever sets the fields.
 */
package com.galnorio.common.model.pool;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Game extends RealmObject {
  @PrimaryKey
  private Long id;
  private Long sportTypeId;
  private String sportTypeName;
  private Long poolTemplateId;
  private String poolTemplateName;
  private String name;
  /**
   * The three dates are independent java.util.Date values, and nothing here requires them to be
   * set or to be in order.
   */
  private Date startDate;
  private Date closeDate;
  private Date settleDate;
  private Long currencyId;
  private String currencyCode;
  /**
   * Boxed Boolean flags stay null until set, and their getters pass that null through, so writing
   * if (game.getDisplayOdds()) on a fresh Game throws NullPointerException while unboxing.
   */
  private Boolean allowDownloadLines;
  private Integer status;
  private Boolean isCorrectScore;
  private Boolean hasWinning;
  private Boolean displayOdds;
  /**
   * maxLines and betAmountPerLine are boxed Integers with no range check, so zero, negative or
   * null values pass through unchanged.
   */
  private Integer betAmountPerLine;
  private Integer maxLines;
  private Long betTypeId;
  private String betTypeName;

  /**
   * eventCount and reserveCount are stored apart from events and nothing ties them to
   * events.size(), so a Game can report 0 events while its list holds some, or the reverse.
   */
  private Integer eventCount;
  private Integer reserveCount;

  /**
   * line is kept as one opaque String; nothing here parses it or relates it to maxLines.
   */
  private String line;

  private RealmList<Prize> prizes;
  private RealmList<PoolEvent> events;

  /**
   * Both lists start empty rather than null, so code can call getPrizes().add(...) on a new Game
   * without a null check; a later setPrizes(null) or setEvents(null) undoes that.
   */
  public Game(){
    this.setPrizes(new RealmList<Prize>());
    this.setEvents(new RealmList<PoolEvent>());
  }

  /**
   * Maps an unset count to 0, so a caller cannot tell a stored 0 from a value never set: after
   * setEventCount(null) this returns 0, and after setEventCount(5) it returns 5.
   */
  public Integer getEventCount() {
    if(this.eventCount!=null)
        return this.eventCount;
      return 0;
    }

  /**
   * Applies the same null-to-0 rule as getEventCount, here to reserveCount.
   */
  public Integer getReserveCount() {
      if(this.reserveCount!=null)
          return this.reserveCount;
        return 0;
      }

  public Boolean getAllowDownloadLines() {
    return allowDownloadLines;
  }

  public Integer getBetAmountPerLine() {
    return betAmountPerLine;
  }

  public Long getBetTypeId() {
    return betTypeId;
  }

  public String getBetTypeName() {
    return betTypeName;
  }

  public Date getCloseDate() {
    return closeDate;
  }

  public String getCurrencyCode() {
    return currencyCode;
  }

  public Long getCurrencyId() {
    return currencyId;
  }

  public Boolean getDisplayOdds() {
    return displayOdds;
  }

  public RealmList<PoolEvent> getEvents() {
    return events;
  }

  public Boolean getHasWinning() {
    return hasWinning;
  }

  public Long getId() {
    return id;
  }

  public Boolean getIsCorrectScore() {
    return isCorrectScore;
  }

  public String getLine() {
    return line;
  }

  public Integer getMaxLines() {
    return maxLines;
  }

  public String getName() {
    return name;
  }

  public Long getPoolTemplateId() {
    return poolTemplateId;
  }

  public String getPoolTemplateName() {
    return poolTemplateName;
  }

  public RealmList<Prize> getPrizes() {
    return prizes;
  }

  public Date getSettleDate() {
    return settleDate;
  }

  public Long getSportTypeId() {
    return sportTypeId;
  }

  public String getSportTypeName() {
    return sportTypeName;
  }

  public Date getStartDate() {
    return startDate;
  }

  public Integer getStatus() {
    return status;
  }

  public void setAllowDownloadLines(Boolean allowDownloadLines) {
    this.allowDownloadLines = allowDownloadLines;
  }

  public void setBetAmountPerLine(Integer betAmountPerLine) {
    this.betAmountPerLine = betAmountPerLine;
  }

  public void setBetTypeId(Long betTypeId) {
    this.betTypeId = betTypeId;
  }

  public void setBetTypeName(String betTypeName) {
    this.betTypeName = betTypeName;
  }

  public void setCloseDate(Date closeDate) {
    this.closeDate = closeDate;
  }

  public void setCurrencyCode(String currencyCode) {
    this.currencyCode = currencyCode;
  }

  public void setCurrencyId(Long currencyId) {
    this.currencyId = currencyId;
  }

  public void setDisplayOdds(Boolean displayOdds) {
    this.displayOdds = displayOdds;
  }

  public void setEventCount(Integer value) {
    this.eventCount = value;
  }

  public void setEvents(RealmList<PoolEvent> events) {
    this.events = events;
  }

  public void setHasWinning(Boolean hasWinning) {
    this.hasWinning = hasWinning;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setIsCorrectScore(Boolean isCorrectScore) {
    this.isCorrectScore = isCorrectScore;
  }

  public void setLine(String line) {
    this.line = line;
  }

  public void setMaxLines(Integer maxLines) {
    this.maxLines = maxLines;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPoolTemplateId(Long poolTemplateId) {
    this.poolTemplateId = poolTemplateId;
  }

  public void setPoolTemplateName(String poolTemplateName) {
    this.poolTemplateName = poolTemplateName;
  }

  public void setPrizes(RealmList<Prize> prizes) {
    this.prizes = prizes;
  }

  public void setReserveCount(Integer value) {
    this.reserveCount = value;
    }

  public void setSettleDate(Date settleDate) {
    this.settleDate = settleDate;
  }

  public void setSportTypeId(Long sportTypeId) {
    this.sportTypeId = sportTypeId;
  }

  public void setSportTypeName(String sportTypeName) {
    this.sportTypeName = sportTypeName;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }
}
