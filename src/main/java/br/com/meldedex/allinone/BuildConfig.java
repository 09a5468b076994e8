package br.com.meldedex.allinone;

/** Written by hand: the Maven build has no Android Gradle plugin to generate it. */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "br.com.meldedex.allinone";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "socializing";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
