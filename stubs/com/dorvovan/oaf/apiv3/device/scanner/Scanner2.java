package com.dorvovan.oaf.apiv3.device.scanner;

/**
 * Stand-in for the device SDK's second scanner API (the vendor's own type, not in the tree). No
 * file in the tree implements or calls a method of it, so it names none.
 */
public interface Scanner2 {
}
