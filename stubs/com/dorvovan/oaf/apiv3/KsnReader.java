package com.dorvovan.oaf.apiv3;

/**
 * Stand-in for the reader of the key serial number held in the terminal's key store (part of the
 * device, not in the tree). There is no key store here, so the number is empty.
 */
final class KsnReader {
    private KsnReader() {
    }

    static String readKsn() {
        return "";
    }
}
