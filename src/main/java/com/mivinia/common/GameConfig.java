package com.mivinia.common;

public final class GameConfig {
    // The design size the stages, rails and backgrounds use.
    public static int width = 720;
    public static int height = 1280;
    public static boolean adaptScreen = true;
    // 1 = portrait
    public static int orientation = 1;
    public static int platform;
    public static String imei = "";
    public static String moreGamesUrl = "";
    public static boolean testMode;
    public static String deviceDetails = "";
}
