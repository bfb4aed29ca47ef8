package com.dradetia.mjf.photoflair.util;

import android.content.Context;
import android.widget.Toast;

import com.dradetia.mjf.util.AppHelper;

/**
 * Network checks of the photo editor.
 */
public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		return AppHelper.isNetworkAvailable(context);
	}

	/** Tells the user that the content needs a network connection; call it on the UI thread. */
	public static void showNetworkError(Context context) {
		Toast.makeText(context, "No network connection.", Toast.LENGTH_LONG).show();
	}
}
