package il.net.sysazo.sharedvod;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.hotnext";
  public static final String URL = "com.hotnext";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nextDevelopment";
  public static final int VERSION_CODE = 230029833;
  public static final String VERSION_NAME = "2.98.32";
  // Fields from product flavor: next
  public static final String FLAVOR_app = "next";
  // Fields from product flavor: development
  public static final String FLAVOR_environment = "development";
}
