package com.dorvovan.oaf.apiv3.device.reader;

/** Stand-in for the device SDK's card search callback (the vendor's own API type, not in the tree). */
public interface OnCardInfoListener {
    /** 0 with the found card, -3 when the search timed out (no card), -5999 on a track error. */
    void onCardInfo(int retCode, CardInfoEntity cardInfo);

    void onSwipeIncorrect();

    void onMultipleCards();
}
