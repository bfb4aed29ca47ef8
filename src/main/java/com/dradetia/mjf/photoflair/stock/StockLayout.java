/*
 * Builds a RelativeLayout that fills its parent and holds one full-size FrameLayout, which callers
 * fetch with getWebContainer to place content in. The container is created during construction, so
 * it exists as soon as the constructor returns.
 */
package com.dradetia.mjf.photoflair.stock;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class StockLayout extends RelativeLayout {

	private FrameLayout webContainer;

	public StockLayout(Context context) {
		super(context);
		
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		setupLayout();
	}

	public void setupLayout() {
		getContext().getResources();
		createWebContainer();
	}

	/**
	 * The context must be an Activity, or the cast to reach the window manager throws
	 * ClassCastException.
	 */
	private void createWebContainer() {
		getContext().getResources();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		webContainer = new FrameLayout(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(webContainer, params);
	}

	public FrameLayout getWebContainer() {
		return webContainer;
	}

}
