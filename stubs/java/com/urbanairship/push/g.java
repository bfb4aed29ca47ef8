/* Stand-in for Urban Airship's PushPreferences under its obfuscated name: e() is the push id,
 * null while no registration has happened. */
package com.urbanairship.push;

public class g {
    String pushId;

    public String e() {
        return pushId;
    }
}
