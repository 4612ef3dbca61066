/*
 * Holds compile-time constants for the plugin's release build: the debug flag, application id,
 * build type and version.
 */
package com.belvaza.mycardplugin;

/**
 * 编译相关信息
 */
public final class BuildInfo {

    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "com.belvaza.mycardplugin";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 6;
    public static final String VERSION_NAME = "1.3.1";
}
