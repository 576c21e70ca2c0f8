package com.dorvovan.oaf.apiv3.device.reader;

/**
 * Stand-in for the device SDK's card search callback (the vendor's own type, not in the tree).
 * Only the CardReader interface names it; the files that call it stay out of the build, so none
 * of its methods is here.
 */
public interface OnCardInfoListener {
}
