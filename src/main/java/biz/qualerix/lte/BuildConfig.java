package biz.qualerix.lte;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "biz.qualerix.lte";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 64503;
  public static final String VERSION_NAME = "6.4.5.0";
}
