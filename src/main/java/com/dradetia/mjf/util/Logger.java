package com.dradetia.mjf.util;

import android.util.Log;

/**
 * Log helpers: tags are the class's simple name, cut to the 23 characters Android allows.
 */
public class Logger {

	public static String tagFor(Class<?> cls) {
		String name = cls.getSimpleName();
		return name.length() > 23 ? name.substring(0, 23) : name;
	}

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}

	public static void error(String tag, String message, Throwable t) {
		Log.e(tag, message, t);
	}
}
