package by.telvolin.tv_stb;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "by.telvolin.tv_stb";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "armv7";
    public static final int VERSION_CODE = 13602;
    public static final String VERSION_NAME = "1.36.2";
}
