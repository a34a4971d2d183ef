package com.didi.security.wireless.adapter;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

    public static final boolean DEBUG = false;

    @Deprecated
    public static final String APPLICATION_ID = "com.didi.security.wireless.adapter";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "chinaOnenet";

    public static final int VERSION_CODE = 1;

    public static final String VERSION_NAME = "2.12.7";

    // Fields from product flavor: chinaOnenet
    public static final String FLAVOR_region = "china";

    public static final String FLAVOR_net = "onenet";

    // Fields from release build type

    public static final boolean IS_DEBUG = false;

    // NOTE: Consuming module's packageName
    public static final String LIBRARY_PACKAGE_NAME = "com.didi.security.wireless.adapter";

}
