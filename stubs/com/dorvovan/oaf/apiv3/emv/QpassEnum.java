package com.dorvovan.oaf.apiv3.emv;

/** Stand-in for the device SDK's quick-pass schemes (the vendor's own API type, not in the tree). */
public enum QpassEnum {
    QPBOC,
    PAYWAVE,
    PAYPASS,
    AMEX,
    DISCOVER,
    JCB
}
