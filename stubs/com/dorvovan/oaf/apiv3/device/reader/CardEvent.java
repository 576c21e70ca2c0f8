package com.dorvovan.oaf.apiv3.device.reader;

/**
 * Stand-in for the device SDK's search result (the vendor's own type, not in the tree): what a
 * slot monitor found, handed to the search's listener.
 */
public class CardEvent {
    private final int resultCode;
    private final CardInfoEntity cardInfo;
    private final OnCardInfoListener listener;

    public CardEvent(int resultCode, CardInfoEntity cardInfo, OnCardInfoListener listener) {
        this.resultCode = resultCode;
        this.cardInfo = cardInfo;
        this.listener = listener;
    }

    public int getResultCode() {
        return resultCode;
    }

    public CardInfoEntity getCardInfo() {
        return cardInfo;
    }

    public OnCardInfoListener getListener() {
        return listener;
    }
}
