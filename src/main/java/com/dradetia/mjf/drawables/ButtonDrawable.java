package com.dradetia.mjf.drawables;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * A skinned button image per state: the file names (formatted into the skin path) for the normal,
 * pressed, disabled, selected and focused states.
 */
public class ButtonDrawable extends StateListDrawable {

	public ButtonDrawable(Context context, String skinPath, String normal, String pressed, String disabled,
			String selected, String focused) {
		addState(new int[] { android.R.attr.state_pressed }, image(context, skinPath, pressed));
		addState(new int[] { -android.R.attr.state_enabled }, image(context, skinPath, disabled));
		addState(new int[] { android.R.attr.state_selected }, image(context, skinPath, selected));
		addState(new int[] { android.R.attr.state_focused }, image(context, skinPath, focused));
		addState(new int[] {}, image(context, skinPath, normal));
	}

	private static BitmapDrawable image(Context context, String skinPath, String name) {
		return new BitmapDrawable(context.getResources(), String.format(skinPath, name));
	}
}
