package com.dradetia.mjf.drawables;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * The favourite toggle of a cell: the skin's "on" image while selected and its "off" image
 * otherwise, as a bookmark (events) or as a star (the other types).
 */
public class BookmarkDrawable extends StateListDrawable {

	public BookmarkDrawable(Context context, String skinPath, boolean bookmark) {
		String name = bookmark ? "button_list_bookmark_%1$s.png" : "button_list_favorite_%1$s.png";
		addState(new int[] { android.R.attr.state_selected },
				new BitmapDrawable(context.getResources(), String.format(skinPath, String.format(name, "on"))));
		addState(new int[] {},
				new BitmapDrawable(context.getResources(), String.format(skinPath, String.format(name, "off"))));
	}
}
