package com.obvovo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.yoyo.hb";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "shafa";
  public static final int VERSION_CODE = 108;
  public static final String VERSION_NAME = "1.0.8";
  public static final String BUILD_ID = "YOUR_APP_ID";
  public static final boolean ENABLE_FLAG = false;
  public static final String PAY_IMPL_PATH = "/third_party_pay/shafa_pay_impl";
  public static final String APP_KEY = "YOUR_APP_KEY";
}
