/*
 * Sets up the per-skin preferences, format strings and analytics that every screen in the app
 * shares, and leaves the menu choices to subclasses. onCreate loads the global and per-skin
 * preferences before calling the superclass, then builds format strings for activity class names
 * and skin asset paths. Flurry follows the lifecycle only when a non-empty API key is configured:
 * the session starts in onStart, a timed event is logged in onResume and ended in onPause, and the
 * session ends in onStop. A broadcast receiver registered in onCreate and unregistered in
 * onDestroy finishes the activity on request. Activity results are sent to listeners that
 * subclasses store in pendingResults, keyed by request code.
 */
package com.dradetia.mjf.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.analytics.tracking.AnalyticsHelper;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.ActivityContracts.ActivityResultListener;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.enums.SocialFlags;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.Navigator;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.util.StringUtils;

import java.util.HashMap;

public abstract class BaseFragmentActivity extends TrackedFragmentActivity {

	protected String appPackageName;
	protected String activityNameFormat;
	protected String skinPathFormat;
	protected String skinName;
	protected String versionName;
	protected LowerCasePreferences settings;
	/**
	 * Listeners keyed by request code; onActivityResult calls a listener and removes it only for
	 * RESULT_OK or RESULT_CANCELED.
	 */
	protected SparseArray<ActivityResultListener> pendingResults = new SparseArray<ActivityResultListener>();
	protected String flurryApiKey;
	/**
	 * Stays null until onCreate creates the map, so putFlurryParam is only usable from onCreate
	 * onward.
	 */
	protected HashMap<String, String> flurryParams = null;
	/**
	 * Empty by default, which turns off the timed event in onResume and onPause until a subclass
	 * calls setFlurryEventName.
	 */
	protected String flurryEventName = "";
	protected BroadcastReceiver clearStackReceiver;
	
	protected View rootView;
	protected boolean ready;
	protected boolean resumed;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		AnalyticsHelper.trackCreate(this);

		settings = LowerCasePreferences.globalSettings(this);
		skinName = LowerCasePreferences.getSelectedSkin(this);
		
		// The per-skin settings are installed before super.onCreate, so they are already in place
		// while the superclass is creating itself.
		setSettings(LowerCasePreferences.settingsNamed(this, skinName));
		super.onCreate(savedInstanceState);
		appPackageName = this.getPackageName();
		// For a package "com.example.app" this yields "com.example.app.activities.%1$s", and
		// formatting it with "Foo" gives "com.example.app.activities.Foo".
		activityNameFormat = new StringBuilder(appPackageName)
			.append(".activities.%1$s").toString();
		// Produces "<skins directory>/<skinName>/%1$s", so String.format(getSkinPathFormat(),
		// "back_list.png") names that file inside the selected skin's folder.
		skinPathFormat = new StringBuilder(
				StorageUtils.getDirectory(this, "skins", false, true)
					.getPath())
				.append("/")
				.append(skinName)
				.append("/%1$s").toString();

		try {
			versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to the version code as text, and then to an empty string if the package
			// still can't be found.
			try {
			versionName = String.valueOf(getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode);
			} catch (PackageManager.NameNotFoundException e2) {
				versionName = "";
			}
		}
		
