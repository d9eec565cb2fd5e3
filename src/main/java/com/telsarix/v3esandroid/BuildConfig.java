package com.telsarix.v3esandroid;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.telsarix.v3esandroid";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "V3EndpointSecurity";

  public static final int VERSION_CODE = 233;

  public static final String VERSION_NAME = "1.4.0.4";
}
