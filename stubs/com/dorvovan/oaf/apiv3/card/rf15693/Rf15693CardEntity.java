package com.dorvovan.oaf.apiv3.card.rf15693;

/**
 * Stand-in for the device SDK's ISO 15693 card information (the vendor's own type, not in the
 * tree): what Rf15693CardImpl reads from a card's system information.
 */
public class Rf15693CardEntity {
    private byte infoFlag;
    private byte[] cardUid;
    private byte dsfid;
    private byte afi;
    private int totalBlockNum;
    private int singleBlockSize;
    private byte icReference;

    public void setInfoFlag(byte infoFlag) {
        this.infoFlag = infoFlag;
    }

    public void setCardUid(byte[] cardUid) {
        this.cardUid = cardUid;
    }

    public void setDsfid(byte dsfid) {
        this.dsfid = dsfid;
    }

    public void setAfi(byte afi) {
        this.afi = afi;
    }

    public void setTotalBlockNum(int totalBlockNum) {
        this.totalBlockNum = totalBlockNum;
    }

    public void setSingleBlockSize(int singleBlockSize) {
        this.singleBlockSize = singleBlockSize;
    }

    public void setIcReference(byte icReference) {
        this.icReference = icReference;
    }
}
