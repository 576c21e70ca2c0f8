/*
 * Holds every string and flag for a money transfer receipt, covering deposit, withdraw, payout,
 * prepaid, voucher and cashout. TransferDataMapper fills it once through the constructor, and
 * nothing changes it afterwards. For a given transfer type, the fields that type does not use stay
 * as empty strings; onlineUrl alone falls back to a single space. The boolean fields carry the
 * mapper's decisions: whether a session customer id existed, whether a prepaid online URL was
 * present, and whether a cashout refund tax applies.
 */
package com.galnorio.sportterminal.print.print_data.transfer;

public class MoneyTransferData {

    //region Private fields
    private String title;
    /**
     * The mapper sets this to true only when the session's customerId is non-null at mapping time.
     */
    private boolean canContinueToPrint;
    private String branch;
    private String terminal;
    private String cashier;
    private String time;
    /**
     * Filled only for vouchers, from the token's expireDate.
     */
    private String expireTime;
    private String orderId;
    private String customerId;
    /**
     * Holds the prepaid code, the deposit code, or the voucher code after CommonUtils splitting
     * and paragraph formatting.
     */
    private String code;
    /**
     * The currency comes before the value, except for vouchers, where the voucher currency follows
     * the value.
     */
    private String amount;
    private String balance;
    /**
     * Set for payout and cashout only. A payout uses the token string as-is, while a cashout uses
     * the US-formatted integer.
     */
    private String stake;
    /**
     * True only for a prepaid token whose onlineUrl is present, not JSON null, and not empty.
     */
    private boolean hasOnlineUrlRules;
    private String onlineUrl;
    private String serialNo;
    private String taxPercentage;
    /**
     * For a cashout with a positive refund rate, this becomes the refund amount with a leading
     * minus sign.
     */
    private String taxValue;
    /**
     * Set only for cashouts where the refund rate is above zero. When true, refundTaxValue and
     * refundTaxPercentage hold values.
     */
    private boolean isAddRefundTax;
    private String refundTaxValue;
    private String refundTaxPercentage;
    //endregion

    public MoneyTransferData(final boolean canContinueToPrint, final String title, final String terminal, final String branch, final String cashier, final String time, final String expireTime, final String orderId, final String customerId, final String code,
                             final String amount, final String balance, final String stake, final boolean hasOnlineUrlRules, final String onlineUrl, final String serialNo, final String taxPercentage, final String taxValue,
                             final boolean isAddRefundTax, final String refundTaxValue, final String refundTaxPercentage) {

        this.canContinueToPrint = canContinueToPrint;
        this.title = title;
        this.terminal = terminal;
        this.branch = branch;
        this.cashier = cashier;
        this.time = time;
        this.expireTime = expireTime;
        this.orderId = orderId;
        this.customerId = customerId;
        this.code = code;
        this.amount = amount;
        this.balance = balance;
        this.stake = stake;
        this.hasOnlineUrlRules = hasOnlineUrlRules;
        this.onlineUrl = onlineUrl;
        this.serialNo = serialNo;
        this.taxPercentage = taxPercentage;
        this.taxValue = taxValue;
        this.isAddRefundTax = isAddRefundTax;
        this.refundTaxValue = refundTaxValue;
        this.refundTaxPercentage = refundTaxPercentage;
    }

    //region Getters
    public String getAmount() {
        return amount;
    }

    public String getBalance() {
        return balance;
    }

    public String getBranch() {
        return branch;
    }

    public String getCashier() {
        return cashier;
    }

    public String getCode() {
        return code;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getOnlineUrl() {
        return onlineUrl;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getStake() {
        return stake;
    }

    public String getTerminal() {
        return terminal;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public boolean canContinueToPrint() {
        return canContinueToPrint;
    }

    public boolean hasOnlineUrlRules() {
        return hasOnlineUrlRules;
    }

    public String getTaxPercentage() {
        return taxPercentage;
    }

    public String getTaxValue() {
        return taxValue;
    }

    public boolean getIsAddRefundTax() {
        return isAddRefundTax;
    }

    public String getRefundTaxPercentage() {
        return refundTaxPercentage;
    }

    public String getRefundTaxValue() {
        return refundTaxValue;
    }

    //endregion
}
