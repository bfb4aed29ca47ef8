/* Stand-in for Google Analytics' ExceptionParser: describes an uncaught exception. */
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}
