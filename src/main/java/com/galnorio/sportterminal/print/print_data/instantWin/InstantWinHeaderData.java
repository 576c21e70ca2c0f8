package com.galnorio.sportterminal.print.print_data.instantWin;

import com.galnorio.sportterminal.print.print_data.BaseHeaderData;

/**
 * Header for an instant-win ticket: the common header fields with the ticket's expiry date and
 * the game name.
 */
public class InstantWinHeaderData extends BaseHeaderData {
    private String expiryDate;
    private String gameName;

    public InstantWinHeaderData(String receiptId, String barcode, String branchName, String cashierName, String date,
                                String expiryDate, boolean shouldAddReprint, String reprintDate, String gameName) {
        super(receiptId, barcode, branchName, cashierName, date, shouldAddReprint, reprintDate);
        this.expiryDate = expiryDate;
        this.gameName = gameName;
    }

    public String getGameName() {
        return gameName;
    }
}
