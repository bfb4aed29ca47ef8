package com.dradetia.mjf.activities;

import android.preference.PreferenceActivity;

import com.dradetia.mjf.util.LowerCasePreferences;

/**
 * A preference screen that keeps the skin's settings for its subclass.
 */
public class TrackedPreferenceActivity extends PreferenceActivity {

	private LowerCasePreferences settings;

	public LowerCasePreferences getSettings() {
		return settings;
	}

	public void setSettings(LowerCasePreferences settings) {
		this.settings = settings;
	}
}
