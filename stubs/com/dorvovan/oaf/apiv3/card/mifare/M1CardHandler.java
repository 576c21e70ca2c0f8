package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * Stand-in for the device SDK's Mifare Classic card handler API (the vendor's own type, not in the tree). The engine
 * only names it: its implementation is built by a class name that exists nowhere, so none of its
 * methods is called or implemented here.
 */
public interface M1CardHandler {
}
