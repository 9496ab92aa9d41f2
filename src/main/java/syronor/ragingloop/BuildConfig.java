package syronor.ragingloop;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "syronor.ragingloop";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gplay_free";
  public static final int VERSION_CODE = 114;
  public static final String VERSION_NAME = "1.1.4";
}
