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
 * unless that folder already holds the skin, and puts the app's slideshow page (the asset
 * slideshow.html) in the slideshow folder when it is missing. The result is whether the skin is in
 * place.
 */
public class SkinTask extends AsyncTask<Integer, Object, Object> {

	@Override
	protected Object doInBackground(Integer... params) {
		Context context = EventApplication.getAppContext();
		File slideshow = new File(StorageUtils.getDirectory(context, "slideshow", true, false), "slideshow.html");
		try {
			if (!slideshow.exists()) {
				InputStream template = context.getAssets().open("slideshow.html");
				try {
					StorageUtils.copy(template, slideshow);
				} finally {
					template.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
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
			try {
				StorageUtils.unzip(input, skinDir);
			} finally {
				input.close();
			}
			return Boolean.TRUE;
		} catch (Exception e) {
			e.printStackTrace();
			deleteTree(skinDir);
			return Boolean.FALSE;
		}
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}
