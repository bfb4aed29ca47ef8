/*
 * Uses the View scroll-X and hardware-acceleration calls from the platform, keeping the fallback's
 * plain posting for animation runnables.
 */
package com.dradetia.mjf.gridsched.compat;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class ViewHelperApi14 extends ViewHelper.FallbackViewHelper {
	
	public ViewHelperApi14(View view) {
		super(view);
	}

	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void setScrollX(int value) {
		view.setScrollX(value);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean isHardwareAccelerated() {
		return view.isHardwareAccelerated();
	}
}
