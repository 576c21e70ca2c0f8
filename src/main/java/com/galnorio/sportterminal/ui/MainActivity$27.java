/*
 * Lookup tables that turn enum constants into the case numbers used by MainActivity's switch
 * statements. Each array is sized to its enum's value count and filled in a static initializer: a
 * listed constant gets a case number from 1 upward, and any other slot stays 0, meaning no case.
 * Each store is wrapped so that a NoSuchFieldError for a missing constant skips only that entry.
 */
package com.galnorio.sportterminal.ui;

import com.galnorio.common.data.Layout;
import com.galnorio.sportterminal.ActivityStoppedManager;
import com.galnorio.sportterminal.ui.pincomponent.FeatureSetup;

/**
 * Maps enum ordinals to the case indices used by MainActivity's switch statements.
 */
class MainActivity$27 {
    static final int[] s_featureSetupSwitchMap = new int[FeatureSetup.values().length];
    static final int[] s_menuTypeSwitchMap;
    static final int[] s_actionsToDoSwitchMap;

    static {
        try {
            s_featureSetupSwitchMap[FeatureSetup.DEPOSIT_SETUP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            s_featureSetupSwitchMap[FeatureSetup.WITHDRAW_SETUP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            s_featureSetupSwitchMap[FeatureSetup.VOUCHER_SETUP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // These entries are indexed by fixed positions rather than by named constants. EMenuType
        // must therefore have at least 34 values, and its order decides which constants reach
        // cases 1 to 5.
        s_menuTypeSwitchMap = new int[Layout.EMenuType.values().length];
        try {
            s_menuTypeSwitchMap[14] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            s_menuTypeSwitchMap[15] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            s_menuTypeSwitchMap[16] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            s_menuTypeSwitchMap[17] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            s_menuTypeSwitchMap[33] = 5;
        } catch (NoSuchFieldError e) {}
        // For example, LOGOUT_IS_REQUIRED maps to case 1 and POP_BACK_STACK_IS_REQUIRED maps to
        // case 3.
        s_actionsToDoSwitchMap = new int[ActivityStoppedManager.EActionsToDo.values().length];
        try {
            s_actionsToDoSwitchMap[ActivityStoppedManager.EActionsToDo.LOGOUT_IS_REQUIRED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            s_actionsToDoSwitchMap[ActivityStoppedManager.EActionsToDo.PRINTING_VIEW_NEEDS_TO_BE_ADDED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            s_actionsToDoSwitchMap[ActivityStoppedManager.EActionsToDo.POP_BACK_STACK_IS_REQUIRED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
