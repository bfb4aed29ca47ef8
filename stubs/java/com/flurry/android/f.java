/* Stand-in for Flurry's obfuscated agent class: c(String) sets the user id for later events,
 * a(String) logs an event. */
package com.flurry.android;

public class f {
    static String userId;

    public static void a(String event) {
        FlurryAgent.log("event " + event);
    }

    public static void c(String id) {
        userId = id;
        FlurryAgent.log("user " + id);
    }
}
