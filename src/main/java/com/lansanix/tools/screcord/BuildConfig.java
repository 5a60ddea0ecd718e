package com.lansanix.tools.screcord;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.lansanix.tools.xfxscrecord";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 104;
  public static final String VERSION_NAME = "1.0.1";
}
