/* Stand-in for Urban Airship's PushManager under its obfuscated name: b() is the shared manager,
 * h() its preferences. No device is ever registered for push here. */
package com.urbanairship.push;

public class d {
    private static final d SHARED = new d();
    private final g preferences = new g();

    public static d b() {
        return SHARED;
    }

    public g h() {
        return preferences;
    }
}
