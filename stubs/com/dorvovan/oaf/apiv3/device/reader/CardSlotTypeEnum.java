package com.dorvovan.oaf.apiv3.device.reader;

/**
 * Stand-in for the device SDK's card slots (the vendor's own type, not in the tree). The compiled
 * files only name the type, so no value is listed.
 */
public enum CardSlotTypeEnum {
}
