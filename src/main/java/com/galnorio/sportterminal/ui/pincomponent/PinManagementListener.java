/*
 * Callbacks the PIN dialog uses to report each outcome back to its host fragment or activity.
 */
package com.galnorio.sportterminal.ui.pincomponent;

public interface PinManagementListener {
    void doWhenPinIsSetup();
    void doWhenPinChecked(FeatureSetup setup);
    void doWhenPinChangedSuccessfully();
    void doWhenPinForgot();
    void doWhenPosCodeChecked();
    void doWhenPinFileNotExists();
}
