package usa.radio.fpcradio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "usa.radio.fpcradio";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "7.1.38";
  public static final int VERSION_CODE = 8;
}
