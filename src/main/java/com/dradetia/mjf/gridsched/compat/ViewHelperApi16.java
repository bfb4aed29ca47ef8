/*
 * Adds postOnAnimation, which runs the runnable on the next animation frame rather than as a plain
 * message.
 */
package com.dradetia.mjf.gridsched.compat;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class ViewHelperApi16 extends ViewHelperApi14 {

	public ViewHelperApi16(View view) {
		super(view);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void postOnAnimation(Runnable r) {
		view.postOnAnimation(r);
	}

}
