package com.welremex.tessa.demo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welremex.tessa.taxi_tele_bdx";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "netcab_tele";
  public static final int VERSION_CODE = 208;
  public static final String VERSION_NAME = "2.8.6";
  public static final boolean IS_IN_DEBUG = false;
  public static final boolean IS_IN_PRODUCTION = true;
  public static final String SERVER_HOST_NAME = "https://taxi-dispatch.example";
  public static final String ID_COMPANY = "19";
  public static final int APP_LEVEL = 2;
}
