/*
 * Uploads the votes XML from a SyncRequest with an HTTP PUT on a background thread and passes the
 * reply text to a SyncResultListener on the UI thread. doInBackground calls pushVotes, which
 * builds the URL, writes the body and reads the reply, and onPostExecute passes the text to
 * deliverResult. An IOException yields null, and a missing network cancels the task.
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DoStuffVotesPushTask extends AsyncTask<SyncRequest, Integer, String> {
	private SyncResultListener listener;

	@Override
	protected String doInBackground(SyncRequest... params) {
		return pushVotes(params);
	}

	@Override
	protected void onPostExecute(String result) {
		// Send the results to the original calling Activity
		deliverResult(result);
	}

	/**
	 * Constructor
	 */
	public DoStuffVotesPushTask(SyncResultListener l)
	{
		listener = l;
	}

	protected String pushVotes(SyncRequest... requests) {
		String urlString,id, key, xml;
		// Only the first request is used; any further ones are ignored.
		SyncRequest request = requests[0];
		// The API's address is a setting, so that a test backend can stand in for it.
		String api = LowerCasePreferences.forSkin(EventApplication.getAppContext()).getString("DoStuffApiUrl", "https://api.dostuffmedia.com/");

		id = request.getUserId();
		key = request.getApiKey();
		
		if(request.usesFacebook()) {
			// Example: id 99 and key abc give the base followed by users/99/votes.xml?key=abc, or
			// facebook_users/99/votes.xml?key=abc for Facebook ids.
			urlString = api + "facebook_users/" + id + "/votes.xml?key=" + key;
		} else {
			urlString = api + "users/" + id + "/votes.xml?key=" + key;
		}
		
		xml = request.getVotesXml();
        // The platform default charset turns the XML into bytes, and Content-Length is set from
        // this byte count rather than the character count.
        byte[] postData = xml.getBytes();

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
				urlConnection.setRequestMethod("PUT");
				// For a body of <votes></votes> this is "15".
				urlConnection.setRequestProperty("Content-Length", Integer.toString(postData.length));
	            urlConnection.setRequestProperty("Content-Type", "application/xml");
	            urlConnection.setRequestProperty ("Accept", "application/xml");
	            // Output must be enabled before getOutputStream is called, otherwise there is no
	            // request body to write.
	            urlConnection.setDoOutput(true);
	            urlConnection.setUseCaches(false);

	            // The body is written and closed before the input stream is read, because reading
	            // the reply is what completes the request.
	            OutputStream writer = urlConnection.getOutputStream();
				writer.write(postData);
				writer.close();

				in = new BufferedInputStream(urlConnection.getInputStream());
				reader = new BufferedReader(new InputStreamReader(in));
				buffer = new StringBuilder();

				while((readBuffer = reader.readLine()) != null)
				{
					buffer.append(readBuffer);
				}

				// Line breaks in the reply are dropped, as in the fetch task.
				result = buffer.toString();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				result = null;
			}
			finally
			{
				// The connection is null when the URL fails to parse, so the null check keeps the
				// finally block from throwing.
				if (urlConnection != null)
				{
					urlConnection.disconnect();
				}
			}
		}
		else
		{
			// As in the fetch task, a self-cancelled task goes to onCancelled, so the listener
			// receives nothing.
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
