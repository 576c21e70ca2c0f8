package com.dorvovan.oaf.apiv3.emv;

/** Stand-in for the device SDK's EMV data sources (the vendor's own API type, not in the tree). */
public enum EmvDataSourceEnum {
    FROM_KERNEL,
    FROM_CARD
}
