package com.dradetia.mjf.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Plain field bag; references start null, timestamp zero and selected false until assigned.
 */
public class ListItemHolder {
	public long timestamp;
	public boolean selected;
	public String description, name;
	public View indicator;
	public ImageView badge;
	public TextView title;
	public TextView subtitle;
	public ImageView photo;
	public RelativeLayout container;
	public View divider;
}
