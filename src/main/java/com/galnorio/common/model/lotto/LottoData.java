/*
 * LottoData is a Realm-stored lottery game keyed by id. It holds a bet type id, a name, a currency
 * id, code, description and sign, the count of numbers to select with their maximum, and the count
 * of bonus numbers to select with their maximum. Two RealmList fields link it to LinePrice rules
 * and to Draw objects, so a managed LottoData reads its prices and draws from Realm through those
 * lists.
 */
package com.galnorio.common.model.lotto;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class LottoData extends RealmObject {

    @PrimaryKey
    private Long id;
    private Long betTypeId;
    private Long currencyId;
    private String name;
    private String currencyCode;
    private String currencyDescription;
    private String currencySign;
    /**
     * These selection counts and maxima are nullable Integers, and nothing checks that a selection
     * fits within its maximum.
     */
    private Integer selectNumbers;
    private Integer maxNumber;
    private Integer selectBonusNumbers;
    private Integer maxBonusNumber;
    /**
     * On an unmanaged object both list fields start as null, so getLinePrices and getDraws return
     * null until a list is set.
     */
    private RealmList<LinePrice> linePrices;
    private RealmList<Draw> draws;

    public LottoData() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBetTypeId() {
        return betTypeId;
    }

    public void setBetTypeId(Long betTypeId) {
        this.betTypeId = betTypeId;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencyDescription() {
        return currencyDescription;
    }

    public void setCurrencyDescription(String currencyDescription) {
        this.currencyDescription = currencyDescription;
    }

    public String getCurrencySign() {
        return currencySign;
    }

    public void setCurrencySign(String currencySign) {
        this.currencySign = currencySign;
    }

    public Integer getSelectNumbers() {
        return selectNumbers;
    }

    public void setSelectNumbers(Integer selectNumbers) {
        this.selectNumbers = selectNumbers;
    }

    public Integer getMaxNumber() {
        return maxNumber;
    }

    public void setMaxNumber(Integer maxNumber) {
        this.maxNumber = maxNumber;
    }

    public RealmList<LinePrice> getLinePrices() {
        return linePrices;
    }

    /**
     * setLinePrices replaces the whole list rather than adding to it; setDraws works the same way.
     */
    public void setLinePrices(RealmList<LinePrice> linePrices) {
        this.linePrices = linePrices;
    }

    public RealmList<Draw> getDraws() {
        return draws;
    }

    public void setDraws(RealmList<Draw> draws) {
        this.draws = draws;
    }

    public Integer getSelectBonusNumbers() {
        return selectBonusNumbers;
    }

    public void setSelectBonusNumbers(Integer selectBonusNumbers) {
        this.selectBonusNumbers = selectBonusNumbers;
    }

    public Integer getMaxBonusNumber() {
        return maxBonusNumber;
    }

    public void setMaxBonusNumber(Integer maxBonusNumber) {
        this.maxBonusNumber = maxBonusNumber;
    }
}
