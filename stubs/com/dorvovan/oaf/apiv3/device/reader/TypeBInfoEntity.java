package com.dorvovan.oaf.apiv3.device.reader;

/**
 * Stand-in for the device SDK's type B card information (the vendor's own type, not in the
 * tree). Only the CardReader interface names it; the reader that fills it stays out of the build.
 */
public class TypeBInfoEntity {
}
