/*
 * Binds menu rows from a cursor either as list rows (viewType 0) or as grid items (any other
 * value), keeping child views in a LabelIconHolder tag. newView picks the layout and, for list
 * rows, sets the text color and a pressed or unpressed background. bindView sets grid icons and
 * label text, with the text size chosen by name length. Image paths come from imagePattern with a
 * file name put in.
 */
package com.dradetia.mjf.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.holders.LabelIconHolder;

public class MenuCursorAdapter extends CursorAdapter {
	
	/**
	 * bindView draws icons only for 1, so any other nonzero value gets the grid layout with no
	 * icon.
	 */
	private int viewType;
	private int textColor;
	private int cellColor;
	/**
	 * A format string whose placeholder receives an image file name.
	 */
	private String imagePattern;

	public MenuCursorAdapter(Context context, Cursor c, int viewType, int textColor, int cellColor, String imagePattern) {
		super(context, c, 0);
		this.viewType = viewType;
		this.textColor = textColor;
		this.cellColor = cellColor;
		this.imagePattern = imagePattern;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LabelIconHolder holder = (LabelIconHolder) view.getTag();
		
		if (this.viewType == 1) {
			// grid
			StateListDrawable sld = new StateListDrawable();
			// The pressed image is the Image column with ".png" replaced, e.g. "home.png" becomes
			// "home_pressed.png".
			sld.addState( new int[] {android.R.attr.state_pressed}, 
			        new BitmapDrawable(context.getResources(), 
			        		String.format(this.imagePattern, 
			        				cursor.getString(cursor.getColumnIndex("Image")).replace(".png", "_pressed.png"))) );
			sld.addState( new int[] {-android.R.attr.state_pressed}, 
					new BitmapDrawable(context.getResources(), 
							String.format(this.imagePattern, 
									cursor.getString(cursor.getColumnIndex("Image")))) );		
			holder.icon.setImageDrawable(sld);
		} 
		
		// label is set only for list rows, so grid items skip this.
		if (holder.label != null) {
			String menuName = cursor.getString(cursor.getColumnIndex("Name"));
			holder.label.setText(menuName);
			
			// E.g. 22 characters give size 12, 19 give 14, and 18 or fewer give 16.
			if (menuName.length() > 20) {
				holder.label.setTextSize(12);
			} else if (menuName.length() > 18) {
				holder.label.setTextSize(14);
			} else {
				holder.label.setTextSize(16);
			}
		}
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		LabelIconHolder holder = new LabelIconHolder();
		View view = null;
		
		if (this.viewType == 0) {
			// list
			view = inflater.inflate(R.layout.menu_list_item, null);
			
			holder.label = (TextView) view.findViewById(R.id.menu_name);
			holder.label.setTextColor(textColor);
			
			StateListDrawable sld = new StateListDrawable();
			// Each state set matches only pressed or only unpressed, so the order of the two
			// states does not matter here.
			sld.addState( new int[] {-android.R.attr.state_pressed}, new BitmapDrawable(context.getResources(), 
							String.format(this.imagePattern, "menu_cellback.png")) );
			sld.addState( new int[] {android.R.attr.state_pressed}, new BitmapDrawable(context.getResources(), 
							String.format(this.imagePattern, "menu_cellback_pressed.png")) );
			
			view.setBackgroundDrawable(sld);
			
			// A nonzero cellColor replaces the pressed or unpressed background with a plain color.
			if (cellColor != 0) {
				view.setBackgroundColor(cellColor);
			}
			
		} else {
			// grid
			view = inflater.inflate(R.layout.menu_grid_item, null);
		}	
		// Both layouts must contain menu_image, because the holder takes the icon from either one.
		holder.icon = (ImageView) view.findViewById(R.id.menu_image);

		view.setTag(holder);
		return view;
	}
}
