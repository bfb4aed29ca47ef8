/* Stand-in for Urban Airship's UAirship under its obfuscated name: a() is the shared instance and
 * h() the application context, null until the app takes off. Nothing is sent anywhere. */
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public class l {
    private static final l SHARED = new l();
    Context context;

    public static l a() {
        return SHARED;
    }

    /** Starts the library for the app; the keys are not checked, since nothing is sent. */
    public static void takeOff(Application application, String key, String secret) {
        SHARED.context = application.getApplicationContext();
    }

    public Context h() {
        return context;
    }
}
