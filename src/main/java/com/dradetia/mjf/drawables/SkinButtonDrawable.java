/*
 * Builds a sort-button background from two skin images: the "on" image while the view is selected
 * or pressed, and the "off" image otherwise.
 */
package com.dradetia.mjf.drawables;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * A tab-like button of the skin: button_sort_on.png while selected or pressed, button_sort_off.png
 * otherwise.
 */
public class SkinButtonDrawable extends StateListDrawable {

	public SkinButtonDrawable(Context context, String skinPath) {
		// One bitmap drawable serves both the selected and the pressed entries, so the file is
		// loaded only once.
		BitmapDrawable on = new BitmapDrawable(context.getResources(), String.format(skinPath, "button_sort_on.png"));
		addState(new int[] { android.R.attr.state_selected }, on);
		addState(new int[] { android.R.attr.state_pressed }, on);
		// The catch-all entry comes last because StateListDrawable picks the first entry whose
		// states match.
		addState(new int[] {},
				new BitmapDrawable(context.getResources(), String.format(skinPath, "button_sort_off.png")));
	}
}
