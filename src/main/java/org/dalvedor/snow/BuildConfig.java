package org.dalvedor.snow;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.dalvedor.snow";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 229700;
  public static final String VERSION_NAME = "1.0.0";
}
