/*
 * Lazily created singleton wrapping a Google Analytics Tracker. start builds and configures the
 * tracker from an Activity, sends an initial app view hit and chains an ExceptionReporter in front
 * of the existing default uncaught-exception handler. getTracker and dispatchLocalHits rely on the
 * context that start stores, so start must run first; getTracker throws until it has.
 */
package com.google.analytics.reporting;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dradetia.mjf.R;
import com.dradetia.mjf.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {

    private static final String TAG       = Logger.tagFor(AnalyticsTracker.class);
    private static AnalyticsTracker instance;

    private Tracker             tracker     = null;
    private Context             appContext;

    private Thread.UncaughtExceptionHandler exceptionReporter;
    private final Map<String, String> screenNameCache = new HashMap<String, String>();

    private AnalyticsTracker() {
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    private void initTracker(Activity activity, String trackingId) {
        // Configures anonymized IPs, automatic activity tracking, 100 percent sampling and a 30
        // second session timeout, then tags hits with the app name, screen and version.
        tracker = GoogleAnalytics.getInstance(activity).newTracker(trackingId);
        tracker.setAnonymizeIp(true);
        tracker.enableAutoActivityTracking(true);
        tracker.setSampleRate(100);
        tracker.setSessionTimeout(30);
        tracker.setAppName(activity.getString(R.string.app_name));
        tracker.setScreenName(getScreenName(activity));
        // The version stays an empty string if the package lookup fails, so tracker setup still
        // completes.
        String appVer = "";
        try {
            appVer = activity.getPackageManager()
                    .getPackageInfo(
                            activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "Error setting app version.");
        }
        tracker.setAppVersion(appVer);
        tracker.send(
                new HitBuilders.AppViewBuilder()
                        .build()
        );
    }

    /**
     * Gets the tracker.
     */
    public static Tracker getTracker() {
        // appContext is set only by start, so a null value means start has not run with a non-null
        // activity.
        if (getInstance().appContext == null) {
            throw new IllegalStateException(
                    "You must call SeedTracker.getInstance().setContext(context) " +
                            "or startActivity(activity) before calling getTracker()");
        }
        return getInstance().tracker;
    }

    /**
     * Starts tracking analytics.
     */
    public void start(Activity activity, String trackingId, long instanceId) {
        // A null activity only logs an error and leaves the tracker and context unset.
        if (activity == null) {
            Log.e(TAG, "Context can't be null");
        } else {
            appContext = activity.getApplicationContext();
            // Init the tracker
            initTracker(activity, trackingId);
            // Install exception reporter
            installExceptionReporter();
            // Set the instance ID
            if (instanceId >= 0) {
                tracker.set("INSTANCE_ID", String.valueOf(instanceId));
            }
        }
    }

    private void installExceptionReporter() {
        // Wraps the current default handler so that an uncaught exception is reported to Analytics
        // and then handed on; each call to start wraps whatever handler is current at that point.
        exceptionReporter =
                new ExceptionReporter(
                        tracker,
                        Thread.getDefaultUncaughtExceptionHandler(),
                        appContext
                );
        ((ExceptionReporter) exceptionReporter).setExceptionParser(new AnalyticsExceptionParser());
        Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
    }

    /**
     * Sends pending hits.
     */
    public void sendPendingHits(Activity activity, String trackingId) {
        // Both parameters are ignored; this only flushes queued hits.
        dispatchLocalHits();
    }

    /**
     * Dispatch any queued hits.
     */
    public void dispatchLocalHits() {
        GoogleAnalytics.getInstance(appContext.getApplicationContext()).dispatchLocalHits();
    }

    private String getScreenName(Activity activity) {
        // The cache maps each class name to itself, so the result is always the activity's
        // canonical name, which is null for anonymous or local classes.
        String screenName = activity.getClass().getCanonicalName();
        if (screenNameCache.containsKey(screenName)) {
            return screenNameCache.get(screenName);
        } else {
            screenNameCache.put(screenName, screenName);
            return screenName;
        }
    }
}
