package com.dradetia.mjf.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Unpacks the raw skin zip (params[0], 0 when the app has none) into the selected skin's folder,
 * unless that folder already holds the skin. The result is whether the skin is in place.
 */
public class SkinTask extends AsyncTask<Integer, Object, Object> {

	@Override
	protected Object doInBackground(Integer... params) {
		Context context = EventApplication.getAppContext();
		File skinDir = new File(StorageUtils.getDirectory(context, "skins", false, true),
				LowerCasePreferences.getSelectedSkin(context));
		String[] present = skinDir.list();
		if (present != null && present.length > 0) {
			return Boolean.TRUE;
		}
		if (params[0] == 0) {
			return Boolean.FALSE;
		}
		try {
			InputStream input = context.getResources().openRawResource(params[0]);
			StorageUtils.unzip(input, skinDir);
			input.close();
			return Boolean.TRUE;
		} catch (Exception e) {
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}
}
