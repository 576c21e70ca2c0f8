package com.dorvovan.oaf.apiv3.device.reader;

/** Stand-in for the device SDK's contactless card types (the vendor's own API type, not in the tree). */
public enum RfCardTypeEnum {
    ULTRALIGHT,
    S50,
    S70,
    TYPE_A_CPU,
    S50_PRO,
    S70_PRO,
    MEMORY_OTHER,
    TYPE_B_CPU,
    FELICA
}
