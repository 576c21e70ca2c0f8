/*
 * Declares an empty abstract base type with no members.
 */
package com.dorvovan.oaf.apiv3.device.barcode;

public abstract class DecodeBase {
}
