package com.dradetia.mjf.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.util.LowerCasePreferences;

/**
 * Fetches the update notice of a skin and app version (params: the skin, then the URL pattern
 * with the skin as %1$s and the version as %2$s) and keeps it as the AppMessage setting, which
 * AppMessageTask hands on; without one the setting is removed. The result is whether one
 * was found.
 */
public class UpdateCheckTask extends AsyncTask<String, Object, Object> {

	@Override
	protected Object doInBackground(String... params) {
		Context context = EventApplication.getAppContext();
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			String notice = RemoteFiles.fetch(String.format(params[1], params[0], version));
			LowerCasePreferences.LowerCaseEditor editor = LowerCasePreferences.settingsNamed(context, params[0]).edit();
			if (notice != null) {
				editor.putString("AppMessage", notice);
			} else {
				editor.remove("AppMessage");
			}
			editor.commit();
			return Boolean.valueOf(notice != null);
		} catch (Exception e) {
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}
}
