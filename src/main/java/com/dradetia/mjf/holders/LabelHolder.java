/*
 * Pairs a label's text with the view that displays it.
 */
package com.dradetia.mjf.holders;

import android.widget.TextView;

public class LabelHolder {
	public String text;
	public TextView label;
}
