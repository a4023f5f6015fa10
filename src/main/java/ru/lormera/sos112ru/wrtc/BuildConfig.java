package ru.lormera.sos112ru.wrtc;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "ru.lormera.sos112ru.wrtc";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 58;
  public static final String VERSION_NAME = "1.58";
}
