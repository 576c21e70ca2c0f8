/*
 * DrawResult is a plain Gson-mapped result of one draw, holding an id, a name, a date, the winning
 * numbers as a single string, a lottery type id, a jackpot and a special jackpot. Every field
 * carries @Expose and a @SerializedName equal to its Java name, so the field is read and written
 * whether or not the Gson instance is built with excludeFieldsWithoutExposeAnnotation.
 */
package com.galnorio.common.model.lotto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DrawResult {

    @SerializedName("drawId")
    @Expose
    private Long drawId;
    @SerializedName("drawName")
    @Expose
    private String drawName;
    /**
     * drawDate is parsed with the Gson instance's date format, and a date string that format
     * cannot read makes deserialization fail.
     */
    @SerializedName("drawDate")
    @Expose
    private Date drawDate;
    @SerializedName("winningNumbers")
    @Expose
    private String winningNumbers;
    @SerializedName("lotteryTypeId")
    @Expose
    private Long lotteryTypeId;
    @SerializedName("jackpot")
    @Expose
    private Double jackpot;
    @SerializedName("specialJackpot")
    @Expose
    private Double specialJackpot;

    /**
     * The only getter for specialJackpot is named geSpecialJackpot, so callers must use that
     * spelling.
     */
    public Double geSpecialJackpot(){
        return this.specialJackpot;
    }

    public Date getDrawDate() {
        return drawDate;
    }

    public Long getDrawId() {
        return drawId;
    }

    public String getDrawName() {
        return drawName;
    }

    public Double getJackpot() {
        return jackpot;
    }

    public Long getLotteryTypeId() {
        return lotteryTypeId;
    }

    public String getWinningNumbers() {
        return winningNumbers;
    }

    public void setDrawDate(Date drawDate) {
        this.drawDate = drawDate;
    }

    public void setDrawId(Long drawId) {
        this.drawId = drawId;
    }

    public void setDrawName(String drawName) {
        this.drawName = drawName;
    }

    public void setJackpot(Double jackpot) {
        this.jackpot = jackpot;
    }

    public void setSpecialJackpot(Double specialJackpot) { this.specialJackpot = specialJackpot; }

    public void setWinningNumbers(String winningNumbers) {
        this.winningNumbers = winningNumbers;
    }

    /**
     * The setter for lotteryTypeId is spelled setlotteryTypeId, with a lowercase l.
     */
    public void setlotteryTypeId(Long lotteryTypeId) {
        this.lotteryTypeId = lotteryTypeId;
    }
}
