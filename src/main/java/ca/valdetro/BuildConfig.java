package ca.valdetro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ca.superecrango";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "se_go";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "@string/app_version";
  public static final boolean IS_PROD = true;
  public static final boolean IS_RELEASE = true;
  public static final String OPTIN_AUTH_TOKEN = "YOUR_OPTIN_AUTH_TOKEN";
}
