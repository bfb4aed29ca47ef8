/*
 * Lists scavenger items from a cursor with name, description and point value, and shows an icon
 * loaded from completed_stamp.png when ParentID is nonzero. newView inflates a row, colors its
 * texts from the CellTextColor setting, loads that icon from the skin folder and stores an
 * EventRowHolder as the tag. bindView fills the holder from the cursor columns.
 */
package com.dradetia.mjf.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.holders.EventRowHolder;
import com.dradetia.mjf.util.ColorHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;

public class ScavengerListCursorAdapter extends CursorAdapter {
	
	private int altCellColor;
	private Resources resources;
	private LowerCasePreferences settings;
	private String skinPathPattern;
	private int cellColor;
	private int cellColorAlpha;
	private ColorHelper styleHelper;
	private String skinName;

	public ScavengerListCursorAdapter(Context context, Cursor c,
			LowerCasePreferences settings, Resources r, String skinName) {
		super(context, c, 0);
		// The field comes from the selected skin in preferences, while skinPathPattern below uses
		// the constructor's skinName argument, so the two can differ.
		this.skinName = LowerCasePreferences.getSelectedSkin(context);
		this.settings = settings;
		this.resources = r;
		this.styleHelper = new ColorHelper(context, this.skinName);
		
		this.skinPathPattern = StorageUtils.getDirectory(context, "skins", false, true).getPath() + 
				"/" + skinName + "/%1$s";		
		
		cellColor = ColorUtils.parseColor(this.settings.getString("CellColor", "00000000"));
		altCellColor = ColorUtils.parseColor(this.settings.getString("AltCellColor", "00000000"));
		cellColorAlpha = ColorUtils.getAlpha(this.settings.getString("CellColor", "00000000"));
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		EventRowHolder holder = (EventRowHolder) view.getTag();
				
		holder.title.setText(cursor.getString(cursor
				.getColumnIndex("Name")));
		holder.subtitle.setText(cursor.getString(
				cursor.getColumnIndex("Description")).replace("\r", ""));		
		
		// Singular only for exactly "1": "1 point", but "0 points" and "5 points".
		if ("1".equals(cursor.getString(
				cursor.getColumnIndex("PointValue")))) {
			holder.time.setText(cursor.getString(
					cursor.getColumnIndex("PointValue")) + " point");
		} else {
			holder.time.setText(cursor.getString(
					cursor.getColumnIndex("PointValue")) + " points");
		}
		
		// A nonzero ParentID shows the icon; zero hides it.
		if (cursor.getInt(
				cursor.getColumnIndex("ParentID")) != 0) {
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.GONE);
		}

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View view = inflater.inflate(R.layout.scavenger_list_list_item, null);
		
		// Read on each newView, so a changed setting reaches only newly inflated rows.
		int textColor = ColorUtils.parseColor(this.settings.getString("CellTextColor", "FF40FF00"));
		
		EventRowHolder holder = new EventRowHolder();

		holder.title = (TextView) view.findViewById(R.id.scavenger_list_name);
		holder.title.setTextColor(textColor);		
		holder.subtitle = (TextView) view.findViewById(R.id.scavenger_list_description);
		holder.subtitle.setTextColor(textColor);
		holder.time = (TextView) view.findViewById(R.id.scavenger_list_points);
		holder.time.setTextColor(textColor);
		
		holder.icon = (ImageView) view.findViewById(R.id.scavenger_list_completed);
		// The image is decoded from the skin file once per inflated row, not on each bind.
		holder.icon.setImageDrawable(new BitmapDrawable(this.resources, String.format(this.skinPathPattern, "completed_stamp.png")));

		view.setTag(holder);		
		return view;
	}

	public ColorHelper getStyleHelper() {
		return styleHelper;
	}

	public void setStyleHelper(ColorHelper styleHelper) {
		this.styleHelper = styleHelper;
	}

	@Override
	public Cursor swapCursor(Cursor c) {
		return super.swapCursor(c);
	}
	
	
}
