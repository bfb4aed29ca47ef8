package com.dradetia.mjf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A page's first-visit hint: its text, and a tap anywhere on it to close it.
 */
public class HintView extends TextView {

	public HintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setContent(String text) {
		setText(text);
	}

	public void setListener(OnClickListener listener) {
		setOnClickListener(listener);
	}
}
