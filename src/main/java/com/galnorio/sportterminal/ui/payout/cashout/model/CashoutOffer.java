/*
 * Immutable holder for one cash-out offer: the constructor fills every field once, and the class
 * exposes only getters, so the amounts, tax details and refund-tax flag never change after
 * creation.
 */
package com.galnorio.sportterminal.ui.payout.cashout.model;

public class CashoutOffer {

	private double winningTax;
	private String taxRate;

	private double fee;

	private double nakedPayout;
	private double netPayout;

	private boolean showRefundTax;

	/**
	 * Arguments come net payout first and naked payout second, which is not the field order, so
	 * callers must pass them in this order.
	 */
	public CashoutOffer(double netPayout, double nakedPayout, double winningTax, String taxRate,
						double fee, boolean showRefundTax) {
		this.winningTax = winningTax;
		this.taxRate = taxRate;
		this.fee = fee;
		this.nakedPayout = nakedPayout;
		this.netPayout = netPayout;
		this.showRefundTax = showRefundTax;
	}

	public double getCashoutOfferFee() {
		return fee;
	}

	public double getNakedPayout() {
		return nakedPayout;
	}

	public double getNetPayout() {
		return netPayout;
	}

	public boolean getShowRefundTax() {
		return showRefundTax;
	}

	public String getTaxRate() {
		return taxRate;
	}

	public double getWinningTax() {
		return winningTax;
	}

}
