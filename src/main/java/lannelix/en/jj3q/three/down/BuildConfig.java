package lannelix.en.jj3q.three.down;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "lannelix.en.jj3q.three.down";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.1.0";
  public static final int VERSION_CODE = 17;
}
