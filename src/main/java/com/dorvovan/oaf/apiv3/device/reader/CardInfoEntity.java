/*
 * Mutable holder for one card read result, filled in by the slot monitors and handed on inside a
 * CardEvent. The slot, chip flag and track fields are set by the swipe and IC monitors, and each
 * track has its own error field whose null value means no error was recorded. Fields are
 * protected, so subclasses can set them directly without the setters.
 */
package com.dorvovan.oaf.apiv3.device.reader;

public class CardInfoEntity {
    /**
     * Set to ICC1 by IccSlotMonitor or to SWIPE by MscSlotMonitor when a card is found.
     */
    protected CardSlotTypeEnum cardExistslot;
    /**
     * True for a card found in the IC slot; for a swipe it comes from TrackDataParser.isChipCard
     * on track 2, or on track 3 when track 2 is empty.
     */
    protected boolean isICC;
    protected RfCardTypeEnum rfCardType;
    protected String cardNo;
    protected String expiredDate;
    protected String serviceCode;
    protected String csn;
    /**
     * Track text from the bytes before the first zero byte, converted with ByteUtils.toHexString;
     * stays null when the track buffer starts with a zero byte.
     */
    protected String tk1;
    protected String tk2;
    protected String tk3;
    /**
     * Left null when the reader reported status 0 for the track, and never set when the swipe
     * monitor runs in raw mode.
     */
    protected TrackErrorEnum tk1ErrInfo;
    protected TrackErrorEnum tk2ErrInfo;
    protected TrackErrorEnum tk3ErrInfo;


    public CardSlotTypeEnum getCardExistslot() {
        return cardExistslot;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCsn() {
        return csn;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public RfCardTypeEnum getRfCardType() {
        return rfCardType;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getTk1() {
        return tk1;
    }

    public TrackErrorEnum getTk1ErrInfo() {
        return tk1ErrInfo;
    }

    public String getTk2() {
        return tk2;
    }

    public TrackErrorEnum getTk2ErrInfo() {
        return tk2ErrInfo;
    }

    public String getTk3() {
        return tk3;
    }

    public TrackErrorEnum getTk3ErrInfo() {
        return tk3ErrInfo;
    }

    public boolean isICC() {
        return isICC;
    }

    /**
     * Checks only the error field, so a track that was never read, or any track read in raw mode,
     * also counts as valid.
     */
    public boolean isTk1Valid(){
        return tk1ErrInfo == null;
    }

    public boolean isTk2Valid(){
        return tk2ErrInfo == null;
    }

    public boolean isTk3Valid(){
        return tk3ErrInfo == null;
    }

    public void setCardExistslot(CardSlotTypeEnum cardExistslot) {
        this.cardExistslot = cardExistslot;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCsn(String csn) {
        this.csn = csn;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public void setICC(boolean ICC) {
        isICC = ICC;
    }

    public void setRfCardType(RfCardTypeEnum rfCardType) {
        this.rfCardType = rfCardType;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setTk1(String tk1) {
        this.tk1 = tk1;
    }

    public void setTk1ErrInfo(TrackErrorEnum tk1ErrInfo) {
        this.tk1ErrInfo = tk1ErrInfo;
    }

    public void setTk2(String tk2) {
        this.tk2 = tk2;
    }

    public void setTk2ErrInfo(TrackErrorEnum tk2ErrInfo) {
        this.tk2ErrInfo = tk2ErrInfo;
    }

    public void setTk3(String tk3) {
        this.tk3 = tk3;
    }

    public void setTk3ErrInfo(TrackErrorEnum tk3ErrInfo) {
        this.tk3ErrInfo = tk3ErrInfo;
    }
}
