package com.ixvitia.conductor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixvitia.conductor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 27;
  public static final String VERSION_NAME = "1.2.6";
  public static final String BASE_URL = "https://api.tracker.example//api/";

    public static final String CONTACT_MAIL = "support@tracker.example";
    public static final String CONTACT_NUMBER = "+00 000 0000000";

    public static final String DB_NAME = "conductor.db";

    public static final int DB_VERSION = 22;
}
