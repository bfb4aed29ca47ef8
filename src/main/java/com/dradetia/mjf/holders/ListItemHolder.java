/*
 * Holds a list item's data, such as timestamp, selection, name, description, url, parent id and
 * expandability, together with the views that draw it, including badge, photo, indicator, divider
 * and layouts.
 */
package com.dradetia.mjf.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ListItemHolder {
	public long timestamp;
	public boolean selected;
	public String name, descriptionText, url;
	public long parentId;
	public boolean expandable;
	public TextView description;
	public ImageView indicator, openButton;
	public View spacer;
	public RelativeLayout rootLayout;
	public ImageView badge;
	public TextView title;
	public TextView subtitle;
	public ImageView photo;
	public RelativeLayout container;
	public View divider;
}
