/*
 * Holds one event inside a pool game as a Realm-persisted record: identifiers, league, country and
 * team names, an event date, a display order, an optional PoolResult, a winnerOdd string and an
 * owned list of PoolOdd choices. Unlike Game, id carries no @PrimaryKey, so Realm does not enforce
 * unique ids for these records.
 */
package com.galnorio.common.model.pool;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Date;

public class PoolEvent extends RealmObject {
  private Long id;
  private Long eventId;
  private String leagueName;
  private String countryName;
  private String homeTeamName;
  private String awayTeamName;
  private Date eventDate;
  private Long statisticId;
  private Integer showOrder;
  private Long eventStatusId;

  /**
   * result stays null until setResult is called, so readers must check it before calling getFT or
   * getHT on it.
   */
  private PoolResult result;
  /**
   * winnerOdd is a String, not a reference into odds; nothing here checks that it matches the name
   * or shortcut of any PoolOdd.
   */
  private String winnerOdd;

  private RealmList<PoolOdd> odds;

  /**
   * odds starts as an empty list, so a new event can take odds through add without a null check.
   */
  public PoolEvent(){
    this.setOdds(new RealmList<PoolOdd>());
  }

  public String getAwayTeamName() {
    return awayTeamName;
  }

  public Date getEventDate() {
    return eventDate;
  }

  public Long getEventId() {
    return eventId;
  }

  public Long getEventStatusId() {
    return eventStatusId;
  }

  public String getHomeTeamName() {
    return homeTeamName;
  }

  public Long getId() {
    return id;
  }

  public String getLeagueName() {
    return leagueName;
  }

  public RealmList<PoolOdd> getOdds() {
    return odds;
  }

  public PoolResult getResult() {
    return result;
  }

  public Integer getShowOrder() {
    return showOrder;
  }

  public Long getStatisticId() {
    return statisticId;
  }

  public String getWinnerOdd() {
    return winnerOdd;
  }

  /**
   * The reader for countryName is spelled getcountryName with a lowercase c, while the writer is
   * setCountryName, so callers must use these exact spellings.
   */
  public String getcountryName(){
    return this.countryName;
  }

  public void setAwayTeamName(String awayTeamName) {
    this.awayTeamName = awayTeamName;
  }

  public void setCountryName(String countryName) {
    this.countryName = countryName;
  }

  public void setEventDate(Date eventDate) {
    this.eventDate = eventDate;
  }

  public void setEventId(Long eventId) {
    this.eventId = eventId;
  }

  public void setEventStatusId(Long eventStatusId) {
    this.eventStatusId = eventStatusId;
  }

  public void setHomeTeamName(String homeTeamName) {
    this.homeTeamName = homeTeamName;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setLeagueName(String leagueName) {
    this.leagueName = leagueName;
  }

  public void setOdds(RealmList<PoolOdd> odds) {
    this.odds = odds;
  }

  public void setResult(PoolResult result) {
    this.result = result;
  }

  public void setShowOrder(Integer showOrder) {
    this.showOrder = showOrder;
  }

  public void setStatisticId(Long statisticId) {
    this.statisticId = statisticId;
  }

  public void setWinnerOdd(String winnerOdd) {
    this.winnerOdd = winnerOdd;
  }
}
