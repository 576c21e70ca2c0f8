/*
 * Stores, matches and clears the PIN and checks the POS code for the PIN dialog.
 */
package com.galnorio.sportterminal.ui.pincomponent;

public interface PinManager {
    void saveOrUpdatePin(final String updatedPin);
    PinManagerImpl.PinSetup doPinMatch(final String pin);
    PinManagerImpl.PinSetup doPosCodeMatch(String posCode);
    boolean noPinSetup();
    void clearPinData();
}
