/*
 * Static app-wide settings: package name, scroll speed, preference keys and the storage folder
 * name.
 */
package com.tellelia.doctruyentranhonline.common;

public class AppConstants {
    public static String packageName = "com.tellelia.doctruyentranhonline";
    public static Integer scrollSpeed = 8;
    public static String musicComicUrl = "";
    public static String clearCacheKey = "KEY_CLEAR_CACHE";
    /**
     * The same folder AppHelper uses for its config file path.
     */
    public static String appDirectory = "/h2Comic/";
    public static boolean startedOnline = true;
    public static String genderKey = "KEY_GENDER";
    public static String linkGirl = "";
}
