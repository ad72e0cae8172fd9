package com.talmeto;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.talmeto";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 325;
  public static final String VERSION_NAME = "3.25";
  public static final String FUNCTION_HOST = "https://functions.app.example/";
  public static final String HOST = "https://www.app.example/backend_v2/public/";
}
