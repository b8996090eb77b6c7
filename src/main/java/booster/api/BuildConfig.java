package booster.api;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "booster.api";

  public static final boolean DEBUG = false;

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "";

  public static final String VERSION_NAME = "1.0.4";

  public static final String BOOSTER_PACKAGE_NAME = "com.melviza.booster";

  public static final String BOOSTER_SCHEME = "gearup-mobile://";

  public static final String OFFICIAL_SITE = "https://www.site.example";

  public static final String BOOSTER_LAUNCH_HASH = "";
}
