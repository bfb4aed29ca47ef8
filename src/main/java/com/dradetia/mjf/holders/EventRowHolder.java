/*
 * Keeps an event row's title, time and subtitle views and its icon.
 */
package com.dradetia.mjf.holders;

import android.widget.ImageView;
import android.widget.TextView;

public class EventRowHolder {
	public TextView title;
	public TextView time;
	public TextView subtitle;
	public ImageView icon;
}
