/*
 * Builds a check box image from two skin files: the "on" image while the view is selected, and the
 * "off" image in every other state.
 */
package com.dradetia.mjf.drawables;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * A skinned check box: filter_check_on.png while selected, filter_check_off.png otherwise.
 */
public class CheckboxDrawable extends StateListDrawable {

	public CheckboxDrawable(Context context, String skinPath) {
		addState(new int[] { android.R.attr.state_selected },
				new BitmapDrawable(context.getResources(), String.format(skinPath, "filter_check_on.png")));
		// The empty state set matches every state, so it must stay after the selected entry;
		// placed first, it would always win.
		addState(new int[] {},
				new BitmapDrawable(context.getResources(), String.format(skinPath, "filter_check_off.png")));
	}
}
