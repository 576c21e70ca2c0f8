/*
 * Holds the body of a printed invoice as values already formatted for display: the bet's event and
 * bet-builder rows, two string maps, and text for stake, bonus, tax, refund tax, max payout,
 * next-bet bonus and barcode. InvoiceDataMapper.prepareInvoiceData builds one instance with every
 * value computed, and readers only get values back because no field is changed after construction.
 * Each shouldAdd flag says whether its matching text row is to be printed, and when a flag is
 * false the mapper leaves that text as an empty string.
 */
package com.galnorio.sportterminal.print.print_data.invoice;

import com.galnorio.common.model.event.Event;
import com.galnorio.sportterminal.ui.betBuilder.BetBuilderEventBooked;

import java.util.List;
import java.util.Map;

public class InvoiceContentData {
    /**
     * Rows of either the reprinted bet or the last placed bet, as picked by the mapper; the list
     * is kept by reference, so later edits to the source list show up here.
     */
    private List<Event> lastBetRows;
    private List<BetBuilderEventBooked> lastBetBuilderRows;
    /**
     * Passed through unchanged from the events manager.
     */
    private Map<String, String> newRiskTeamOddPricesMap;
    private Map<String, String> liveInfoMap;
    private String currency;
    /**
     * Preformatted as the currency name, a space, then the bet's total stake.
     */
    private String stake;
    private boolean shouldAddBonus;
    private String bonus;
    private boolean shouldAddTotalBonus;
    private String totalBonus;
    private String totalBonusDesc;
    /**
     * When the mapper applies a refund tier, this flag is forced on and the tax text holds a
     * negative amount, so the tax row and the refund row print together.
     */
    private boolean shouldAddTax;
    private String taxDes;
    private String tax;
    private boolean shouldAddRefundTax;
    private String refundTaxDes;
    private String refundTax;
    private String maxPayout;
    private boolean shouldAddBetBonusRow;
    private String nextBetBonusRow;
    private String barcode;


    /**
     * Stores every argument as given, with no null checks or copies. Many adjacent parameters are
     * Strings, so a swapped argument still compiles and only shows on the printed invoice.
     */
    public InvoiceContentData(List<Event> lastBetRows, List<BetBuilderEventBooked> lastBetBuilderRows, Map<String, String> newRiskTeamOddPricesMap, Map<String, String> liveInfoMap,
                              String currency, String stake, boolean shouldAddBonus, String bonus, boolean shouldAddTotalBonus, String totalBonus, String totalBonusDesc, boolean shouldAddTax, String taxDes,
                              String tax, boolean shouldAddRefundTax, String refundTaxDes, String refundTax, String maxPayout,
                              boolean shouldAddBetBonusRow, String nextBetBonusRow, String barcode) {
        this.lastBetRows = lastBetRows;
        this.lastBetBuilderRows = lastBetBuilderRows;
        this.newRiskTeamOddPricesMap = newRiskTeamOddPricesMap;
        this.liveInfoMap = liveInfoMap;
        this.currency = currency;
        this.stake = stake;
        this.shouldAddBonus = shouldAddBonus;
        this.bonus = bonus;
        this.shouldAddTotalBonus = shouldAddTotalBonus;
        this.totalBonus = totalBonus;
        this.totalBonusDesc = totalBonusDesc;
        this.shouldAddTax = shouldAddTax;
        this.taxDes = taxDes;
        this.tax = tax;
        this.shouldAddRefundTax = shouldAddRefundTax;
        this.refundTaxDes = refundTaxDes;
        this.refundTax = refundTax;
        this.maxPayout = maxPayout;
        this.shouldAddBetBonusRow = shouldAddBetBonusRow;
        this.nextBetBonusRow = nextBetBonusRow;
        this.barcode = barcode;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getBonus() {
        return bonus;
    }

    public String getCurrency() {
        return currency;
    }

    public List<BetBuilderEventBooked> getLastBetBuilderRows() {
        return lastBetBuilderRows;
    }

    public List<Event> getLastBetRows() {
        return lastBetRows;
    }

    /**
     * Returns liveInfoMap; the getter name drops the Map suffix that the field has.
     */
    public Map<String, String> getLiveInfo() {
        return liveInfoMap;
    }

    public String getMaxPayout() {
        return maxPayout;
    }

    public Map<String, String> getNewRiskTeamOddPricesMap() {
        return newRiskTeamOddPricesMap;
    }

    public String getNextBetBonusRow() {
        return nextBetBonusRow;
    }

    public String getRefundTax() {
        return refundTax;
    }

    public String getRefundTaxDes() {
        return refundTaxDes;
    }

    public String getStake() {
        return stake;
    }

    public String getTax() {
        return tax;
    }

    public String getTaxDes() {
        return taxDes;
    }

    public String getTotalBonus() {
        return totalBonus;
    }

    public String getTotalBonusDesc() {
        return totalBonusDesc;
    }

    public boolean isShouldAddBetBonusRow() {
        return shouldAddBetBonusRow;
    }

    public boolean isShouldAddBonus() {
        return shouldAddBonus;
    }

    public boolean isShouldAddRefundTax() {
        return shouldAddRefundTax;
    }

    public boolean isShouldAddTax() {
        return shouldAddTax;
    }

    public boolean isShouldAddTotalBonus() {
        return shouldAddTotalBonus;
    }
}
