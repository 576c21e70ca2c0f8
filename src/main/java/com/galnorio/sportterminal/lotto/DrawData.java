/*
 * Gson model for one lottery draw, filled from a JSON object whose keys equal the SerializedName
 * strings. Every field is a boxed type, so a key missing from the JSON leaves its field null
 * rather than zero or false, and callers must check for null before unboxing.
 */
package com.galnorio.sportterminal.lotto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DrawData {
    /**
     * Expose only has an effect when the Gson instance is built to skip unannotated fields; every
     * field here carries it, so all of them are read and written in that mode.
     */
    @SerializedName("drawDate")
    @Expose
    private Date drawDate;
    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("isCalculated")
    @Expose
    private Boolean isCalculated;
    @SerializedName("isSettled")
    @Expose
    private Boolean isSettled;
    /**
     * A Double stores the amount as binary floating point, so format it before showing it as
     * money.
     */
    @SerializedName("jackpot")
    @Expose
    private Double jackpot;
    @SerializedName("specialJackpot")
    @Expose
    private Double specialJackpot;

    public Date getDrawDate() {
        return drawDate;
    }

    public Long getId() {
        return id;
    }

    public Boolean getIsSettled() {
        return isSettled;
    }

    public Double getJackpot() {
        return jackpot;
    }

    public Double getSpecialJackpot() {
        return specialJackpot;
    }

    public void setDrawDate(Date drawDate) {
        this.drawDate = drawDate;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsSettled(Boolean isSettled) {
        this.isSettled = isSettled;
    }

    public void setJackpot(Double jackpot) {
        this.jackpot = jackpot;
    }

    public void setSpecialJackpot(Double specialJackpot) {
        this.specialJackpot = specialJackpot;
    }
}
