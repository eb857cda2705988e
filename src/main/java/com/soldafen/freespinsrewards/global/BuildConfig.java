package com.soldafen.freespinsrewards.global;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.soldafen.freespinsrewards.global";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.0.3";
}
