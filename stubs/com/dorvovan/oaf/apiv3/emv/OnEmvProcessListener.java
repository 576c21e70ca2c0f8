package com.dorvovan.oaf.apiv3.emv;

/**
 * Stand-in for the device SDK's EMV process callback (the vendor's own type, not in the tree).
 * Only the EmvHandler interface names it; the files that call it stay out of the build, so none
 * of its methods is here.
 */
public interface OnEmvProcessListener {
}
