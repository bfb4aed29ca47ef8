package com.dradetia.mjf.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.ads.AdManager;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Fetches the ads file of a skin (params: the skin, then the URL pattern with the app version as
 * %1$s and the skin as %2$s) and keeps it for AdManager. The result is whether it was fetched.
 */
public class AdsLoadTask extends AsyncTask<String, Object, Object> {

	@Override
	protected Object doInBackground(String... params) {
		Context context = EventApplication.getAppContext();
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			String ads = RemoteFiles.fetch(String.format(params[1], version, params[0]));
			if (ads == null) {
				return Boolean.FALSE;
			}
			OutputStream out = new FileOutputStream(AdManager.adsFile(context));
			out.write(ads.getBytes("UTF-8"));
			out.close();
			return Boolean.TRUE;
		} catch (Exception e) {
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}
}
