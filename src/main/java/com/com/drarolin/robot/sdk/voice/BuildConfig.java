package com.com.drarolin.robot.sdk.voice;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.com.drarolin.robot.sdk.voice";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 500032;
    public static final String VERSION_NAME = "0.5.32";
}
