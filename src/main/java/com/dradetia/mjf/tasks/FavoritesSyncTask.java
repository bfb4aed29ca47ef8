package com.dradetia.mjf.tasks;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dradetia.mjf.R;
import com.dradetia.mjf.http.HttpHelper;
import com.dradetia.mjf.util.DeviceIds;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the user's data (favourites, votes and ratings, one line a record) with the device's id
 * to the backend's UserData form, under the CloudDirectory it is given. The result is whether
 * the backend took it.
 */
public class FavoritesSyncTask extends AsyncTask<String, Void, Boolean> {

	private final Activity activity;
	private final Map<String, String> form = new HashMap<String, String>();

	public FavoritesSyncTask(Activity activity) {
		this.activity = activity;
	}

	/** Reads the user data to send; runs before execute, on the caller's thread. */
	public void prepare() {
		StringBuilder rows = new StringBuilder();
		Cursor cursor = activity.getContentResolver().query(
				Uri.parse(String.format(activity.getString(R.string.sql_uri), activity.getPackageName())), null,
				"SELECT ParentID, ParentType, Favorite, Vote, Rating FROM UserData", null, null);
		while (cursor.moveToNext()) {
			rows.append(cursor.getLong(0)).append(',').append(cursor.getInt(1)).append(',').append(cursor.getInt(2))
					.append(',').append(cursor.getInt(3)).append(',').append(cursor.getFloat(4)).append(';');
		}
		cursor.close();
		form.put("userid", DeviceIds.getDeviceId(activity));
		form.put("userdata", rows.toString());
	}

	@Override
	protected Boolean doInBackground(String... cloudDirectory) {
		Bundle response = new HttpHelper().postForm(cloudDirectory[0] + "Forms/UserData", null, null, null, form);
		return response != null && response.getInt("STATUSCODE") == 200;
	}
}
