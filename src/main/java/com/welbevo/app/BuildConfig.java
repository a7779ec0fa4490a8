package com.welbevo.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.fz.pbmobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prd";
  public static final int VERSION_CODE = 3400;
  public static final String VERSION_NAME = "3.4.0.0";
  // Fields from product flavor: prd
  public static final String SERVER_BASE_URL = "https://appfz.broker.example:8282/appfzportal/";
  public static final String SERVER_ZH_BASE_URL = "https://app.broker.example:14438";
}
