package com.dradetia.mjf.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Identifiers of this device.
 */
public class DeviceIds {

	/** The platform's ANDROID_ID, or null where the device has none. */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
