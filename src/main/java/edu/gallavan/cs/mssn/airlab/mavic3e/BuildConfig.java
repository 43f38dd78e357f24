package edu.gallavan.cs.mssn.airlab.mavic3e;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "edu.gallavan.cs.mssn.airlab.mavic3e";
    public static final String BUILD_TYPE = "debug";
    public static final String VERSION_NAME = "0.3.0";
    public static final int VERSION_CODE = 3;
    public static final boolean HAS_DJI_APP_KEY = true;
}
