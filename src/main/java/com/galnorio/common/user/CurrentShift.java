/*
 * Gson model of a shift record, with no logic or validation. @SerializedName binds each field to a
 * fixed JSON key, and each field carries @Expose, so it is still read and written by a Gson built
 * to skip unexposed fields. It holds opening and closing balance and holdings, start and end
 * times, user name fields, flags and a nested ShiftData.
 */
package com.galnorio.common.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CurrentShift {

    /**
     * Boxed fields such as this stay null when their key is missing. The primitive fields
     * hasCloseShiftRequest, isOpen, shiftId and userId fall back to false or 0 instead, so a
     * missing key can't be told from a real false or 0.
     */
    @SerializedName("accessId")
    @Expose
    private Long accessId;
    @SerializedName("closeBalance")
    @Expose
    private Double closeBalance;
    @SerializedName("closeHoldings")
    @Expose
    private Double closeHoldings;
    /**
     * startTime and endTime are parsed with the date settings of whichever Gson instance reads the
     * JSON; a string it cannot parse makes deserialization throw.
     */
    @SerializedName("endTime")
    @Expose
    private Date endTime;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("hasCloseShiftRequest")
    @Expose
    private boolean hasCloseShiftRequest;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("isOpen")
    @Expose
    private boolean isOpen;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("openBalance")
    @Expose
    private Double openBalance;
    @SerializedName("openHoldings")
    @Expose
    private Double openHoldings;
    /**
     * A nested object that is null when its key is absent. Its own shiftId and userId are separate
     * values, and nothing here keeps them equal to this object's.
     */
    @SerializedName("shiftData")
    @Expose
    private ShiftData shiftData;
    @SerializedName("shiftId")
    @Expose
    private long shiftId;
    @SerializedName("startTime")
    @Expose
    private Date startTime;
    @SerializedName("userId")
    @Expose
    private int userId;
    @SerializedName("userName")
    @Expose
    private String userName;

    public Long getAccessId() {
        return accessId;
    }

    public Double getCloseBalance() {
        return closeBalance;
    }

    public Double getCloseHoldings() {
        return closeHoldings;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getFirstName() {
        return firstName;
    }

    public boolean getHasCloseShiftRequest() {
        return hasCloseShiftRequest;
    }

    public String getId() {
        return id;
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    public Double getOpenBalance() {
        return openBalance;
    }

    public Double getOpenHoldings() {
        return openHoldings;
    }

    public ShiftData getShiftData() {
        return shiftData;
    }

    public long getShiftId() {
        return shiftId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setAccessId(Long accessId) {
        this.accessId = accessId;
    }

    public void setCloseBalance(Double closeBalance) {
        this.closeBalance = closeBalance;
    }

    public void setCloseHoldings(Double closeHoldings) {
        this.closeHoldings = closeHoldings;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setHasCloseShiftRequest(boolean hasCloseShiftRequest) {
        this.hasCloseShiftRequest = hasCloseShiftRequest;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpenBalance(Double openBalance) {
        this.openBalance = openBalance;
    }

    public void setOpenHoldings(Double openHoldings) {
        this.openHoldings = openHoldings;
    }

    public void setShiftData(ShiftData shiftData) {
        this.shiftData = shiftData;
    }

    public void setShiftId(long shiftId) {
        this.shiftId = shiftId;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
