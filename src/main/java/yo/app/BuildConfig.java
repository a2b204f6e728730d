package yo.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "yo.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "unlimitedBeta";
  public static final int VERSION_CODE = 356;
  public static final String VERSION_NAME = "1.32.4";
  public static final String FLAVOR_edition = "unlimited";
  public static final String FLAVOR_store = "beta";
  public static final String AUTHORITY = "yo.app.deskclock.provider";
}
