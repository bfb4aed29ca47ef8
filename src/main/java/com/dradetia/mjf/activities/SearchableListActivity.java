/*
 * Hosts only the system search UI and returns its outcome to the caller. onCreate registers for
 * search cancel, makes a touch on the content cancel, and opens search at once. A query arriving
 * through onNewIntent is returned with RESULT_OK and that intent. Cancelling, or touching the
 * content, returns RESULT_CANCELED, and each path finishes the activity.
 */
package com.dradetia.mjf.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.analytics.tracking.AnalyticsHelper;

public class SearchableListActivity extends Activity implements SearchManager.OnCancelListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {

		AnalyticsHelper.trackCreate(this);

		super.onCreate(savedInstanceState);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchManager.setOnCancelListener(this);
		
		// No layout is set, so this is the bare content frame; returning false leaves the touch
		// unconsumed after finishing.
		findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setResult(RESULT_CANCELED);
				finish();
				return false;
			}
		});
		
		this.onSearchRequested();
	}
	
	@Override
	protected void onResume() {
		AnalyticsHelper.trackResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsHelper.trackPause(this);
	}
	

    @Override
	protected void onStop() {
		super.onStop();
		AnalyticsHelper.trackStop(this);
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
		AnalyticsHelper.trackDestroy(this);
    }
	
	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		
		setResult(RESULT_OK, newIntent);
		finish();
	}

	@Override
	public boolean onSearchRequested() {
		// Starts search with no initial query, no preselection and no app data, then also returns
		// the base method's result.
		startSearch(null, false, null, false);
		return super.onSearchRequested();
	}

	@Override
	public void onCancel() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
