package com.dradetia.mjf.activities;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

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

	/** Colours the action bar's title, which ActionBar has no setter for. */
	public void setTitleTextColor(int color) {
		CharSequence title = getSupportActionBar().getTitle();
		SpannableString text = new SpannableString(title == null ? "" : title);
		text.setSpan(new ForegroundColorSpan(color), 0, text.length(), 0);
		getSupportActionBar().setTitle(text);
	}
}
