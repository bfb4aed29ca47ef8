/* Stand-in for Google Analytics' Tracker: keeps its fields and queues each hit locally. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        set("&tid", trackingId);
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void setAnonymizeIp(boolean anonymize) {
        set("&aip", anonymize ? "1" : "0");
    }

    /**
     * Only stores a field here; in Google Analytics this makes the tracker send a screen view as
     * each activity starts.
     */
    public void enableAutoActivityTracking(boolean enabled) {
        set("&auto", String.valueOf(enabled));
    }

    public void setSampleRate(double rate) {
        set("&sf", String.valueOf(rate));
    }

    public void setSessionTimeout(long seconds) {
        set("&st", String.valueOf(seconds));
    }

    public void setAppName(String name) {
        set("&an", name);
    }

    public void setScreenName(String name) {
        set("&cd", name);
    }

    public void setAppVersion(String version) {
        set("&av", version);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<String, String>(fields);
        all.putAll(hit);
        synchronized (analytics) {
            analytics.localHits.add(all);
        }
    }
}
