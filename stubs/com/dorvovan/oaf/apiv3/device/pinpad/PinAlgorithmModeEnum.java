package com.dorvovan.oaf.apiv3.device.pinpad;

/** Stand-in for the device SDK's PIN block algorithms (the vendor's own API type, not in the tree). */
public enum PinAlgorithmModeEnum {
    ISO9564FMT0,
    ISO9564FMT1,
    ISO9564FMT3,
    SM4
}
