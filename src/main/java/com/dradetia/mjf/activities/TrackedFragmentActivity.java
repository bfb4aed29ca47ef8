package com.dradetia.mjf.activities;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dradetia.mjf.util.LowerCasePreferences;

/**
 * Fragment activity with the action bar that holds the settings of the selected skin.
 */
public class TrackedFragmentActivity extends SherlockFragmentActivity {

	private LowerCasePreferences settings;

	public LowerCasePreferences getSettings() {
		return settings;
	}

	public void setSettings(LowerCasePreferences settings) {
		this.settings = settings;
	}
}
