package com.dorvovan.oaf.apiv3.emv;

/**
 * Stand-in for the device SDK's qPBOC error codes (the vendor's own type, not in the tree):
 * EmvHandlerImpl takes the value whose ordinal is the kernel's code. Only code 0, no error, is
 * known from the tree.
 */
public enum QpbocErrCodeEnum {
    NO_ERROR
}
