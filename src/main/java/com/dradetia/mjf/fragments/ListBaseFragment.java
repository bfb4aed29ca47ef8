/*
 * List-based twin of the skinned fragment base. onCreate loads the selected skin's settings and a
 * pattern for activity class names. onStart reads the Flurry key, and onResume and onPause open
 * and close a timed event only when that key is non-empty. Subclasses can replace the settings,
 * look up the "IsChildApp" flag and resolve a layout id from arguments or from their constructor.
 */
package com.dradetia.mjf.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StringUtils;

import java.util.HashMap;

public class ListBaseFragment extends ListFragment {

	private LowerCasePreferences settings;
	private String flurryEventName;
	private String skinName;
	private HashMap<String, String> flurryParams = null;
	private String flurryApiKey;
	private View rootView;

	private String activityClassPattern;

	private int layoutId = -1;
	
	public ListBaseFragment() {
		
		this.flurryEventName = "";

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		skinName = LowerCasePreferences.getSelectedSkin(getActivity());
		settings = LowerCasePreferences.settingsNamed(getActivity(), skinName);
		super.onCreate(savedInstanceState);
		// Gives "<package>.activities.%1$s". Formatting it with an activity's simple name yields
		// that activity's full class name under this package.
		activityClassPattern = new StringBuilder(getActivity().getPackageName()).append(".activities.%1$s").toString();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {

		super.onStart();
		flurryApiKey = settings.getString("AndroidFlurryAPIKey", null);
	}

	@Override
	public void onResume() {

		super.onResume();
		if (!StringUtils.isEmpty(flurryApiKey)) {
			// The timed event started here is ended in onPause under the same name, and only when
			// the same key check passes.
			FlurryAgent.logEvent(flurryEventName, flurryParams, true);
		}
	}

	@Override
	public void onPause() {

		super.onPause();
		if (!StringUtils.isEmpty(flurryApiKey)) {
			FlurryAgent.endTimedEvent(flurryEventName);
		}
	}

	protected void setFlurryEventName(String eventName) {

		flurryEventName = eventName;
	}

	/**
	 * onCreate assigns settings from the selected skin, so a value set before onCreate is
	 * overwritten there.
	 */
	protected void setSettings(LowerCasePreferences instance) {

		settings = instance;
	}

	protected LowerCasePreferences getSettings() {

		return settings;
	}

	protected void setRootView(View view) {
		
		rootView = view;
	}
	
	protected String getActivityClassPattern() {
		
		return activityClassPattern;
	}
	
	protected String getSkinName() {
		
		return skinName;
	}
	
	/**
	 * The "com.dradetia.layout_id" argument wins over the value given to setLayoutId. Without
	 * either, the result is -1.
	 */
	protected int getLayoutId() {
		
		if (getArguments() != null) {
			return getArguments().getInt("com.dradetia.layout_id", layoutId);
		} else {
			return layoutId;
		}
	}

	protected boolean isChildApp() {

		// Defaults to false when the skin settings have no "IsChildApp" entry. It needs settings
		// to be set, so call it only after onCreate.
		return getSettings().getBoolean("IsChildApp", false);
	}
	
	protected void setLayoutId(int layoutId) {
		
		this.layoutId = layoutId;
	}
}
