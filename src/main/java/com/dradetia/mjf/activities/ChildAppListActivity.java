/*
 * Displays a fragment declared in the layout that lists child apps, using the skin's list and
 * title backgrounds. onCreate passes the instance id from the intent extras to that fragment. When
 * the fragment reports a selection through ChildAppSelectionListener, only the type and name are
 * forwarded to ActionRouter.routeUrl. onDestroy releases the root view's resources before calling
 * super, then asks SQLite to free memory.
 */
package com.dradetia.mjf.activities;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.analytics.tracking.AnalyticsHelper;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.ActivityContracts.ChildAppSelectionListener;
import com.dradetia.mjf.dispatch.ActionRouter;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.fragments.ChildAppListFragment;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;

public class ChildAppListActivity extends BaseFragmentActivity implements
		ChildAppSelectionListener {
	
	protected ChildAppListFragment listFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    AnalyticsHelper.trackCreate(this);
	    
		// The extras are read before super.onCreate and used afterwards for the title and the
		// instance id.
		Bundle intentExtras = getIntent().getExtras();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.child_app_list);

		// Build list background
		Resources resources = getResources();
		View rootView = findViewById(R.id.layout_root);
		rootView.setBackgroundDrawable(new BitmapDrawable(resources, String
				.format(getSkinPathFormat(), "back_list.png")));
		setRootView(rootView);

		// Build title background
		getSupportActionBar().setBackgroundDrawable(
				new BitmapDrawable(resources, String.format(
						getSkinPathFormat(), "back_title.png")));

		//Set title
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if(!LowerCasePreferences.hasGeneralFlag(FeatureFlags.HideTitles)){
			getSupportActionBar().setTitle(intentExtras.getString("com.dradetia.pagetitle"));
			setTitleTextColor(ColorUtils.parseColor(getSettings().getString("TitleColor", "FF40FF00")));
		} else {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		// Fragments are responsible for content in the main window
		listFragment = getListFragment();
		// Bundle.getLong returns 0 when the "com.dradetia.id" extra is absent.
		listFragment.setInstanceId(intentExtras.getLong("com.dradetia.id"));
		
	}

	@Override
	public void onChildAppSelected(int parentId, int id, long instanceId, String type, String name) {

		// parentId, id and instanceId are ignored; only the type and name drive the routing.
		ActionRouter.routeUrl(this, getApplicationContext(), getSettings(), getSupportFragmentManager(), type, name);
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
		//Free the images and other data from the Layout
		AppHelper.releaseView(this.getRootView());
	    super.onDestroy();
	    // Asks SQLite to release memory it is not currently using.
	    SQLiteDatabase.releaseMemory();
	    
	    AnalyticsHelper.trackDestroy(this);
	}

	@Override
	protected boolean hasOptionsMenu() {
		return true;
	}
	
	@Override
	protected boolean showsScheduleAction() {
		// The base menu is still created, but without the My Schedule item.
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	/**
	 * Looks up the fragment declared in child_app_list, so it must be called after setContentView;
	 * it returns null if the layout does not declare that fragment.
	 */
	protected ChildAppListFragment getListFragment() {
		return (ChildAppListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.list_fragment);
	}
}
