/*
 * Keeps a button row's title and subtitle views, image button and two layouts for reuse.
 */
package com.dradetia.mjf.holders;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.views.GenericImageViewButton;

public class ButtonRowHolder {
	public TextView title, subtitle;
	public GenericImageViewButton button;
	public RelativeLayout topRow, bottomRow;
}
