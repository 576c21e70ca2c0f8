/*
 * Holds one rendered instant-win receipt: its HTML body plus the ticket id, barcode, branch,
 * cashier, creation and expiry dates, reprint flag and reprint date. The class has no setters, so
 * every value is fixed by the constructor and only read back through the getters.
 */
package com.galnorio.sportterminal.print.print_data.instantWin;

public class InstantWinContentData {
    private String html;
    private String barcode;
    private String id;
    private String branch;
    private String cashier;
    private String date;
    private String expiryDate;
    /**
     * Both builders in InstantWinDataMapper pass false here; only
     * InstantWinDataMapper.prepareHeaderData sets a reprint flag to true.
     */
    private boolean shouldAddReprint;
    private String reprintDate;

    public InstantWinContentData(String html, String barcode, String id, String branch, String cashier, String date, String expiryDate, boolean shouldAddReprint, String reprintDate) {
        this.html = html;
        this.barcode = barcode;
        this.id = id;
        this.branch = branch;
        this.cashier = cashier;
        this.date = date;
        this.expiryDate = expiryDate;
        this.shouldAddReprint = shouldAddReprint;
        this.reprintDate = reprintDate;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getBranch() {
        return branch;
    }

    public String getCashier() {
        return cashier;
    }

    public String getDate() {
        return date;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getHtml() {
        return html;
    }

    public String getId() {
        return id;
    }

    public String getReprintDate() {
        return reprintDate;
    }

    public boolean isShouldAddReprint() {
        return shouldAddReprint;
    }
}
