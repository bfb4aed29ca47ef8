package com.dradetia.mjf.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.R;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.util.StringUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads the weather feed (params[0]) into the WeatherItems table, and into the storage's weather
 * folder each forecast's images: ImageURL as &lt;Icon&gt;.png, and the same URL with an _icon or
 * _big suffix as &lt;Icon&gt;_icon.png and &lt;Icon&gt;_big.png. Each &lt;forecast&gt; element of the feed carries
 * the table's columns as attributes; the rows of each instance in the feed replace the stored
 * ones. The result is whether the feed was read.
 */
public class AsyncLoadTask extends AsyncTask<String, Object, Object> {

	private static final String[] COLUMNS = { "ID", "InstanceID", "Day", "Location", "ImageURL", "Icon", "SkyIcon",
			"TempHigh", "TempLow", "Precipitation", "HeatIndex", "WindChill", "Summary", "Detail", "Active" };

	@Override
	protected Object doInBackground(String... params) {
		Context context = EventApplication.getAppContext();
		String feed = RemoteFiles.fetch(params[0]);
		if (feed == null) {
			return Boolean.FALSE;
		}
		try {
			NodeList forecasts = RemoteFiles.elements(feed, "forecast");
			ContentResolver resolver = context.getContentResolver();
			String uriFormat = context.getString(R.string.weather_uri);
			Set<String> cleared = new HashSet<String>();
			File iconDir = new File(StorageUtils.getDirectory(context, true), "weather");
			iconDir.mkdirs();
			for (int i = 0; i < forecasts.getLength(); i++) {
				Element forecast = (Element) forecasts.item(i);
				ContentValues values = new ContentValues();
				for (String column : COLUMNS) {
					values.put(column, forecast.getAttribute(column));
				}
				String instanceId = forecast.getAttribute("InstanceID");
				Uri uri = Uri.parse(String.format(uriFormat, context.getPackageName(), Long.parseLong(instanceId)));
				if (cleared.add(instanceId)) {
					resolver.delete(uri, "InstanceID = ?", new String[] { instanceId });
				}
				resolver.insert(uri, values);
				String imageUrl = forecast.getAttribute("ImageURL");
				for (String suffix : new String[] { "", "_icon", "_big" }) {
					saveIcon(imageUrl.replace(".png", suffix + ".png"), new File(iconDir, forecast.getAttribute("Icon") + suffix + ".png"));
				}
			}
			return Boolean.TRUE;
		} catch (Exception e) {
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}

	private void saveIcon(String url, File file) throws Exception {
		if (StringUtils.isEmpty(url) || file.exists()) {
			return;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (connection.getResponseCode() == 200) {
			InputStream in = connection.getInputStream();
			StorageUtils.copy(in, file);
			in.close();
		}
		connection.disconnect();
	}
}
