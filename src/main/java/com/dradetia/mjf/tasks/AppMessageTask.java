/*
 * Reads the stored app message off the main thread and delivers it on the main thread in
 * onPostExecute. setListener must be called before the task finishes, or the message is dropped.
 */
package com.dradetia.mjf.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.dradetia.mjf.util.LowerCasePreferences;

/**
 * Hands the app message that UpdateCheckTask last fetched (an XML text, or null) to the listener.
 */
public class AppMessageTask extends AsyncTask<Object, Object, String> {

	public interface AppMessageListener {
		void onAppMessage(String message);
	}

	private final LowerCasePreferences settings;
	private AppMessageListener listener;

	public AppMessageTask(Activity activity, LowerCasePreferences settings) {
		this.settings = settings;
	}

	public void setListener(AppMessageListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Object... params) {
		// Null when no message has been stored.
		return settings.getString("AppMessage", null);
	}

	@Override
	protected void onPostExecute(String message) {
		if (listener != null) {
			listener.onAppMessage(message);
		}
	}
}
