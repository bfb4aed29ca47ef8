package com.dradetia.mjf.tasks;

import android.os.AsyncTask;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.activities.ActivityContracts.FeedCallback;
import com.dradetia.mjf.activities.ActivityContracts.FeedCallback.FeedResult;
import com.dradetia.mjf.util.StorageUtils;

import java.io.File;
import java.io.IOException;

/**
 * Reads a feed stored by FeedFetchTask: params are the file and the id to echo in the result.
 */
public class LocalFeedTask extends AsyncTask<Object, Void, Object> {

	private final FeedCallback callback;

	public LocalFeedTask(FeedCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			FeedResult result = new FeedResult();
			// A closing line break, so that what the slideshow page puts after the feed starts a
			// new statement.
			result.content = StorageUtils.readFile(((File) params[0]).getPath(), EventApplication.getAppContext()) + "\n";
			result.feedId = params[1] == null ? 0 : (Long) params[1];
			return result;
		} catch (IOException e) {
			return FeedFetchTask.FeedTaskError.ServerError;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result instanceof FeedResult) {
			callback.onFeedLoaded(result);
		} else {
			callback.onFeedError(result);
		}
	}
}
