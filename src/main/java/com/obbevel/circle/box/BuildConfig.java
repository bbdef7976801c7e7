package com.obbevel.circle.box;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.obbevel.circle.box";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.14";
  public static final int VERSION_CODE = 1011;
}
