package com.galnorio.sportterminal.print.print_data;

/**
 * Mutable holder for the fields printed in a receipt header. Every field is a pre-formatted
 * string, so no date or number formatting happens here; callers pass text ready to print.
 */
public class BaseHeaderData {
    private String id;
    private String barcode;
    private String branch;
    private String cashier;
    private String date;
    /**
     * When true, the header is expected to show reprintDate as well as the original date; when
     * false, reprintDate is carried but not meant to be shown.
     */
    private boolean shouldAddReprint;
    private String reprintDate;

    /**
     * No argument is checked, so null values are stored as given and returned unchanged by the
     * getters.
     */
    public BaseHeaderData(String id, String barcode, String branch, String cashier, String date, boolean shouldAddReprint, String reprintDate) {
        this.id = id; this.barcode = barcode; this.branch = branch; this.cashier = cashier; this.date = date; this.shouldAddReprint = shouldAddReprint; this.reprintDate = reprintDate;
    }

    /**
     * @return the barcode
     */
    public String getBarcode() {
        return barcode;
    }

    /**
     * @return the branch
     */
    public String getBranch() {
        return branch;
    }

    /**
     * @return the cashier
     */
    public String getCashier() {
        return cashier;
    }

    /**
     * @return the date
     */
    public String getDate() {
        return date;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the reprintDate
     */
    public String getReprintDate() {
        return reprintDate;
    }

    /**
     * @return the shouldAddReprint
     */
    public boolean isShouldAddReprint() {
        return shouldAddReprint;
    }

    /**
     * @param barcode the barcode to set
     */
    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    /**
     * @param branch the branch to set
     */
    public void setBranch(String branch) {
        this.branch = branch;
    }

    /**
     * @param cashier the cashier to set
     */
    public void setCashier(String cashier) {
        this.cashier = cashier;
    }

    /**
     * @param date the date to set
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param reprintDate the reprintDate to set
     */
    public void setReprintDate(String reprintDate) {
        this.reprintDate = reprintDate;
    }

    /**
     * @param shouldAddReprint the shouldAddReprint to set
     */
    public void setShouldAddReprint(boolean shouldAddReprint) {
        this.shouldAddReprint = shouldAddReprint;
    }
}
