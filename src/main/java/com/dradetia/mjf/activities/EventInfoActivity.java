/*
 * Shows event information as an EventInfoFragment inside a skinned screen whose action bar takes
 * its background, title and title colour from the skin and settings. The fragment is added only
 * when extras are present and no saved state exists. Each lifecycle step is also reported to
 * analytics, and Home finishes the activity.
 */
package com.dradetia.mjf.activities;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.analytics.tracking.AnalyticsHelper;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.R;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.fragments.EventInfoFragment;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;

public class EventInfoActivity extends BaseFragmentActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		AnalyticsHelper.trackCreate( this );
		// The event name is set before super.onCreate runs.
		setFlurryEventName("Info List");

		Bundle parms = getIntent().getExtras();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.event_info);

		Resources r = getResources();
		View rootView = findViewById(R.id.event_info_layout_root);
		rootView.setBackgroundDrawable( new BitmapDrawable(r,
		    String.format(getSkinPathFormat(), "back_list.png")));
		setRootView(rootView);

		getSupportActionBar().setBackgroundDrawable(
		    new BitmapDrawable(r, String.format(getSkinPathFormat(), "back_title.png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if( !LowerCasePreferences.hasGeneralFlag( FeatureFlags.HideTitles ))
		{
			getSupportActionBar().setTitle(getIntent().getStringExtra("com.dradetia.pagetitle"));
			setTitleTextColor(
				ColorUtils.parseColor(getSettings().getString("TitleColor", "FF40FF00")));
		}
		else
		{
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		// After a restore the fragment manager brings the fragment back, so it is added only on a
		// fresh start with extras.
		if(parms != null && savedInstanceState == null)
		{
			parms.getLong("com.dradetia.id");

			FragmentTransaction transaction = getSupportFragmentManager()
			    .beginTransaction();

			EventInfoFragment article = EventInfoFragment
			    .newInstance();
			// The fragment is added straight into the root view, not into a separate container.
			transaction.add(R.id.event_info_layout_root, article);
			transaction.commit();
		}
	}

	@Override
	public void onResume()
	{
		AnalyticsHelper.trackResume( this );
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		AnalyticsHelper.trackPause( this );
	}

	@Override
	public void onStop()
	{
		super.onStop();
		AnalyticsHelper.trackStop( this );
	}

	@Override
	protected void onDestroy()
	{
		AppHelper.releaseView(getRootView());
		setRootView(null);
		super.onDestroy();
		// SQLite memory is released after super.onDestroy has run.
		SQLiteDatabase.releaseMemory();
		AnalyticsHelper.trackDestroy( this );
	}

	@Override
	protected boolean hasOptionsMenu()
	{
		return true;
	}

	@Override
	protected boolean showsScheduleAction()
	{
		// Unlike the list pages, this page always shows the schedule action.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;

		switch(item.getItemId())
		{
		case android.R.id.home:
			// Home always just finishes this page.
			finish();
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}
}
