package com.dradetia.mjf.tasks;

import android.content.Intent;
import android.os.AsyncTask;

/**
 * Hands the intent it is given on to onPostExecute after a pass through the background, so that a
 * screen can show its progress before the intent is started.
 */
public class BaseAsyncTask extends AsyncTask<Intent, Void, Object> {

	@Override
	protected Object doInBackground(Intent... intents) {
		return intents[0];
	}
}
