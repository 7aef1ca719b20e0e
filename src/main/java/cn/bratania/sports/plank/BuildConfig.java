package cn.bratania.sports.plank;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.bratania.sports.plank";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.3.11";
  public static final int VERSION_CODE = 30311;
}
