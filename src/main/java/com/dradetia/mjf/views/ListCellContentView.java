package com.dradetia.mjf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The body of a list cell (image, text rows, gutter and user data), below its header separator.
 */
public class ListCellContentView extends RelativeLayout {

	public ListCellContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
