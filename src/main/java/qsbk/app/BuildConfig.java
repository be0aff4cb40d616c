package qsbk.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "qsbk.app";
  public static final String BUILD_TYPE = "unsigned";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 291;
  public static final String VERSION_NAME = "11.10.5";
  public static final String ncg_app_id = "YOUR_NCG_APP_ID";
  public static final String ncg_secret = "YOUR_NCG_SECRET";
  public static final String ncg_web_id = "YOUR_NCG_WEB_ID";
  public static final boolean debugToolsEnable = false;
}
