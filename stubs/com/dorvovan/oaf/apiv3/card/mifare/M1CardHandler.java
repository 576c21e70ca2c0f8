package com.dorvovan.oaf.apiv3.card.mifare;

/** Stand-in for the device SDK's Mifare Classic API (the vendor's own type, not in the tree): what M1CardHandlerImpl implements. */
public interface M1CardHandler {
    int authority(AuthEntity entity);

    int operateBlock(BlockEntity entity);

    int readBlock(BlockEntity entity);

    int readBlockValue(BlockEntity entity);

    String readUid();

    int writeBlock(BlockEntity entity);

    int writeBlockValue(BlockEntity entity);
}
