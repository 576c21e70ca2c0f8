package com.galnorio.common;

/**
 * The arrays are public and mutable; their values are matched against device models, bet types and
 * keys, and their order counts.
 */
public final class Consts {
    // Build.MODEL values of the Dorvovan terminals (printer through the Dorvovan device engine).
    public static final String[] DORVOVAN_MODELS = {"N3", "G870"};

    // Bet types of the 1, X and 2 outcomes of the main (full time) bet.
    public static final String[] ODD_TYPES_1X2 = {"1", "X", "2"};

    // Keypad shortcuts of the three main outcomes, in column order.
    public static final String[] MAIN_ODD_SHORTCUTS = {"1", "0", "2"};

    // Characters that can't stand in a resource name; they are replaced with "_" before a lookup.
    public static final String[] INVALID_RESOURCE_CHARS = {" ", "-", "+", ".", "/", ","};
}
