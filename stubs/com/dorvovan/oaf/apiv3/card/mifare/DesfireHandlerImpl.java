package com.dorvovan.oaf.apiv3.card.mifare;

import android.content.Context;

/**
 * Stand-in for the device SDK's DESFire card driver (a device; the vendor's class is not in the
 * tree). The engine builds it directly from the context; it drives no card.
 */
public class DesfireHandlerImpl implements DesfireHandler {
    public DesfireHandlerImpl(Context context) {
    }
}
