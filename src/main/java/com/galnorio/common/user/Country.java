package com.galnorio.common.user;

/**
 * Gson model of the account's country. Nothing reads its fields, so it keeps none.
 */
public class Country {
}
