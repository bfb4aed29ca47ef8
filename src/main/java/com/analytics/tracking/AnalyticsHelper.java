package com.analytics.tracking;

import android.app.Activity;

import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.google.analytics.reporting.AnalyticsTracker;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Activity lifecycle hooks for analytics. The first created activity starts the app's
 * AnalyticsTracker with the skin's GoogleAnalyticsAPIKey; each resumed activity records a screen
 * view, and a stopped one hands the queued hits on.
 */
public class AnalyticsHelper {

	private static boolean started;

	public static void trackCreate(Activity activity) {
		if (!started) {
			LowerCasePreferences settings = LowerCasePreferences.forSkin(activity);
			AnalyticsTracker.getInstance().start(activity, settings.getString("GoogleAnalyticsAPIKey", ""),
					Instance.getSelectedInstanceId(settings));
			started = true;
		}
	}

	public static void trackResume(Activity activity) {
		trackCreate(activity);
		AnalyticsTracker.getTracker().setScreenName(activity.getClass().getName());
		AnalyticsTracker.getTracker().send(new HitBuilders.AppViewBuilder().build());
	}

	public static void trackPause(Activity activity) {
	}

	public static void trackStop(Activity activity) {
		if (started) {
			AnalyticsTracker.getInstance().dispatchLocalHits();
		}
	}

	public static void trackDestroy(Activity activity) {
	}
}
