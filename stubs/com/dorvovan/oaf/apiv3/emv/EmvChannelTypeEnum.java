package com.dorvovan.oaf.apiv3.emv;

/**
 * Stand-in for the device SDK's EMV card channels (the vendor's own type, not in the tree). The compiled
 * files only name the type, so no value is listed.
 */
public enum EmvChannelTypeEnum {
}
