package com.dorvovan.oaf.apiv3.device.pinpad;

/** Stand-in for the device SDK's key decryption algorithms (the vendor's own API type, not in the tree). */
public enum DecryptKeyAlgorithmEnum {
    DES,
    SM4
}
