package com.dradetia.mjf.drawables;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.io.File;

/**
 * A cell's background: the skin's image for the normal and the pressed state (file names formatted
 * into the skin path), or the state's colour where the skin has no such image.
 */
public class CellBackgroundDrawable extends StateListDrawable {

	public CellBackgroundDrawable(Context context, String skinPath, String image, String pressedImage, int color,
			int pressedColor) {
		addState(new int[] { android.R.attr.state_pressed }, layer(context, skinPath, pressedImage, pressedColor));
		addState(new int[] {}, layer(context, skinPath, image, color));
	}

	private static Drawable layer(Context context, String skinPath, String image, int color) {
		String path = String.format(skinPath, image);
		if (image.length() > 0 && new File(path).isFile()) {
			return new BitmapDrawable(context.getResources(), path);
		}
		return new ColorDrawable(color);
	}
}
