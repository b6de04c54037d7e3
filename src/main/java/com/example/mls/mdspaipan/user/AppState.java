package com.example.mls.mdspaipan.user;

/**
 * Process-wide static fields. They are unsynchronized and return to these defaults whenever the
 * process starts.
 */
public class AppState {
    public static String account = "";
    public static String password = "";

    /**
     * Both sizes stay 0 until set, so integer division by them before that throws
     * ArithmeticException.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    public static boolean isNetworkOk = false;

    public static int versionCode = 0;
    public static boolean isDebug = false;

    public static String deviceId = "";
    public static String deviceModel = "";

    public static int pageCount = 0;
    public static int pageSize = 0;
    public static int tabIndex = 0;
    public static int selectedIndex = 0;

    public static int retryCount = 0;
    public static int timeoutSeconds = 0;
    public static int cacheVersion = 0;
    public static int lastErrorCode = 0;

    public static String lastMessage = "";
    public static String serverUrl = "";
    public static String imageUrl = "";

    public static boolean isLoggedIn = false;
    public static String sessionToken = "";

    public static boolean soundEnabled = true;
    public static boolean vibrateEnabled = true;
    public static boolean nightMode = false;
    public static boolean debugLog = false;

    public static String defaultGanZhi = "甲子";
    public static String defaultGanZhiA = "甲子";
    public static String defaultGanZhiB = "甲子";
    public static String defaultGanZhiC = "甲子";
    public static String defaultGan = "甲";

    public static int userLevel = 0;
    public static int userScore = 0;
    public static boolean isVip = false;
}
