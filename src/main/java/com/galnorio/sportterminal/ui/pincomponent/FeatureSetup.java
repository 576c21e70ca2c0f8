/*
 * Three constants naming the deposit, withdraw and voucher setup cases.
 */
package com.galnorio.sportterminal.ui.pincomponent;

public enum FeatureSetup {
    DEPOSIT_SETUP,
    WITHDRAW_SETUP,
    VOUCHER_SETUP;
}
