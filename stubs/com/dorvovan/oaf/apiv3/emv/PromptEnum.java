package com.dorvovan.oaf.apiv3.emv;

/** Stand-in for the device SDK's EMV prompts (the vendor's own API type, not in the tree). */
public enum PromptEnum {
    APP_SELECTION_IS_NOT_ACCEPTED,
    OFFLINE_PIN_INCORRECT,
    OFFLINE_PIN_CORRECT,
    OFFLINE_PIN_INCORRECT_TRY_AGAIN
}
