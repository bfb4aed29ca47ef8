package com.dradetia.mjf.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dradetia.mjf.util.StorageUtils;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * Fetches an HTML page (params[0]) for a web view. The page is kept as the local copy that the
 * viewer shows first (html/&lt;page name&gt;/&lt;file name&gt;) and then shown; the screen's progress
 * indicator is turned off when done.
 */
public class RemoteHtmlTask extends AsyncTask<String, Void, String> {

	private final WebView webView;
	private String url;

	public RemoteHtmlTask(WebView webView) {
		this.webView = webView;
	}

	@Override
	protected String doInBackground(String... params) {
		url = params[0];
		String html = RemoteFiles.fetch(url);
		if (html != null) {
			String fileName = url.substring(url.lastIndexOf('/') + 1);
			File dir = StorageUtils.getDirectory(webView.getContext(), "html",
					fileName.substring(0, fileName.lastIndexOf('.')), true, false);
			try {
				StorageUtils.copy(new ByteArrayInputStream(html.getBytes("UTF-8")), new File(dir, fileName));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return html;
	}

	@Override
	protected void onPostExecute(String html) {
		Context context = webView.getContext();
		if (html != null) {
			webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
		}
		if (context instanceof SherlockFragmentActivity) {
			((SherlockFragmentActivity) context).setSupportProgressBarIndeterminateVisibility(false);
		}
	}
}
