/*
 * App-wide tuning values and SDK-level feature flags, computed once when the class loads; fields
 * are static but not final.
 */
package com.dradetia.mjf;

import android.os.Build;

public class AppConstants {

    public static int DEFAULT_LIMIT = 150;
    /**
     * Computed once from the initial DEFAULT_LIMIT (150 / 2 = 75); reassigning DEFAULT_LIMIT later
     * leaves this at 75.
     */
    public static int HALF_LIMIT = DEFAULT_LIMIT / 2;
    /**
     * 1000 ms × 60 × 15 = 900,000 ms, which is fifteen minutes.
     */
    public static long UPDATE_INTERVAL_MS = 1000 * 60 * 15;
    public static boolean SUPPORTS_API_5 = Build.VERSION.SDK_INT >= 5;
    public static boolean SUPPORTS_API_8 = Build.VERSION.SDK_INT >= 8;
    public static boolean SUPPORTS_API_9 = Build.VERSION.SDK_INT >= 9;
    public static boolean SUPPORTS_API_11 = Build.VERSION.SDK_INT >= 11;
    public static boolean SUPPORTS_API_12 = Build.VERSION.SDK_INT >= 12;
    public static boolean SUPPORTS_API_14 = Build.VERSION.SDK_INT >= 14;
    public static boolean SUPPORTS_API_16 = Build.VERSION.SDK_INT >= 16;
    public static String LOCATION_PROVIDER_DISABLED_ACTION = "com.dradetia.active_location_update_provider_disabled";
}
