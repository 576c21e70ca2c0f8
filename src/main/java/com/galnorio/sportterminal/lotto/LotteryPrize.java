/*
 * Gson model for one prize entry: two match counts (matchNumbers and matchBonus), a payOut amount
 * and two flags. Gson matches the SerializedName strings to JSON keys case-sensitively, and every
 * field is boxed, so an absent key leaves that field null.
 */
package com.galnorio.sportterminal.lotto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LotteryPrize {
    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("isPayMultiplication")
    @Expose
    private Boolean isPayMultiplication;
    @SerializedName("isShared")
    @Expose
    private Boolean isShared;
    /**
     * Integer rather than int, so a missing count stays null, and unboxing it into an int throws
     * NullPointerException.
     */
    @SerializedName("matchBonus")
    @Expose
    private Integer matchBonus;
    @SerializedName("matchNumbers")
    @Expose
    private Integer matchNumbers;
    /**
     * payOut is a Double, so adding several payouts can pick up binary rounding error; round or
     * format before display.
     */
    @SerializedName("payOut")
    @Expose
    private Double payOut;

    public Long getId() {
        return id;
    }

    public Boolean getIsPayMultiplication() {
        return isPayMultiplication;
    }

    public Boolean getIsShared() {
        return isShared;
    }

    public Integer getMatchBonus() {
        return matchBonus;
    }

    public Integer getMatchNumbers() {
        return matchNumbers;
    }

    public Double getPayOut() {
        return payOut;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsPayMultiplication(Boolean isPayMultiplication) {
        this.isPayMultiplication = isPayMultiplication;
    }

    public void setIsShared(Boolean isShared) {
        this.isShared = isShared;
    }

    public void setMatchBonus(Integer matchBonus) {
        this.matchBonus = matchBonus;
    }

    public void setMatchNumbers(Integer matchNumbers) {
        this.matchNumbers = matchNumbers;
    }

    public void setPayOut(Double payOut) {
        this.payOut = payOut;
    }
}
