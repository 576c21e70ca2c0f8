/*
 * Gson data object for one cash-out rule, bound by the SerializedName keys. Keys missing from the
 * JSON leave their fields null. The priority field has no SerializedName and is meant to be filled
 * by setUpPriority after parsing.
 */
package com.galnorio.sportterminal.ui.payout.cashout.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RuleDto {
		
	/**
	 * Ranks the rule by its branch list: -1 gives 3, -2 gives 2, anything else gives 1. The -1
	 * test runs first, so a list holding both, such as [-2, -1], gets 3, and [7, -2] gets 2. It
	 * throws NullPointerException if branches was absent from the JSON.
	 */
	public void setUpPriority() {
		if (this.branches.contains(-1)) {
			this.setPriority(3);			
		} else if (this.branches.contains(-2)) {
			this.setPriority(2);
		} else {
			this.setPriority(1);
		}
	}

	@SerializedName("betTypes")
	private List<Long> betTypes = null;
	@SerializedName("cashOutMaxOddsPerSelection")
	private Double cashOutMaxOddsPerSelection;
	@SerializedName("cashOutMinOddsPerSelection")
	private Double cashOutMinOddsPerSelection;
	@SerializedName("currencies")
	private List<Integer> currencies = null;
	@SerializedName("fee")
	private Double fee;
	@SerializedName("feeType")
	private Integer feeType;
	@SerializedName("id")
	private Integer id;
	@SerializedName("maxCashOutAmount")
	private Double maxCashOutAmount;
	@SerializedName("maxSelections")
	private Integer maxSelections;
	@SerializedName("minSelections")
	private Integer minSelections;
	@SerializedName("origMaxOddsPerSelection")
	private Double origMaxOddsPerSelection;
	@SerializedName("origMinOddsPerSelection")
	private Double origMinOddsPerSelection;
	@SerializedName("branches")
	private List<Integer> branches = null;
	/**
	 * Stays null until setUpPriority or setPriority runs, so getPriority returns null before
	 * either is called.
	 */
	private Integer priority;

	public List<Long> getBetTypes() {
		return betTypes;
	}

	public Double getCashOutMaxOddsPerSelection() {
		return cashOutMaxOddsPerSelection;
	}

	public Double getCashOutMinOddsPerSelection() {
		return cashOutMinOddsPerSelection;
	}

	public List<Integer> getCurrencies() {
		return currencies;
	}

	public Double getFee() {
		return fee;
	}

	public Integer getFeeType() {
		return feeType;
	}

	public Integer getId() {
		return id;
	}

	public Double getMaxCashOutAmount() {
		return maxCashOutAmount;
	}

	public Integer getMaxSelections() {
		return maxSelections;
	}

	public Integer getMinSelections() {
		return minSelections;
	}

	public Double getOrigMaxOddsPerSelection() {
		return origMaxOddsPerSelection;
	}

	public Double getOrigMinOddsPerSelection() {
		return origMinOddsPerSelection;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setCashOutMinOddsPerSelection(Double cashOutMinOddsPerSelection) {
		this.cashOutMinOddsPerSelection = cashOutMinOddsPerSelection;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setOrigMaxOddsPerSelection(Double origMaxOddsPerSelection) {
		this.origMaxOddsPerSelection = origMaxOddsPerSelection;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

}
