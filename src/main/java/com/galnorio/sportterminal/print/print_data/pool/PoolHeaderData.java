/*
 * Adds two pool fields to the shared header data: the expiry time and a value that PoolDataMapper
 * fills with the pool name. All other header fields go to BaseHeaderData.
 */
package com.galnorio.sportterminal.print.print_data.pool;

import com.galnorio.sportterminal.print.print_data.BaseHeaderData;

/**
 * Header data for the pool print view.
 */
public class PoolHeaderData extends BaseHeaderData {

    //region Private fields
    private String jackpot;
    private String validUntil;
    //endregion

    public PoolHeaderData(final String id, final String barcode, final String branchName,
                          final String cashierName, final String creationTime, final String validUntil, final String jackpot, final boolean isReprint, final String printTime) {

        // validUntil and jackpot sit between creationTime and isReprint in this constructor's
        // argument list, but the superclass receives the others without them.
        super(id, barcode, branchName, cashierName, creationTime, isReprint, printTime);
        this.validUntil = validUntil;
        this.jackpot = jackpot;
    }

    //region Getters
    public String getJackpot() {
        return jackpot;
    }

    public String getValidUntil() {
        return validUntil;
    }
    //endregion
}
