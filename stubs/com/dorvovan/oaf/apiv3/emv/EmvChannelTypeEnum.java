package com.dorvovan.oaf.apiv3.emv;

/** Stand-in for the device SDK's EMV card channels (the ordinal goes to the kernel) (the vendor's own API type, not in the tree). */
public enum EmvChannelTypeEnum {
    FROM_ICC,
    FROM_PICC
}
