package com.dorvovan.oaf.apiv3.card.mifare;

/** Stand-in for the device SDK's Mifare Classic key types (the vendor's own API type, not in the tree). */
public enum M1KeyTypeEnum {
    KEYTYPE_A,
    KEYTYPE_B
}
