/*
 * Immutable holder of five bet-bonus thresholds, all set once by the constructor and read back
 * only through getters; the boxed types let any of them be null, since nothing checks the
 * arguments.
 */
package com.galnorio.sportterminal.bet;

public class NextBetBonus {
	private Integer minSelection;
	private Double minStake; 
	private Double minTotalOdd; 
	private Integer product; 
	private Double minOddPerBet;
	
	/**
	 * Arguments are stored exactly as given, with no validation or defaults.
	 */
	public NextBetBonus(Integer minSelection, Double minStake, Double minTotalOdd, Integer product, Double minOddPerBet) {
		super();
		this.minSelection = minSelection;
		this.minStake = minStake;
		this.minTotalOdd = minTotalOdd;
		this.product = product;
		this.minOddPerBet=minOddPerBet;
	}
	
	public Double getMinOddPerBet(){
		return this.minOddPerBet;
	}
	public Integer getMinSelection() {
		return minSelection;
	}
	public Double getMinStake() {
		return minStake;
	}
	public Double getMinTotalOdd() {
		return minTotalOdd;
	}
	public Integer getProduct() {
		return product;
	}
}
