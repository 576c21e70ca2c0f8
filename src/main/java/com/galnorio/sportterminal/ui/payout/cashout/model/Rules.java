/*
 * Gson wrapper that reads the "rules" JSON array into RuleDto objects.
 */
package com.galnorio.sportterminal.ui.payout.cashout.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Rules {
	@SerializedName("rules")
	private List<RuleDto> rules;

	public List<RuleDto> getRules() {
		return rules;
	}
}
