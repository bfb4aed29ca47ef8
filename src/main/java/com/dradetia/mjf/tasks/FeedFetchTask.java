package com.dradetia.mjf.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.activities.ActivityContracts.FeedCallback;
import com.dradetia.mjf.activities.ActivityContracts.FeedCallback.FeedResult;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a JSON feed of the backend: params are the URL (under .../Feeds/), the id to echo in the
 * result, the Last-Modified stamp of the copy already held ("" for none) and the client event id.
 * A new feed is stored at the same path under &lt;client event&gt;/feeds/ in storage and the callback
 * gets its text and stamp; an unchanged one (304) or a failure is an error.
 */
public class FeedFetchTask extends AsyncTask<Object, Void, Object> {

	public enum FeedTaskError {
		NoDataConnection, NotModified, ServerError
	}

	private final FeedCallback callback;

	public FeedFetchTask(FeedCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		Context context = EventApplication.getAppContext();
		if (!AppHelper.isNetworkAvailable(context)) {
			return FeedTaskError.NoDataConnection;
		}
		String url = (String) params[0];
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			String lastUpdate = (String) params[2];
			if (lastUpdate != null && lastUpdate.length() > 0) {
				connection.setRequestProperty("If-Modified-Since", lastUpdate);
			}
			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_NOT_MODIFIED) {
				return FeedTaskError.NotModified;
			}
			if (status != HttpURLConnection.HTTP_OK) {
				return FeedTaskError.ServerError;
			}
			String path = url.substring(url.indexOf("/Feeds/") + "/Feeds/".length());
			int slash = path.lastIndexOf('/');
			File file = new File(StorageUtils.getDirectory(context, ((Number) params[3]).intValue(), "feeds",
					path.substring(0, slash + 1), true, true), path.substring(slash + 1));
			InputStream in = connection.getInputStream();
			try {
				StorageUtils.copy(in, file);
			} catch (IOException e) {
				connection.disconnect();
				throw e;
			} finally {
				in.close();
			}
			FeedResult result = new FeedResult();
			result.feedId = params[1] == null ? 0 : (Long) params[1];
			result.lastUpdate = connection.getHeaderField("Last-Modified");
			result.content = StorageUtils.readFile(file.getPath(), context);
			connection.disconnect();
			return result;
		} catch (IOException e) {
			return FeedTaskError.ServerError;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (callback == null) {
			return;
		}
		if (result instanceof FeedResult) {
			callback.onFeedLoaded(result);
		} else {
			callback.onFeedError(result);
		}
	}
}
