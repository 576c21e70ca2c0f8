/*
 * Draw is a Realm-stored draw, keyed by id, that links to a lottery type id and holds the bet
 * closing time, the draw date, the jackpot and the special jackpot. LottoData keeps these in its
 * draws list.
 */
package com.galnorio.common.model.lotto;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Draw extends RealmObject {

    @PrimaryKey
    private Long id;
    private Long lotteryTypeId;
    /**
     * Both Date fields are nullable and nothing checks that the closing time comes before the draw
     * date.
     */
    private Date closeBetTime;
    private Date drawDate;
    private Double jackpot;
    private Double specialJackpot;

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public Draw() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getLotteryTypeId() {
        return lotteryTypeId;
    }

    public void setLotteryTypeId(Long lotteryTypeId) {
        this.lotteryTypeId = lotteryTypeId;
    }

    public Date getCloseBetTime() {
        return closeBetTime;
    }

    public void setCloseBetTime(Date closeBetTime) {
        this.closeBetTime = closeBetTime;
    }

    public Date getDrawDate() {
        return drawDate;
    }

    public void setDrawDate(Date drawDate) {
        this.drawDate = drawDate;
    }

    public Double getJackpot() {
        return jackpot;
    }

    public void setJackpot(Double jackpot) {
        this.jackpot = jackpot;
    }

    public Double getSpecialJackpot() {
        return specialJackpot;
    }

    public void setSpecialJackpot(Double specialJackpot) {
        this.specialJackpot = specialJackpot;
    }
}
