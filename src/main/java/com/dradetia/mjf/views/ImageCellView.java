package com.dradetia.mjf.views;

import android.content.Context;

import com.dradetia.mjf.enums.CellType;
import com.dradetia.mjf.util.LowerCasePreferences;

/**
 * A timeline entry with a large picture: videos and slideshows.
 */
public class ImageCellView extends FeedGroupView {

	public ImageCellView(Context context, LowerCasePreferences settings, String pathPattern) {
		super(context, settings, pathPattern);
	}

	@Override
	protected CellType getCellLayoutType() {
		return CellType.Timeline_Large;
	}
}
