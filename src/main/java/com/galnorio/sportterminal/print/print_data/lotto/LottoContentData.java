/*
 * Holds the values printed in the body of a traditional lotto ticket.
 * LottoDataMapper.prepareLottoData fills it once through the constructor, and there are only
 * getters to read it back. Almost every field is a print-ready string with the currency name and
 * digit grouping already applied. Fields that do not apply to a ticket hold empty strings, and the
 * boolean flags say which optional sections are present.
 */
package com.galnorio.sportterminal.print.print_data.lotto;

import org.json.JSONArray;

public class LottoContentData {
    private String totalStake;
    /**
     * Bet numbers as a JSON array. The mapper either parses them from a new order or passes the
     * array stored on the reprint game.
     */
    private JSONArray betNumbers;
    private String numbOfLines;
    private String bonusLetter;
    /**
     * When true, numberOfDraws, startDraws and endDraws are filled and gameTime is empty. A single
     * draw gives the reverse.
     */
    private boolean hasMoreThanOneDraw;
    private String numberOfDraws;
    private String startDraws;
    private String endDraws;
    private String gameTime;
    /**
     * Draw ids joined with a comma and a space, e.g. "12, 13, 14".
     */
    private String gameIds;
    private String jackpot;
    private String superJackpot;
    /**
     * When false, jackpot is an empty string. hasSuperJackpot and superJackpot pair up the same
     * way.
     */
    private boolean hasJackpot;
    private boolean hasSuperJackpot;
    private String barcode;
    private String type;

    public LottoContentData(
            JSONArray betNumbers, String bonusLetter, String numbOfLines, boolean hasMoreThanOneDraw,
            String numberOfDraws, String startDraws, String endDraws, String gameTime, String gameIds,
            String totalStake, boolean hasJackpot, String jackpot, boolean hasSuperJackpot, String superJackpot,
            String barcode, String type
    ) {
        this.betNumbers = betNumbers;
        this.bonusLetter = bonusLetter;
        this.numbOfLines = numbOfLines;
        this.hasMoreThanOneDraw = hasMoreThanOneDraw;
        this.numberOfDraws = numberOfDraws;
        this.startDraws = startDraws;
        this.endDraws = endDraws;
        this.gameTime = gameTime;
        this.gameIds = gameIds;
        this.totalStake = totalStake;

        this.hasJackpot = hasJackpot;
        this.jackpot = jackpot;
        this.hasSuperJackpot = hasSuperJackpot;
        this.superJackpot = superJackpot;

        this.barcode = barcode;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getBarcode() {
        return barcode;
    }


    public boolean isHasJackpot() {
        return hasJackpot;
    }

    public String getJackpot() {
        return jackpot;
    }

    public String getSuperJackpot() {
        return superJackpot;
    }

    public boolean isHasSuperJackpot() {
        return hasSuperJackpot;
    }

    public String getStartDraws() {
        return startDraws;
    }

    public String getEndDraws() {
        return endDraws;
    }

    public String getGameIds() {
        return gameIds;
    }

    public JSONArray getBetNumbers() {
        return betNumbers;
    }

    public String getBonusLetter() {
        return bonusLetter;
    }

    public String getNumbOfLines() {
        return numbOfLines;
    }

    public boolean isHasMoreThanOneDraw() {
        return hasMoreThanOneDraw;
    }

    public String getNumberOfDraws() {
        return numberOfDraws;
    }

    public String getGameTime() {
        return gameTime;
    }

    public String getTotalStake() {
        return totalStake;
    }
}
