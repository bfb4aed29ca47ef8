package com.dradetia.mjf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The header above a feed that a pull down reveals: its arrow, text and progress say whether
 * letting go refreshes the feed.
 */
public class RefreshPullDownView extends LinearLayout {

	public RefreshPullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
