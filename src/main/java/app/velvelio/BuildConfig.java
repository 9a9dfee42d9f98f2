package app.velvelio;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "app.velvelio";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 633;
  public static final String VERSION_NAME = "6.3.3-NW";
}
