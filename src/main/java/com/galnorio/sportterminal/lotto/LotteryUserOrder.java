/*
 * Gson model of a lottery order as it comes in JSON. It holds what was bet (betNumbers, line and
 * draw counts), the amounts paid and paid out, several identifiers, and a nested Draws object
 * whose data list carries one DrawData per draw. The nested object is read from the key Draws with
 * a capital D, while every other key starts in lower case. Fields are boxed, so an absent key
 * yields null.
 */
package com.galnorio.sportterminal.lotto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class LotteryUserOrder {

    /**
     * allowCancel and isPending are Integer, not Boolean, so the JSON must carry numbers for them;
     * Gson fails with a JsonSyntaxException if it finds true or false here.
     */
    @SerializedName("allowCancel")
    @Expose
    private Integer allowCancel;
    @SerializedName("betNumbers")
    @Expose
    private String betNumbers;
    @SerializedName("currency")
    @Expose
    private String currency;
    /**
     * Gson matches names case-sensitively, so a JSON key spelled draws in lower case would leave
     * this field null.
     */
    @SerializedName("Draws")
    @Expose
    private Draws draws;
    @SerializedName("isPending")
    @Expose
    private Integer isPending;
    @SerializedName("isSpecialJackpot")
    @Expose
    private Boolean isSpecialJackpot;
    @SerializedName("lotteryTypeId")
    @Expose
    private Long lotteryTypeId;
    @SerializedName("lotto")
    @Expose
    private String lotto;
    /**
     * numOfDraws is a separate value from the size of the draws list; nothing in this class checks
     * that the two agree.
     */
    @SerializedName("numOfDraws")
    @Expose
    private Integer numOfDraws;
    @SerializedName("numOfLines")
    @Expose
    private Integer numOfLines;
    @SerializedName("payOut")
    @Expose
    private Double payOut;
    /**
     * payment is a Float while payOut is a Double, so the two amounts differ in precision: a Float
     * keeps about seven significant digits, and 123456.78 is stored as 123456.78125.
     */
    @SerializedName("payment")
    @Expose
    private Float payment;
    /**
     * getPurchaseDate returns the stored Date object itself, so a caller that changes it also
     * changes this order.
     */
    @SerializedName("purchaseDate")
    @Expose
    private Date purchaseDate;
    /**
     * userBetId is numeric but userOrderId is a string, so the two identifiers cannot be compared
     * or swapped directly.
     */
    @SerializedName("userBetId")
    @Expose
    private Long userBetId;
    @SerializedName("userOrderBarcode")
    @Expose
    private String userOrderBarcode;
    @SerializedName("userOrderId")
    @Expose
    private String userOrderId;

    public Integer getAllowCancel() {
        return allowCancel;
    }

    public String getBetNumbers() {
        return betNumbers;
    }

    public String getCurrency() {
        return currency;
    }

    public Draws getDraws() {
        return draws;
    }

    public Integer getIsPending() {
        return isPending;
    }

    public Boolean getIsSpecialJackpot() {
        return isSpecialJackpot;
    }

    public Long getLotteryTypeId() {
        return lotteryTypeId;
    }

    public String getLotto() {
        return lotto;
    }

    public Integer getNumOfDraws() {
        return numOfDraws;
    }

    public Integer getNumOfLines() {
        return numOfLines;
    }

    public Double getPayOut() {
        return payOut;
    }

    public Float getPayment() {
        return payment;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public Long getUserBetId() {
        return userBetId;
    }

    public String getUserOrderBarcode() {
        return userOrderBarcode;
    }

    public String getUserOrderId() {
        return userOrderId;
    }

    public void setAllowCancel(Integer allowCancel) {
        this.allowCancel = allowCancel;
    }

    public void setBetNumbers(String betNumbers) {
        this.betNumbers = betNumbers;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDraws(Draws draws) {
        this.draws = draws;
    }

    public void setIsPending(Integer isPending) {
        this.isPending = isPending;
    }

    public void setIsSpecialJackpot(Boolean isSpecialJackpot) {
        this.isSpecialJackpot = isSpecialJackpot;
    }

    public void setLotteryTypeId(Long lotteryTypeId) {
        this.lotteryTypeId = lotteryTypeId;
    }

    public void setLotto(String lotto) {
        this.lotto = lotto;
    }

    public void setNumOfDraws(Integer numOfDraws) {
        this.numOfDraws = numOfDraws;
    }

    public void setNumOfLines(Integer numOfLines) {
        this.numOfLines = numOfLines;
    }

    public void setPayOut(Double payOut) {
        this.payOut = payOut;
    }

    public void setPayment(Float payment) {
        this.payment = payment;
    }

    public void setPurchaseDate(Date purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public void setUserBetId(Long userBetId) {
        this.userBetId = userBetId;
    }

    public void setUserOrderBarcode(String userOrderBarcode) {
        this.userOrderBarcode = userOrderBarcode;
    }

    public void setUserOrderId(String userOrderId) {
        this.userOrderId = userOrderId;
    }
}
