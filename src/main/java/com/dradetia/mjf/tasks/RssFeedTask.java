/*
 * Runs off the main thread over the given feeds one at a time: it fetches each through
 * RemoteFiles, parses the item elements, then rewrites that feed's rows through the app's content
 * provider. A feed that fails sets the result to false without stopping the others.
 */
package com.dradetia.mjf.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.R;
import com.dradetia.mjf.models.Feed;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads RSS feeds into the StoryCache table: the items of each feed that could be read (title and
 * link) replace that feed's stored stories. The result is whether every feed was read.
 */
public class RssFeedTask extends AsyncTask<Feed, Object, Object> {

	@Override
	protected Object doInBackground(Feed... feeds) {
		Context context = EventApplication.getAppContext();
		ContentResolver resolver = context.getContentResolver();
		boolean all = true;
		for (Feed feed : feeds) {
			// A null fetch skips the feed before anything is deleted, so its old stories stay.
			String rss = RemoteFiles.fetch(feed.getUrl());
			if (rss == null) {
				all = false;
				continue;
			}
			try {
				NodeList items = RemoteFiles.elements(rss, "item");
				Uri uri = Uri.parse(String.format(context.getString(R.string.story_uri), context.getPackageName(), feed.getId()));
				// Parsing runs before this delete, so bad XML also keeps the old rows; an error
				// while inserting can leave the feed partly filled.
				resolver.delete(uri, "FeedID = ?", new String[] { String.valueOf(feed.getId()) });
				for (int i = 0; i < items.getLength(); i++) {
					Element item = (Element) items.item(i);
					ContentValues values = new ContentValues();
					values.put("FeedID", feed.getId());
					values.put("Title", text(item, "title"));
					values.put("Link", text(item, "link"));
					resolver.insert(uri, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
				all = false;
			}
		}
		return Boolean.valueOf(all);
	}

	private static String text(Element item, String tag) {
		NodeList nodes = item.getElementsByTagName(tag);
		// Takes the first matching child only, trimmed; a missing tag gives an empty string, never
		// null.
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}
}
