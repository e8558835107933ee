package com.privivex.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.privivex.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yapsody";
  public static final int VERSION_CODE = 64;
  public static final String VERSION_NAME = "2.6.34";
}
