/* Stand-in for the ACRA crash-report library (its obfuscated 4.x build is not served): init
 * keeps the platform's crash handling and reports nothing anywhere. */
package org.acra;

import android.app.Application;

public class ACRA {
    public static void init(Application app) {
    }
}
