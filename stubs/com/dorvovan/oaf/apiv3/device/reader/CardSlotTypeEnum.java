package com.dorvovan.oaf.apiv3.device.reader;

/** Stand-in for the device SDK's card slots (the vendor's own API type, not in the tree). */
public enum CardSlotTypeEnum {
    RF,
    ICC1,
    ICC2,
    ICC3,
    PSAM1,
    PSAM2,
    PSAM3,
    SWIPE
}
