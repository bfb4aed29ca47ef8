package com.dradetia.mjf.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.ads.AdManager;
import com.dradetia.mjf.http.HttpHelper;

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
			Bundle response = new HttpHelper().get(String.format(params[1], version, params[0]), null, null, null);
			if (response == null || response.getInt("STATUSCODE") != 200) {
				return Boolean.FALSE;
			}
			OutputStream out = new FileOutputStream(AdManager.adsFile(context));
			out.write(response.getString("RESPONSE").getBytes("UTF-8"));
			out.close();
			return Boolean.TRUE;
		} catch (Exception e) {
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}
}
