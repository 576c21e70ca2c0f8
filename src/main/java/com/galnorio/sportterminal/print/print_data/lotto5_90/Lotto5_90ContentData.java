/*
 * Holds the body values of a Lotto5_90 ticket as built by Lotto5_90DataMapper, with getters only.
 */
package com.galnorio.sportterminal.print.print_data.lotto5_90;

import io.realm.RealmList;

import lotto.Lotto5_90Entry;

public class Lotto5_90ContentData {
    private Integer lineNumber;
    /**
     * One entry per ticket line, in the order the lines appear in the game JSON.
     */
    private RealmList<Lotto5_90Entry> lines;
    private String totalStake;
    private String maxPayout;
    private String barcode;
    /**
     * True only when totalTax is present and positive. Otherwise tax and taxDes stay empty
     * strings.
     */
    private boolean isShouldAddTax;
    /**
     * Either empty or the description in parentheses with a leading space, e.g. " (Tax)".
     */
    private String taxDes;
    private String tax;

    public Lotto5_90ContentData(
            Integer lineNumber, RealmList<Lotto5_90Entry> lines, String totalStake, String maxPayout,
            String barcode, boolean isShouldAddTax, String taxDes, String tax
    ) {
        this.lineNumber = lineNumber;
        this.lines = lines;
        this.totalStake = totalStake;
        this.maxPayout = maxPayout;

        this.barcode = barcode;
        this.isShouldAddTax = isShouldAddTax;
        this.taxDes = taxDes;
        this.tax = tax;
    }

    public boolean getIsShouldAddTax() {
        return isShouldAddTax;
    }

    public String getTax() {
        return tax;
    }

    public String getTaxDes() {
        return taxDes;
    }

    public String getBarcode() {
        return barcode;
    }

    public Integer getLineNumber() {
        return lineNumber;
    }

    public RealmList<Lotto5_90Entry> getLines() {
        return lines;
    }

    public String getMaxPayout() {
        return maxPayout;
    }

    public String getTotalStake() {
        return totalStake;
    }
}
