/*
 * Realm-persisted record for one pool prize, listed in PoolRealmModule so it belongs to the pool
 * Realm schema. It holds configuration and running amounts with plain accessors and no logic.
 * Nothing here derives one amount from another, so any relation among initialPrize,
 * prizeFromPrevious, prizeFromSales and currentPrize is kept by the callers that set them.
 */
package com.galnorio.common.model.pool;

import io.realm.RealmObject;

public class Prize extends RealmObject {

    /**
     * Every field is boxed, so each can be stored and read back as null; unboxing one into a
     * primitive throws. Float amounts are coarse: values from 65,536 to 131,072 are spaced
     * 0.0078125 apart.
     */
    private Float currentPrize;
    private Long id;
    private Float initialPrize;
    private Boolean isDistributed;
    private Integer maximumMistakes;
    private String name;
    private Float percentFromBet;
    private Float prizeFromPrevious;
    private Float prizeFromSales;
    private Float prizePerLine;
    private Integer winLineCount;

    public Float getCurrentPrize() {
        return currentPrize;
    }

    /**
     * On an object managed by Realm, this and the other setters must run inside a write
     * transaction or Realm throws.
     */
    public void setCurrentPrize(Float currentPrize) {
        this.currentPrize = currentPrize;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Float getInitialPrize() {
        return initialPrize;
    }

    public void setInitialPrize(Float initialPrize) {
        this.initialPrize = initialPrize;
    }

    public Boolean getIsDistributed() {
        return isDistributed;
    }

    public void setIsDistributed(Boolean isDistributed) {
        this.isDistributed = isDistributed;
    }

    public Integer getMaximumMistakes() {
        return maximumMistakes;
    }

    public void setMaximumMistakes(Integer maximumMistakes) {
        this.maximumMistakes = maximumMistakes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Float getPercentFromBet() {
        return percentFromBet;
    }

    public void setPercentFromBet(Float percentFromBet) {
        this.percentFromBet = percentFromBet;
    }

    public Float getPrizeFromPrevious() {
        return prizeFromPrevious;
    }

    public void setPrizeFromPrevious(Float prizeFromPrevious) {
        this.prizeFromPrevious = prizeFromPrevious;
    }

    public Float getPrizeFromSales() {
        return prizeFromSales;
    }

    public void setPrizeFromSales(Float prizeFromSales) {
        this.prizeFromSales = prizeFromSales;
    }

    public Float getPrizePerLine() {
        return prizePerLine;
    }

    public void setPrizePerLine(Float prizePerLine) {
        this.prizePerLine = prizePerLine;
    }

    public Integer getWinLineCount() {
        return winLineCount;
    }

    public void setWinLineCount(Integer winLineCount) {
        this.winLineCount = winLineCount;
    }

}
