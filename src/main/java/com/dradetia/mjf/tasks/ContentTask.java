package com.dradetia.mjf.tasks;

import android.os.AsyncTask;

import com.dradetia.mjf.models.Feed;

/**
 * Fetches the content of a feed (params[0]) from the backend; the result is its text, or null
 * when it could not be had.
 */
public class ContentTask extends AsyncTask<Feed, Void, Object> {

	@Override
	protected Object doInBackground(Feed... feeds) {
		return RemoteFiles.fetch(feeds[0].getUrl());
	}
}
