package com.dorvovan.oaf.apiv3.device.scanner;

import android.content.Context;

/**
 * Stand-in for the device SDK's second scanner (a device; the vendor's class is not in the tree):
 * the engine builds it from the context.
 */
class Scanner2Impl implements Scanner2 {
    Scanner2Impl(Context context) {
    }
}