		// getIdentifier returns 0 when the platform has no such id, and in that case the title
		// lookup is skipped.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		if (titleId != 0){
			//The title view has no id of our own, so look it up by the platform's action_bar_title id
			try{
				TextView titleResource = (TextView) findViewById(titleId);
				if(titleResource != null){
					// The colour comes from the skin's "TitleColor" setting, with a built-in
					// default string when the setting is absent.
					titleResource.setTextColor(ColorUtils.parseColor(getSettings().getString("TitleColor", "FF40FF00")));
				}
			}catch(ClassCastException cce){
				Log.e("ActionBar", "Cannot cast ActionBarTitle to a TextView. This could indicate a layout change");
			}
		}
		
	    flurryParams = new HashMap<String, String>();
	    
		// The "instance_id" parameter is added only when a positive instance id is selected.
		long instanceId = Instance.getSelectedInstanceId(getSettings());
		if (instanceId > 0) {
			putFlurryParam("instance_id", String.valueOf(instanceId));
		}
		
		//Construct the Clear Stack Receiver BroadcastReceiver
		this.clearStackReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Any broadcast that matches the filter below finishes this activity.
				finish();
			}
		};
		
		//Construct a new Intent Filter object.
		IntentFilter filter = new IntentFilter();
		
		//Add the desired action to the filter.
		filter.addAction("com.package.ACTION_CLEARSTACK");
		
		//register this new receiver with the system.
		this.registerReceiver(clearStackReceiver, filter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads the preferences if they are missing, so the Flurry key lookup below always has
		// settings to read.
		if (settings == null) {
			settings = LowerCasePreferences.globalSettings(this);
			skinName = LowerCasePreferences.getSelectedSkin(this);
		}
		
		if (getSettings() == null) {
			setSettings(LowerCasePreferences.settingsNamed(this, skinName));
		}
		// A missing or empty key turns off every Flurry call in onStart, onResume, onPause and
		// onStop.
		flurryApiKey = getSettings().getString("FlurryAPIKeyAndroid", null);
		if (!StringUtils.isEmpty(flurryApiKey)) {
			FlurryAgent.setLogEnabled(false);
			FlurryAgent.onStartSession(this, flurryApiKey);			
		}
	}

	@Override
	public void onResume() {
		AnalyticsHelper.trackResume(this);
		// The resumed flag is set before super.onResume and cleared before super.onPause, so
		// isActivityResumed reports it.
		setActivityResumed(true);
		super.onResume();
		if (!StringUtils.isEmpty(flurryApiKey) && !StringUtils.isEmpty(flurryEventName)) {
			// The true argument makes this a timed event; onPause ends it under the same event
			// name.
			FlurryAgent.logEvent(flurryEventName, flurryParams, true);
		}
	}

	@Override
	public void onPause() {
		setActivityResumed(false);
		super.onPause();
		if (!StringUtils.isEmpty(flurryApiKey) && !StringUtils.isEmpty(flurryEventName)) {
			FlurryAgent.endTimedEvent(flurryEventName);
		}
		AnalyticsHelper.trackPause(this);
	}

	@Override
	protected void onDestroy()
	{
		// Pairs with the registerReceiver call in onCreate.
		this.unregisterReceiver(clearStackReceiver);
		
		super.onDestroy();
		AnalyticsHelper.trackDestroy(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (!StringUtils.isEmpty(flurryApiKey)) {
			FlurryAgent.onEndSession(this);
		}
		AnalyticsHelper.trackStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false when a subclass has no menu means no options menu is shown.
		if (hasOptionsMenu()) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			BitmapDrawable icon;
			// The schedule item needs all four conditions: the subclass opts in, HideMySchedule is
			// off, Event favorites are enabled, and MultipleInstanceSchedules is off.
			if (showsScheduleAction() && !LowerCasePreferences.hasGeneralFlag(FeatureFlags.HideMySchedule) && LowerCasePreferences.hasFlag("Event", SocialFlags.FavoritesEnabled) && !LowerCasePreferences.hasGeneralFlag(FeatureFlags.MultipleInstanceSchedules)) {
				icon = new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "button_title_bookmarks.png"));
				// Scales the skin bitmap to the display density so the icon keeps its intended
				// size.
				icon.setTargetDensity(dm);
				// Order 10 puts this after items that subclasses add at lower orders;
				// onOptionsItemSelected handles this id.
				menu.add(0, R.id.my_schedule_action_item, 10, "My Schedule")
					.setIcon(icon)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);				
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.my_schedule_action_item: // Event
			showMySchedule();
			return true;
		}		
		return false;
	}

	public void showMySchedule() {
		int typeName = DataType.Event.getCode();
		Navigator.launch(this, getSettings(), getSupportFragmentManager(),
				typeName, -1L, "My Schedule", "showMySchedule");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ActivityResultListener listener;
		listener = pendingResults.get(requestCode);
		if (listener != null) {
			// Other result codes invoke nothing and keep the listener registered; super is always
			// called.
			switch (resultCode) {
			case Activity.RESULT_OK:
				listener.onResultOk(data);
				pendingResults.remove(requestCode);
				break;
			case Activity.RESULT_CANCELED:
				listener.onResultCanceled(data);
				pendingResults.remove(requestCode);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected abstract boolean hasOptionsMenu();
	
	protected abstract boolean showsScheduleAction();
	
	protected LowerCasePreferences getGlobalSettings() {
		return settings;
	}

	protected void setFlurryEventName(String eventName) {
		this.flurryEventName = eventName;
	}
	
	protected void setRootView(View rootView) {
		this.rootView = rootView;
	}
	
	protected void setReady(boolean ready) {
		this.ready = ready;
	}

	protected boolean isReady() {
		return ready;
	}	
	
	protected void setActivityResumed(boolean resumed) {
		this.resumed = resumed;
	}

	protected boolean isActivityResumed() {
		return resumed;
	}	
	
	protected View getRootView() {
		return rootView;
	}
	
	protected String getActivityNameFormat() {
		return activityNameFormat;
	}
	
	public String getSkinPathFormat() {
		return skinPathFormat;
	}
	
	public String getSkinName() {
		return skinName;
	}
	
	protected String getFlurryApiKey() {
		return flurryApiKey;
	}
	
	/**
	 * Returns the previous value for the key, or null if there was none.
	 */
	protected String putFlurryParam(String key, String value) {
		return flurryParams.put(key, value);
	}
}
