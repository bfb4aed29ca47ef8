/* Stand-in for Flurry's obfuscated agent class: c(String) sets the user id for later events. */
package com.flurry.android;

public class f {
    static String userId;

    public static void c(String id) {
        userId = id;
        FlurryAgent.log("user " + id);
    }
}
