package com.rendatia.januslock;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.rendatia.januslock";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.42";
  public static final int VERSION_CODE = 123;
}
