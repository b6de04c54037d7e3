/*
 * Holds app-wide values as public static fields that any class reads and writes directly; the
 * fields are not volatile and nothing here saves them, so each process start begins from these
 * defaults. LoginHelper uses isVip as its signed-in marker: it sets it in saveAllCredentials and
 * restoreSession, and clears it in logout, in handleErrorCode and when checkLogin fails.
 */
package com.example.mls.mdspaipan.user;

public class AppState {
    public static String name = "";
    public static String password = "";

    /**
     * screenWidth stays 0 until set, so integer division by it before that throws
     * ArithmeticException.
     */
    public static int screenWidth = 0;
    public static int sex = 0;

    public static boolean isNetworkOk = false;

    public static int versionCode = 0;
    public static boolean isDebug = false;

    public static String noteTitle = "";
    public static String noteText = "";

    public static int solarYear = 0;
    public static int solarMonth = 0;
    public static int solarDay = 0;
    public static int hour = 0;

    public static int minute = 0;
    public static int lunarYear = 0;
    public static int lunarMonth = 0;
    public static int lunarDay = 0;

    public static String lastMessage = "";
    public static String serverUrl = "";
    public static String imageUrl = "";

    public static boolean leap = false;
    public static String sessionToken = "";

    public static boolean solar = true;
    public static boolean vibrateEnabled = true;
    public static boolean nightMode = false;
    public static boolean hourUnknown = false;

    public static String defaultGanZhi = "甲子";
    public static String defaultGanZhiA = "甲子";
    public static String defaultGanZhiB = "甲子";
    public static String defaultGanZhiC = "甲子";
    public static String defaultGan = "甲";

    public static int collectionPosition = 0;
    public static int userScore = 0;
    public static boolean isVip = false;
}
