/*
 * Shows the scavenger hunt list screen. onCreate skins the background and action bar, takes the
 * ScavengerListFragment declared in the layout, and passes it listLimit 5 through setType before
 * running AppHelper.checkNetwork. The options menu adds an always-visible Help item. Selecting it
 * opens the info activity with info type 4, the same type the intro screen's instructions button
 * sends.
 */
package com.dradetia.mjf.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.analytics.tracking.AnalyticsHelper;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.R;
import com.dradetia.mjf.fragments.ScavengerListFragment;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;

public class ScavengerListActivity extends BaseFragmentActivity {

	private int listLimit;
	private ScavengerListFragment listFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AnalyticsHelper.trackCreate(this);
		setFlurryEventName("Scavenger List");
		// Set before super.onCreate and handed to the fragment once the layout exists.
		this.listLimit = 5;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scavenger_list);
		Resources res = getResources();
		View v = findViewById(R.id.scavenger_list_layout_root);
		v.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathFormat(), "back_list.png")));
		setRootView(v);
		
		// Setup actionbar
		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathFormat(), "back_title.png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Scavenger Hunt");
		setTitleTextColor(ColorUtils.parseColor(getSettings().getString("TitleColor", "FF40FF00")));
		
		// Setup list
		listFragment = (ScavengerListFragment) getSupportFragmentManager().findFragmentById(R.id.scavenger_list_list);
		listFragment.setType(this.listLimit);
		
		AppHelper.checkNetwork(this);
	}
	
	@Override
	public void onResume() {
		AnalyticsHelper.trackResume(this);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AnalyticsHelper.trackPause(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		AnalyticsHelper.trackStop(this);
	}
	
	@Override
	protected void onDestroy() {
		// Same teardown as the intro screen: release and clear the root view, then free SQLite
		// memory.
		AppHelper.releaseView(getRootView());
		setRootView(null);
		super.onDestroy();
		SQLiteDatabase.releaseMemory();
		AnalyticsHelper.trackDestroy(this);
	}
	
	public void getHelp(View v) {
		Intent i = new Intent();
		i.setClassName(this.getPackageName(), String.format(getActivityNameFormat(), "ScavengerInfoActivity"));
		i.putExtra("com.dradetia.info_type", 4);
		startActivity(i);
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
		boolean result = true;
		switch(item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.help_action_item:
			// getHelp ignores its View argument, so passing null from the menu is fine.
			getHelp(null);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Display metrics
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		
		// Search Button
		BitmapDrawable dw = new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "button_title_search.png"));
		dw.setTargetDensity(dm);
		
		// Group 0, order 0, always shown in the action bar; its id matches the help case in
		// onOptionsItemSelected.
		menu.add(0, R.id.help_action_item, 0, "Help").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}
}
