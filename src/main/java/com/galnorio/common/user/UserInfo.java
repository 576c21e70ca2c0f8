/*
 * Holds a Gson-mapped block of account figures: three Double amounts and three int fields, each
 * read under the JSON name given in @SerializedName. With a Gson built to require @Expose, every
 * field here is both read and written.
 */
package com.galnorio.common.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfo {
    @Expose
    @SerializedName("balance")
    private Double balance;

    @Expose
    @SerializedName("commission")
    private Double commission;

    @Expose
    @SerializedName("holding")
    private Double holding;

    /**
     * The int fields fall back to 0 when their JSON key is absent, while the Double fields stay
     * null, so callers of the Double getters must handle null.
     */
    @Expose
    @SerializedName("isShiftOpen")
    private int isShiftOpen;

    @Expose
    @SerializedName("isValid")
    private int isValid;

    @Expose
    @SerializedName("orderCount")
    private int orderCount;

    public Double getBalance(){return balance;}
    public Double getCommission(){return commission;}
    public Double getHolding(){return holding;}
    public int getIsShiftOpen(){return isShiftOpen;}
    public int getIsValid(){return isValid;}
    public int getOrderCount(){return orderCount;}

    public void setBalance(Double balance){this.balance = balance;}
    public void setCommission(Double commission){this.commission = commission;}
    public void setHolding(Double holding){this.holding = holding;}
    public void setIsShiftOpen(int isShiftOpen){this.isShiftOpen = isShiftOpen;}
    public void setIsValid(int isValid){this.isValid = isValid;}
    public void setOrderCount(int orderCount){this.orderCount = orderCount;}

}
