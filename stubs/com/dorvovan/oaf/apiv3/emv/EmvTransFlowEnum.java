package com.dorvovan.oaf.apiv3.emv;

/** Stand-in for the device SDK's EMV transaction flows (the vendor's own API type, not in the tree). */
public enum EmvTransFlowEnum {
    FULL,
    SIMPLE,
    QPASS
}
