/*
 * Downloads a user's JSON record on a background thread and passes the body text to a
 * SyncResultListener on the UI thread. doInBackground calls fetchUser, which builds the URL from
 * the request and reads the reply, and onPostExecute passes the text to deliverResult. A failed
 * request yields null.
 */
package com.dradetia.mjf.dostuff;

import android.os.AsyncTask;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.activities.ActivityContracts.SyncResultListener;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.models.SyncRequest;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DoStuffUserFetchTask extends AsyncTask<SyncRequest, Integer, String> {
	private SyncResultListener listener;

	@Override
	protected String doInBackground(SyncRequest... params) {
		return fetchUser(params);
	}

	@Override
	protected void onPostExecute(String result) {
		// Send the results to the original calling Activity
		deliverResult(result);
	}

	/**
	 * Constructor
	 */
	public DoStuffUserFetchTask(SyncResultListener l)
	{
		listener = l;
	}

	protected String fetchUser(SyncRequest... requests) {
		String urlString,id, key;
		// Only the first request is used; any further ones are ignored.
		SyncRequest request = requests[0];
		// The API's address is a setting, so that a test backend can stand in for it.
		String api = LowerCasePreferences.forSkin(EventApplication.getAppContext()).getString("DoStuffApiUrl", "https://api.dostuffmedia.com/");

		id = request.getUserId();
		key = request.getApiKey();

		// Example: with id 99 and key abc the URL is the base followed by users/99.json?key=abc,
		// or facebook_users/99.json?key=abc when the request uses Facebook.
		if(request.usesFacebook()) {
			urlString = api + "facebook_users/" + id + ".json?key=" + key;
		} else {
			urlString = api + "users/" + id + ".json?key=" + key;
		}

		String result = null;
		BufferedInputStream in;
		BufferedReader reader;
		StringBuilder buffer;
		String readBuffer;
		HttpURLConnection urlConnection = null;

		if (AppHelper.isNetworkAvailable(EventApplication.getAppContext()))
		{
			try
			{
				final URL url = new URL(urlString);
				urlConnection = (HttpURLConnection)url.openConnection();
				in = new BufferedInputStream(urlConnection.getInputStream());
				reader = new BufferedReader(new InputStreamReader(in));
				buffer = new StringBuilder();

				// readLine drops line breaks, so a multi-line body arrives as one joined line.
				while((readBuffer = reader.readLine()) != null)
				{
					buffer.append(readBuffer);
				}

				result = buffer.toString();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// Null makes the activity show its account-not-found dialog.
				result = null;
			}
			finally
			{
				urlConnection.disconnect();
			}
		}
		else
		{
			// With no network the task cancels itself and returns null; AsyncTask then calls
			// onCancelled instead of onPostExecute, so deliverResult does not run.
			cancel(true);
		}

		return result;
	}

	// Called in the UI thread to handle task cancellation (due to no
	// connection being available)
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
	}

	// Notify the listening Activity of the result
	protected void deliverResult(String result)
	{
		// A null listener simply drops the result.
		if (listener != null)
		{
			listener.onSyncResult(result);
		}
		super.onPostExecute(result);
	}
}
