/*
 * Header values for a traditional lotto ticket: the shared fields passed to BaseHeaderData, plus
 * the lotto type string taken from the order.
 */
package com.galnorio.sportterminal.print.print_data.lotto;

import com.galnorio.sportterminal.print.print_data.BaseHeaderData;

public class LottoHeaderData extends BaseHeaderData {

    private String type;

    public LottoHeaderData(String ticketId, String ticketNo, String location, String seller, String date, String type, boolean isReprint, String printDate) {
        super(ticketId, ticketNo, location, seller, date, isReprint, printDate);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
