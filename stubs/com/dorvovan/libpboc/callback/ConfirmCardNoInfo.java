package com.dorvovan.libpboc.callback;

/** Stand-in for the EMV kernel's card number to confirm (the vendor's own class, not in the tree). */
public class ConfirmCardNoInfo {
    private String cardNo;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
