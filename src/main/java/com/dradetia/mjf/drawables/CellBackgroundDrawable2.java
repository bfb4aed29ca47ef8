package com.dradetia.mjf.drawables;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.dradetia.mjf.util.StorageUtils;

/**
 * A cell's background in one state: the named image of a skin, or the colour where the skin has
 * no such image.
 */
public class CellBackgroundDrawable2 extends LayerDrawable {

	public CellBackgroundDrawable2(Context context, String skinName, String image, int color) {
		super(new Drawable[] { CellBackgroundDrawable.layer(context,
				StorageUtils.getDirectory(context, "skins", false, true).getPath() + "/" + skinName + "/%1$s", image, color) });
	}
}
