/*
 * Header model for a printed invoice: it hands the shared fields to BaseHeaderData in a different
 * order than its own parameters and adds the expiry text.
 */
package com.galnorio.sportterminal.print.print_data.invoice;

import com.galnorio.sportterminal.print.print_data.BaseHeaderData;

public class InvoiceHeaderData extends BaseHeaderData {
    private String validUntil;


    public InvoiceHeaderData(String barcode, String orderNumber, String printedFor, String printedBy, String creationTime, String validUntil,
                             boolean isReprint, String printTime) {
        // orderNumber is passed before barcode here.
        super(orderNumber, barcode, printedFor, printedBy, creationTime, isReprint, printTime);
        this.validUntil = validUntil;
    }

    public String getValidUntil() {
        return validUntil;
    }
}
