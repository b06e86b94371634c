package ir.tapsell.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "ir.tapsell.sdk";
  public static final String BUILD_TYPE = "debug";
}
