/*
 * Builds a two-state button background from images in the skin folder: the pressed image while the
 * view is pressed, and the plain image in every other state.
 */
package com.dradetia.mjf.drawables;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * A skinned button's background: button_pressed.png while pressed, button.png otherwise.
 */
public class ButtonBackgroundDrawable extends StateListDrawable {

	public ButtonBackgroundDrawable(Context context, String skinPathFormat) {
		addState(new int[] { android.R.attr.state_pressed },
				new BitmapDrawable(context.getResources(), String.format(skinPathFormat, "button_pressed.png")));
		// The empty state set matches any state, so it goes last; StateListDrawable uses the first
		// entry that matches, and an earlier catch-all would hide the pressed image.
		addState(new int[] {}, new BitmapDrawable(context.getResources(), String.format(skinPathFormat, "button.png")));
	}
}
