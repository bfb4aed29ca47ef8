/* Stand-in for Google Analytics' ExceptionReporter: queues an exception hit described by the
 * parser, then hands the crash on to the handler it wraps. */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler original;
    private ExceptionParser parser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler original, Context context) {
        this.tracker = tracker;
        this.original = original;
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "exception");
        hit.put("&exd", parser != null ? parser.getDescription(thread.getName(), throwable) : throwable.toString());
        tracker.send(hit);
        if (original != null) {
            original.uncaughtException(thread, throwable);
        }
    }
}
