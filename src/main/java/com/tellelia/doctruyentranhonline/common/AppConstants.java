package com.tellelia.doctruyentranhonline.common;

public class AppConstants {
    public static String packageName = "com.tellelia.doctruyentranhonline";
    public static Integer pageSize = 8;
    public static String searchQuery = "";
    public static String clearCacheKey = "KEY_CLEAR_CACHE";
    /**
     * Same folder as the config.txt path used in AppHelper.
     */
    public static String appDirectory = "/h2Comic/";
    public static boolean enableFeature = true;
    public static String genderKey = "KEY_GENDER";
    public static String currentGenre = "";
}
