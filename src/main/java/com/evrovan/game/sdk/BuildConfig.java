package com.evrovan.game.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.evrovan.game.sdk";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  // Field from default config.
  public static final String SDK_VERSION = "2.8.7";
  // Field from default config.
  public static final int SDK_VERSION_CODE = 17;
  // Field from default config.
  public static final boolean NEED_PRINT_FLAG = false;
  // Field from default config.
  public static final boolean USE_TEST_ENV = false;
}
