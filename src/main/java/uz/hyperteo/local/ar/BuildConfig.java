package uz.hyperteo.local.ar;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uz.hyperteo.local.ar";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "5.1.8";
  public static final int VERSION_CODE = 518;
}
