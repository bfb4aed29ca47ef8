/*
 * Pairs an event's data, such as time, reminder minutes, all-day flag, colour and texts, with the
 * date, time, icon and arrow views that show it.
 */
package com.dradetia.mjf.holders;

import android.widget.ImageView;
import android.widget.TextView;

public class EventViewHolder {
	public boolean reminderOn, allDay;
	public long time;
	public int reminderMinutes;
	public TextView dateView;
	public TextView timeView;
	public String title, location, subtitle;
	public ImageView iconView;
	public ImageView arrowView;
	public int color;
}
