/*
 * Immutable record pairing a bonus value, expiration time, id and status with the NextBetBonus
 * conditions attached to it; the constructor stores every argument unchecked and the getters only
 * read them back.
 */
package com.galnorio.sportterminal.bet;

import java.util.Date;

public class NextBonusOrder{
	private Integer bonus; 
	private Date expirationTime;
	private Long id;
	private NextBetBonus nextBetBonus;
	private Integer status;
	
	public NextBonusOrder(Integer bonus, Date expirationTime, Long id, NextBetBonus nextBetBonus, Integer status) {
		super();
		this.bonus = bonus;
		this.expirationTime = expirationTime;
		this.id = id;
		this.nextBetBonus = nextBetBonus;
		this.status = status;
	}
	public Integer getBonus() {
		return bonus;
	}
	/**
	 * Returns the stored Date itself, so a caller that mutates it also changes this order's
	 * expiration.
	 */
	public Date getExpirationTime() {
		return expirationTime;
	}
	public Long getId() {
		return id;
	}
	public NextBetBonus getNextBetBonus() {
		return nextBetBonus;
	}
	public Integer getStatus() {
		return status;
	} 
}
