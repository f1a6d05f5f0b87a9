package com.bellevik.taxidriver;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.kgkc.taxidriver";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kgkc";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  // Field from the product flavor: kgkc
  public static final String BAIDU_SPEECH = "YOUR_APP_ID,YOUR_API_KEY,YOUR_SECRET_KEY";
  // Field from the product flavor: kgkc
  public static final String ENVIRONMENT = "kgkc";
}
