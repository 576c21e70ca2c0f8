/*
 * Gson model of one shift's totals and counts, carried inside CurrentShift as its shiftData. It
 * has plain accessors and no logic, so nothing here checks that the counts and totals agree with
 * each other.
 */
package com.galnorio.common.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShiftData {

    /**
     * The counts are boxed Integer and stay null when their key is absent, unlike shiftId and
     * userId below.
     */
    @SerializedName("orderCanceledCount")
    @Expose
    private Integer orderCanceledCount;
    @SerializedName("orderCount")
    @Expose
    private Integer orderCount;
    @SerializedName("payoutCount")
    @Expose
    private Integer payoutCount;
    /**
     * Primitive long: a missing key reads as 0. It is a separate value from the enclosing
     * CurrentShift's shiftId.
     */
    @SerializedName("shiftId")
    @Expose
    private long shiftId;
    /**
     * The money totals are Double and may be null; callers must check before unboxing or summing.
     */
    @SerializedName("totalCanceled")
    @Expose
    private Double totalCanceled;
    @SerializedName("totalOrdersCount")
    @Expose
    private Integer totalOrdersCount;
    @SerializedName("totalPayout")
    @Expose
    private Double totalPayout;
    @SerializedName("totalSale")
    @Expose
    private Double totalSale;
    /**
     * Primitive int: a missing key reads as 0, the same as an explicit 0.
     */
    @SerializedName("userId")
    @Expose
    private int userId;

    public Integer getOrderCanceledCount() {
        return orderCanceledCount;
    }

    public Integer getOrderCount() {
        return orderCount;
    }

    public Integer getPayoutCount() {
        return payoutCount;
    }

    public long getShiftId() {
        return shiftId;
    }

    public Double getTotalCanceled() {
        return totalCanceled;
    }

    public Integer getTotalOrdersCount() {
        return totalOrdersCount;
    }

    public Double getTotalPayout() {
        return totalPayout;
    }

    public Double getTotalSale() {
        return totalSale;
    }

    public int getUserId() {
        return userId;
    }

    public void setOrderCanceledCount(Integer orderCanceledCount) {
        this.orderCanceledCount = orderCanceledCount;
    }

    public void setOrderCount(Integer orderCount) {
        this.orderCount = orderCount;
    }

    public void setPayoutCount(Integer payoutCount) {
        this.payoutCount = payoutCount;
    }

    public void setShiftId(long shiftId) {
        this.shiftId = shiftId;
    }

    public void setTotalCanceled(Double totalCanceled) {
        this.totalCanceled = totalCanceled;
    }

    public void setTotalOrdersCount(Integer totalOrdersCount) {
        this.totalOrdersCount = totalOrdersCount;
    }

    public void setTotalPayout(Double totalPayout) {
        this.totalPayout = totalPayout;
    }

    public void setTotalSale(Double totalSale) {
        this.totalSale = totalSale;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

}
