package com.tordabex;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.tordabex";

  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "4.8.9";

  public static final int VERSION_CODE = 327;
}
