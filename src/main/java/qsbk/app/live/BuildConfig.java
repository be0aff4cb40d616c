package qsbk.app.live;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "qsbk.app.live";
  @Deprecated
  public static final String APPLICATION_ID = "qsbk.app.live";
  public static final String BUILD_TYPE = "unsigned";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
