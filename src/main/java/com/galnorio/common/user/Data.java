/*
 * Gson model of a user account record, used as a plain holder with no logic. Each field is bound
 * to a JSON key by @SerializedName and marked @Expose. It carries identity and contact fields,
 * money amounts, bet limits, flags, nested Country and Currency objects, a role list and a token.
 */
package com.galnorio.common.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {

    /**
     * Boxed fields like this stay null when the JSON omits them, so callers must check before
     * unboxing.
     */
    @SerializedName("accountId")
    @Expose
    private Long accountId;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("balance")
    @Expose
    private Double balance;
    @SerializedName("commission")
    @Expose
    private Double commission;
    /**
     * Country and Currency are read as nested JSON objects and stay null when absent.
     */
    @SerializedName("country")
    @Expose
    private Country country;
    @SerializedName("creditLimit")
    @Expose
    private Double creditLimit;
    @SerializedName("currency")
    @Expose
    private Currency currency;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    /**
     * Primitive: a missing gender key leaves 0, indistinguishable from an explicit 0.
     */
    @SerializedName("gender")
    @Expose
    private int gender;
    @SerializedName("holding")
    @Expose
    private Double holding;
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * isActivated and isCreditMode are primitive, so a missing key reads as false.
     */
    @SerializedName("isActivated")
    @Expose
    private boolean isActivated;
    @SerializedName("isCreditMode")
    @Expose
    private boolean isCreditMode;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("maxAmountToWin")
    @Expose
    private Double maxAmountToWin;
    /**
     * maxBet, maxPayout and minBet are Integer: a fractional JSON value such as 2.5 makes Gson
     * throw, while the money fields above take decimals as Double.
     */
    @SerializedName("maxBet")
    @Expose
    private Integer maxBet;
    @SerializedName("maxPayout")
    @Expose
    private Integer maxPayout;
    @SerializedName("minBet")
    @Expose
    private Integer minBet;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("phone")
    @Expose
    private String phone;
    /**
     * Gson builds Data through its implicit no-argument constructor, so a missing roles key leaves
     * this empty list. An explicit JSON null can still replace it with null.
     */
    @SerializedName("roles")
    @Expose
    private List<Integer> roles = new ArrayList<>();
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("userName")
    @Expose
    private String userName;

    public Long getAccountId() {
        return accountId;
    }

    public String getAddress() {
        return address;
    }

    public Double getBalance() {
        return balance;
    }

    public Double getCommission() {
        return commission;
    }

    public Country getCountry() {
        return country;
    }

    public Double getCreditLimit() {
        return creditLimit;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getGender() {
        return gender;
    }

    public Double getHolding() {
        return holding;
    }

    public String getId() {
        return id;
    }

    public boolean getIsActivated() {
        return isActivated;
    }

    public boolean getIsCreditMode() {
        return isCreditMode;
    }

    public String getLastName() {
        return lastName;
    }

    public Double getMaxAmountToWin() {
        return maxAmountToWin;
    }

    public Integer getMaxBet() {
        return maxBet;
    }

    public Integer getMaxPayout() {
        return maxPayout;
    }

    public Integer getMinBet() {
        return minBet;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public List<Integer> getRoles() {
        return roles;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public void setCommission(Double commission) {
        this.commission = commission;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public void setCreditLimit(Double creditLimit) {
        this.creditLimit = creditLimit;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHolding(Double holding) {
        this.holding = holding;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsActivated(boolean isActivated) {
        this.isActivated = isActivated;
    }

    public void setIsCreditMode(boolean isCreditMode) {
        this.isCreditMode = isCreditMode;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMaxAmountToWin(Double maxAmountToWin) {
        this.maxAmountToWin = maxAmountToWin;
    }

    public void setMaxBet(Integer maxBet) {
        this.maxBet = maxBet;
    }

    public void setMaxPayout(Integer maxPayout) {
        this.maxPayout = maxPayout;
    }

    public void setMinBet(Integer minBet) {
        this.minBet = minBet;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Stores the given reference as is; passing null undoes the empty-list default.
     */
    public void setRoles(List<Integer> roles) {
        this.roles = roles;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
