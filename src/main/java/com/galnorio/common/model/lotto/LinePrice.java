/*
 * LinePrice is a Realm-stored price rule with no primary key, held in the linePrices list of
 * LottoData. It carries a currency id and code, a default, regular, special-line and maximum price
 * per line, a discount percentage, and start and end counts for both lines and draws. The class
 * only stores these values; nothing here chooses a rule for a given line or draw count or applies
 * the discount.
 */
package com.galnorio.common.model.lotto;

import io.realm.RealmObject;

public class LinePrice extends RealmObject {

    private Double defaultPricePerLine;
    private Long currencyId;
    private String currencyCode;
    /**
     * stratDrawCount pairs with endDrawCount the way startLineCount pairs with endLineCount, and
     * its accessors keep the same spelling.
     */
    private Integer stratDrawCount;
    /**
     * discountPercentage has no range check, so any value, including null, is accepted as given.
     */
    private Double discountPercentage;
    /**
     * The price fields are nullable Doubles, and nothing relates them to defaultPricePerLine or
     * caps them at maxPricePerLine.
     */
    private Double pricePerLine;
    private Double pricePerSpecialLine;
    private Double maxPricePerLine;
    private Integer startLineCount;
    private Integer endLineCount;
    private Integer endDrawCount;

    public LinePrice() {
    }

    public Double getDefaultPricePerLine() {
        return defaultPricePerLine;
    }

    public void setDefaultPricePerLine(Double defaultPricePerLine) {
        this.defaultPricePerLine = defaultPricePerLine;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public Integer getStratDrawCount() {
        return stratDrawCount;
    }

    public void setStratDrawCount(Integer stratDrawCount) {
        this.stratDrawCount = stratDrawCount;
    }

    public Double getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(Double discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public Double getPricePerLine() {
        return pricePerLine;
    }

    public void setPricePerLine(Double pricePerLine) {
        this.pricePerLine = pricePerLine;
    }

    public Double getPricePerSpecialLine() {
        return pricePerSpecialLine;
    }

    public void setPricePerSpecialLine(Double pricePerSpecialLine) {
        this.pricePerSpecialLine = pricePerSpecialLine;
    }

    public Double getMaxPricePerLine() {
        return maxPricePerLine;
    }

    public void setMaxPricePerLine(Double maxPricePerLine) {
        this.maxPricePerLine = maxPricePerLine;
    }

    public Integer getStartLineCount() {
        return startLineCount;
    }

    public void setStartLineCount(Integer startLineCount) {
        this.startLineCount = startLineCount;
    }

    public Integer getEndLineCount() {
        return endLineCount;
    }

    public void setEndLineCount(Integer endLineCount) {
        this.endLineCount = endLineCount;
    }

    public Integer getEndDrawCount() {
        return endDrawCount;
    }

    public void setEndDrawCount(Integer endDrawCount) {
        this.endDrawCount = endDrawCount;
    }
}
