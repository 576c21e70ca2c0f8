/*
 * Header values for a Lotto5_90 ticket: the shared fields passed to BaseHeaderData, plus the draw
 * id, draw date and game name. The mapper takes these from the ticket JSON for a new ticket and
 * from the stored reprint game otherwise.
 */
package com.galnorio.sportterminal.print.print_data.lotto5_90;

import com.galnorio.sportterminal.print.print_data.BaseHeaderData;

public class Lotto5_90HeaderData extends BaseHeaderData {
    private Integer drawId;
    private String gameName;
    private String drawDate;

    public Lotto5_90HeaderData(
            String ticketId, String ticketNo, String location, String seller, String date,
            String drawDate, Integer drawId, String gameName, boolean isReprint, String printDate
    ) {
        super(ticketId, ticketNo, location, seller, date, isReprint, printDate);
        this.drawDate = drawDate;
        this.drawId = drawId;
        this.gameName = gameName;
    }

    public Integer getDrawId() {
        return drawId;
    }

    public String getDrawDate() {
        return drawDate;
    }

    public String getGameName() {
        return gameName;
    }
}
