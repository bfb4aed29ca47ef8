/* Stand-in for Urban Airship's UAirship under its obfuscated name: a() is the shared instance and
 * h() the application context, null until the app takes off. Nothing is sent anywhere. */
package com.urbanairship;

import android.content.Context;

public class l {
    private static final l SHARED = new l();
    Context context;

    public static l a() {
        return SHARED;
    }

    public Context h() {
        return context;
    }
}
