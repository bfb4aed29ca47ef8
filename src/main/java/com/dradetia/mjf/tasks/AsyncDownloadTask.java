/*
 * Runs the whole install in one background pass: it downloads to the cache folder, unzips into the
 * skin folder, then copies any included database and deletes the temporary files. Each stage waits
 * on the one before it. Any exception or a non-200 reply gives false, and the finally block closes
 * whatever streams are still open.
 */
package com.dradetia.mjf.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.d.RawDatabaseHelper;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a skin zip (params[0], named &lt;skin&gt;_android_&lt;density&gt;.zip) and unpacks it into
 * that skin's folder; a &lt;skin&gt;.sqlite in the zip becomes the skin's database. Progress goes out
 * in percent, then -1 while the files are copied. The result is whether it all worked.
 */
public class AsyncDownloadTask extends AsyncTask<String, Object, Object> {

	@Override
	protected Object doInBackground(String... params) {
		Context context = EventApplication.getAppContext();
		String fileName = params[0].substring(params[0].lastIndexOf('/') + 1);
		// For example, a URL ending in fest_android_320.zip gives the skin fest.
		String skin = fileName.substring(0, fileName.indexOf("_android_"));
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		InputStream zipInput = null;
		InputStream dbInput = null;
		try {
			connection = (HttpURLConnection) new URL(params[0]).openConnection();
			if (connection.getResponseCode() != 200) {
				return Boolean.FALSE;
			}
			File zip = new File(context.getCacheDir(), fileName);
			in = connection.getInputStream();
			out = new FileOutputStream(zip);
			long total = connection.getContentLength();
			long done = 0;
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
				done += n;
				if (total > 0) {
					// The percent is computed from the bytes received so far; for example, 4096 of
					// 16384 bytes gives 25. When the server sends no length, total is -1 and no
					// percent is published.
					publishProgress((Object[]) new Integer[] { (int) (done * 100 / total) });
				}
			}
			out.close();
			in.close();
			connection.disconnect();

			publishProgress((Object[]) new Integer[] { -1 });
			File skinDir = new File(StorageUtils.getDirectory(context, "skins", false, true), skin);
			zipInput = new FileInputStream(zip);
			StorageUtils.unzip(zipInput, skinDir);
			zipInput.close();
			// The zip is deleted only after a successful unzip, so a failure leaves it in the
			// cache.
			zip.delete();
			File database = new File(skinDir, skin + ".sqlite");
			// Only a zip that holds the database updates it; otherwise the unpacked files alone
			// are the result.
			if (database.isFile()) {
				dbInput = new FileInputStream(database);
				RawDatabaseHelper helper = new RawDatabaseHelper(context, skin);
				helper.ensureDatabaseFrom(dbInput);
				helper.close();
				dbInput.close();
				database.delete();
			}
			return Boolean.TRUE;
		} catch (Exception e) {
			e.printStackTrace();
			return Boolean.FALSE;
		} finally {
			AppHelper.closeQuietly(out);
			AppHelper.closeQuietly(in);
			AppHelper.closeQuietly(zipInput);
			AppHelper.closeQuietly(dbInput);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
