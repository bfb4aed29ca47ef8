/*
 * Formats a throwable for the Analytics exception reporter as the thread name, then the
 * throwable's string and each stack frame, all joined by commas.
 */
package com.google.analytics.reporting;

import android.util.Log;

import com.google.android.gms.analytics.ExceptionParser;

public class AnalyticsExceptionParser implements ExceptionParser {
    @Override
    public String getDescription(String threadName, Throwable throwable) {
        Log.e("AnalyticsExceptionParser", "getDescription()");
        int length = throwable.getStackTrace().length;
        // No separator follows the thread name, giving text such as "Thread:
        // mainjava.lang.NullPointerException,Foo.bar(Foo.java:10),".
        return "Thread: " + threadName + getCombinedStackTrace(throwable);
    }

    public String getCombinedStackTrace(Throwable throwable) {
        Log.e("AnalyticsExceptionParser", "getCombinedStackTrace()");
        StringBuilder builder = new StringBuilder();

        builder.append(throwable.toString());
        builder.append(',');
        for (StackTraceElement element : throwable.getStackTrace()) {
            builder.append(element.toString() + ",");
        }

        return builder.toString();
    }
}
