package com.galnorio.sportterminal;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.impaladigital.sportterminal";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qa";
  public static final int VERSION_CODE = 153300;
  public static final String VERSION_NAME = "15.3.3-17";
}
