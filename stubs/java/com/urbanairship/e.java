/* Stand-in for Urban Airship's Logger under its obfuscated name: e(String) logs an error. */
package com.urbanairship;

import android.util.Log;

public class e {
    public static void e(String message) {
        Log.e("UrbanAirship", message);
    }
}
