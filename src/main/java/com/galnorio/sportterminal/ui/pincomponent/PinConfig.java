/*
 * Four constants naming the PIN setup, check and change modes.
 */
package com.galnorio.sportterminal.ui.pincomponent;

public enum PinConfig {

    PIN_SETUP,
    PIN_CHECK,
    PIN_CHANGE,
    POS_CODE_CHECK
}
