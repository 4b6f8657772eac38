package ca.zenvazo.optinlibrary;

import java.util.Date;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ca.zenvazo.optinlibrary";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "1.0.5";
  public static final boolean ENABLE_LOGS = false;
  public static final boolean ENABLE_STUB_MODE = false;
  public static final Date BUILD_TIME = new Date(1495221113935L);
}
