/* Stand-in for the Flurry analytics agent: sessions and events go to the log, nowhere else. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled = true;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void onStartSession(Context context, String apiKey) {
        log("session start");
    }

    public static void onEndSession(Context context) {
        log("session end");
    }

    public static void logEvent(String name, Map<String, String> params) {
        logEvent(name, params, false);
    }

    /**
     * The timed flag is ignored here; Flurry times such an event until endTimedEvent.
     */
    public static void logEvent(String name, Map<String, String> params, boolean timed) {
        log("event " + name + " " + params);
    }

    public static void endTimedEvent(String name) {
        log("end event " + name);
    }

    static void log(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }
}
