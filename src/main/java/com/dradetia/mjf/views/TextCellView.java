package com.dradetia.mjf.views;

import android.content.Context;

import com.dradetia.mjf.enums.CellType;
import com.dradetia.mjf.util.LowerCasePreferences;

/**
 * A timeline entry of text with a small picture.
 */
public class TextCellView extends FeedGroupView {

	public TextCellView(Context context, LowerCasePreferences settings, String pathPattern) {
		super(context, settings, pathPattern);
	}

	@Override
	protected CellType getCellLayoutType() {
		return CellType.Timeline_Small;
	}
}
