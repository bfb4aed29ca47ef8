package com.dradetia.mjf.tasks;

import android.os.AsyncTask;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.util.LowerCasePreferences;

/**
 * Records the density of the skin chosen for this screen (params[0] in dpi): 160 dpi screens get
 * the mdpi skin, all others the xhdpi one, drawn for 320 dpi.
 */
public class DensityTask extends AsyncTask<Integer, Object, Object> {

	@Override
	protected Object doInBackground(Integer... params) {
		int skinDensity = params[0] == 160 ? 160 : 320;
		return Boolean.valueOf(LowerCasePreferences.forSkin(EventApplication.getAppContext()).edit()
				.putInt("SkinDensity", skinDensity).commit());
	}
}
