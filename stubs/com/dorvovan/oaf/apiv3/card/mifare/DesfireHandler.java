package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * Stand-in for the device SDK's DESFire card handler API (the vendor's own type, not in the
 * tree). The engine builds DesfireHandlerImpl, which has no methods: nothing calls one.
 */
public interface DesfireHandler {
}
