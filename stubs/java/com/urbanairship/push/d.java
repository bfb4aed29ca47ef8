/* Stand-in for Urban Airship's PushManager under its obfuscated name: b() is the shared manager,
 * h() its preferences. No device is ever registered for push here. */
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;

public class d {
    private static final d SHARED = new d();
    private final g preferences = new g();
    private Set<String> tags = new HashSet<String>();

    public static d b() {
        return SHARED;
    }

    /** The tags this device's push registration carries. */
    public void setTags(Set<String> tags) {
        this.tags = new HashSet<String>(tags);
    }

    public g h() {
        return preferences;
    }
}
