package com.norvorix.ecg;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norvorix.ecgwear";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "itg";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.0.7";
  public static final String API_BASE_URL = "https://api.ecg-service.example/";
}
