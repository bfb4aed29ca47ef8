/*
 * Wraps the support ViewPager so that swiping can be switched off. While pagingEnabled is false,
 * both touch handlers return false without calling the base class, so drags neither start nor
 * change a page.
 */
package com.dradetia.mjf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPager extends android.support.v4.view.ViewPager {
	private boolean pagingEnabled = true;
	
	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		return this.pagingEnabled ? super.onTouchEvent(motionEvent) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		return this.pagingEnabled ? super.onInterceptTouchEvent(motionEvent) : false;
	}
	
	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}
}
