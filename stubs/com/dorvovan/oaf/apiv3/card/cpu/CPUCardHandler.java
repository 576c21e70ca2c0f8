package com.dorvovan.oaf.apiv3.card.cpu;

/** Stand-in for the device SDK's CPU card API (the vendor's own type, not in the tree): what CardHandlerImpl implements. */
public interface CPUCardHandler {
    boolean active();

    int exchangeAPDUCmd(APDUEntity apduEntity);

    byte[] exchangeAPDUCmdForIdentityCard(byte[] apdu);

    void powerOff();

    boolean powerOn(byte[] reset);

    String readUid();

    boolean remove();

    byte[] exchangeAPDUCmd(byte[] apdu);
}
