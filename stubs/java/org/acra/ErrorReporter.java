/* Stand-in for ACRA's ErrorReporter under the obfuscated names the app calls: b() is the shared
 * reporter and b(Throwable) reports a caught exception, here to the log only. */
package org.acra;

import android.util.Log;

public class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter b() {
        return INSTANCE;
    }

    public void b(Throwable t) {
        Log.e("ACRA", "Silent report", t);
    }
}
