package com.dradetia.mjf.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.http.HttpHelper;
import com.dradetia.mjf.util.LowerCasePreferences;

/**
 * Fetches the update notice of a skin and app version (params: the skin, then the URL pattern
 * with the skin as %1$s and the version as %2$s) and keeps it as the AppMessage setting, which
 * AppMessageTask hands on; without a notice the setting is removed. The result is whether one
 * was found.
 */
public class UpdateCheckTask extends AsyncTask<String, Object, Object> {

	@Override
	protected Object doInBackground(String... params) {
		Context context = EventApplication.getAppContext();
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			Bundle response = new HttpHelper().get(String.format(params[1], params[0], version), null, null, null);
			LowerCasePreferences.LowerCaseEditor editor = LowerCasePreferences.settingsNamed(context, params[0]).edit();
			boolean found = response != null && response.getInt("STATUSCODE") == 200;
			if (found) {
				editor.putString("AppMessage", response.getString("RESPONSE"));
			} else if (response != null && response.getInt("STATUSCODE") == 404) {
				editor.remove("AppMessage");
			}
			editor.commit();
			return Boolean.valueOf(found);
		} catch (Exception e) {
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}
}
