package com.dradetia.mjf.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Base of the detail fragments: an empty header above the detail's cards, the root view, the
 * skin's name and the name pattern of the app's activities.
 */
public class BaseFragment extends AppBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout header = new LinearLayout(getActivity());
		header.setOrientation(LinearLayout.VERTICAL);
		return header;
	}

	/** Keeps the fragment's root view. */
	protected void setSettingsPrefix(View view) {
		setRootView(view);
	}

	/** The skin's name, which the detail cards find their images by. */
	protected String getProjection() {
		return getSkinName();
	}

	protected String getActivityClassPattern() {
		return getActivity().getPackageName() + ".activities.%1$s";
	}
}
