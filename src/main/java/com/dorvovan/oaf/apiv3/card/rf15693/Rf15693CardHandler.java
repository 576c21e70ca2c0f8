/*
 * Declares card operations with no behavior of their own: open returns success as a boolean,
 * presence is checked separately, tag and lock commands return int codes, and the info and block
 * reads return byte arrays, addressed by byte offsets, counts and flags.
 */
package com.dorvovan.oaf.apiv3.card.rf15693;

/**
 * 非接科功能
 *
 */

public interface Rf15693CardHandler {

    void close();
    boolean open();
    boolean isCardExist();

    int selectTag();
    int resetReady();
    int writeAfi(byte afi);
    int lockAfi();
    int lockDsfid();
    int writeDsfid(byte dsfid);
    int keepCalm();


    Rf15693CardEntity getCardInfo();
    byte[] getCardSecInfo(byte startAmount, byte amount);

    byte[] readSingleBlock(byte offset, byte blockAmount);
    int writeSingleBlock(byte offset, byte blockAmount, byte[] data);
    int lockBlock(byte offset);
    byte[] readMultiBlock(byte blockNo, byte flags, byte amountToRead);
    int writeMultiBlock(byte blockNo, byte flags, byte amountToRead, byte[] data);

}
