/* Stand-in for Urban Airship's UAStringUtil under its obfuscated name: a(String) is isEmpty. */
package com.urbanairship.b;

public class g {
    public static boolean a(String s) {
        return s == null || s.length() == 0;
    }
}
