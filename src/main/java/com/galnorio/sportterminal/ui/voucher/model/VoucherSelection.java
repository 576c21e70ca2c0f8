package com.galnorio.sportterminal.ui.voucher.model;

/**
 * One voucher amount that the server offers: its id and its value.
 */
public class VoucherSelection {
    /**
     * Kept, but no getter reads it out.
     */
    private final int id;
    /**
     * Boxed, so a value may be null.
     */
    private final Double value;

    public VoucherSelection(int id, Double value) {
        this.id = id;
        this.value = value;
    }

    public Double getValue() {
        return value;
    }
}
