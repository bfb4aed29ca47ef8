/*
 * Keeps a row's label view and icon view for reuse.
 */
package com.dradetia.mjf.holders;

import android.widget.ImageView;
import android.widget.TextView;

public class LabelIconHolder {
	public TextView label;
	public ImageView icon;
}
