/*
 * Turns the info_type extra into a page name, skins the background and action bar with images from
 * the skin path, and shows the matching setting as the page text. The up arrow closes the page.
 */
package com.dradetia.mjf.activities;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.R;
import com.dradetia.mjf.util.ColorUtils;

/**
 * One page about the scavenger hunt, by info_type: 1 the prizes, 2 the rules, 3 privacy, 4 the
 * instructions, each from its setting. Having read the instructions is the hunt's first step.
 */
public class ScavengerInfoActivity extends BaseFragmentActivity {

	private static final String[] PAGES = { "Prizes", "Rules", "Privacy", "Instructions" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scavenger_info);
		// The extra runs from 1 and the array from 0, so the default 4 picks index 3,
		// Instructions.
		String page = PAGES[getIntent().getIntExtra("com.dradetia.info_type", 4) - 1];
		findViewById(R.id.scavenger_info_layout_root).setBackgroundDrawable(
				new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "back_detail.png")));
		getSupportActionBar().setBackgroundDrawable(
				new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "back_title.png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(page);
		setTitleTextColor(ColorUtils.parseColor(getSettings().getString("TitleColor", "FF40FF00")));
		TextView text = (TextView) findViewById(R.id.scavenger_info_text);
		// The setting key is Scav plus the page name; for example, type 1 reads ScavPrizes.
		text.setText(getSettings().getString("Scav" + page, ""));
		text.setTextColor(ColorUtils.parseColor(getSettings().getString("TextColor", "FF40FF00")));
		// The status is only raised to 1 from below it, so reading the instructions again never
		// lowers a later step already recorded.
		if (page.equals("Instructions") && getSettings().getInt("ScavengerRegisterStatus", 0) < 1) {
			getSettings().edit().putInt("ScavengerRegisterStatus", 1).commit();
		}
	}

	@Override
	protected boolean hasOptionsMenu() {
		return true;
	}

	@Override
	protected boolean showsScheduleAction() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled in onCreate arrives as android.R.id.home; finishing returns to
		// whatever opened the page.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
