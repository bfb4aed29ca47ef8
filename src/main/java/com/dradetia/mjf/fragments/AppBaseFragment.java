/*
 * Shared base for skinned screens. onCreate looks up the selected skin, loads that skin's settings
 * and builds a path format into the skin's storage folder. onStart reads the Flurry API key from
 * those settings, and onResume and onPause open and close a timed Flurry event only when that key
 * is non-empty. Subclasses name the event and keep their root view here, and they resolve their
 * layout id from arguments or from their constructor.
 */
package com.dradetia.mjf.fragments;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragment;
import com.flurry.android.FlurryAgent;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.util.StringUtils;

import java.util.HashMap;

public class AppBaseFragment extends SherlockFragment {
	
	private LowerCasePreferences settings;
	private String flurryEventName;
	private String packageName;
	private String skinName;
	private HashMap<String, String> flurryParams = null;
	private String flurryApiKey;
	private String skinPath;
	private String activityClassPattern;
	private View rootView;
	
	private int layoutId = -1;
	
	public AppBaseFragment() {
		
		this.flurryEventName = "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Settings stay null until this runs, so getSettings and onStart rely on onCreate having
		// happened first, which the fragment lifecycle ensures.
		skinName = LowerCasePreferences.getSelectedSkin(getActivity());
		settings = LowerCasePreferences.settingsNamed(getActivity(), skinName);
		super.onCreate(savedInstanceState);

		packageName = getActivity().getPackageName();
		activityClassPattern = new StringBuilder(packageName).append(".activities.%1$s").toString();
		// skinPath is a format string with one slot. Formatting it with "menu_logo.png" gives
		// "<skins dir>/<selected skin>/menu_logo.png".
		skinPath = new StringBuilder(StorageUtils.getDirectory(getActivity(), "skins", false, true).getPath()).append("/").append(skinName)
				.append("/%1$s").toString();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {

		super.onStart();
		// The key is reread on every start, so a changed setting takes effect on the next start. A
		// missing key gives null, and that turns off both Flurry calls below.
		flurryApiKey = settings.getString("AndroidFlurryAPIKey", null);
	}

	@Override
	public void onResume() {

		super.onResume();
		if (!StringUtils.isEmpty(flurryApiKey)) {
			// Passing true makes this a timed event, which onPause closes under the same name.
			// Both calls sit behind the same key check, so they stay paired.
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

	/**
	 * Call this before onResume. The event is empty-named until then, and a name changed between
	 * resume and pause would end a different event than the one started.
	 */
	protected void setFlurryEventName(String eventName) {

		flurryEventName = eventName;
	}
		
	protected LowerCasePreferences getSettings() {

		return this.settings;
	}

	protected void setRootView(View view) {
		
		rootView = view;
	}
	
	protected View getRootView() {
		
		return rootView;
	}

	protected String getSkinName() {

		return this.skinName;
	}
	
	public String getSkinPath(){
		
		return skinPath;
	}
	
	/**
	 * The "com.dradetia.layout_id" argument wins over the constructor value; -1 when neither was
	 * set.
	 */
	protected int getLayoutId() {
		
		if (getArguments() != null) {
			return getArguments().getInt("com.dradetia.layout_id", layoutId);
		} else {
			return layoutId;
		}
	}
	
	protected void setLayoutId(int layoutId) {
		
		this.layoutId = layoutId;
	}
}
