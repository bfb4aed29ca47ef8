/*
 * Returns a wrapper around a view, chosen by API level, for horizontal scrolling, animation-frame
 * posting and hardware-acceleration checks.
 */
package com.dradetia.mjf.gridsched.compat;

import android.os.Build;
import android.util.Log;
import android.view.View;

/**
 * Picks the view helper that fits the device's API level
 */
public class ViewHelper {

	public static final ViewHelper.BaseViewHelper create(View view) {
		// Newest level first: 16 and up get Api16, 14 and 15 get Api14, and older levels get the
		// fallback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return new ViewHelperApi16(view);
		}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return new ViewHelperApi14(view);
		}else {
			return new ViewHelper.FallbackViewHelper(view);
		}
	}
	
	public static abstract class BaseViewHelper {

		protected View view;
		
		protected BaseViewHelper(View view) {
			this.view = view;
		}
		
		public abstract void setScrollX(int value);
		public abstract void postOnAnimation(Runnable r);
		public abstract boolean isHardwareAccelerated();
	}
	
	public static class FallbackViewHelper extends ViewHelper.BaseViewHelper {
		
		public FallbackViewHelper(View view) {
			super(view);
		}

		@Override
		public void postOnAnimation(Runnable r) {
			// Without animation-frame posting, the runnable goes to the view's message queue.
			view.post(r);
		}

		@Override
		public void setScrollX(int value) {
			Log.d("ViewHelper", "setScrollX: " + value);
			// Vertical scroll is kept; only X moves.
			view.scrollTo(value, view.getScrollY());
		}
		
		@Override
		public boolean isHardwareAccelerated() {
			// Always reports false here.
			return false;
		}
	}

}
