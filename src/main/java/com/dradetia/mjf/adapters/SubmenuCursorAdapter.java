/*
 * Lists cursor rows as submenu entries: each row's "Name" is drawn over a cell background built
 * from the skin, with text and cell colours taken from settings. Every entry's click goes to one
 * listener set from outside, and the clicked view's tag holds the row's cursor position. The skin
 * is read at each bind, so setSkin should come before rows are bound.
 */
package com.dradetia.mjf.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.drawables.CellBackgroundDrawable;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.views.GenericImageViewButton;

public class SubmenuCursorAdapter extends CursorAdapter  {
	private View.OnClickListener itemClickListener;	
	
	/**
	 * Colour keys are read from these preferences once, in the constructor.
	 */
	LowerCasePreferences settings;
	private String skin;

	/**
	 * Parsed once, so colour changes in settings made later do not reach this adapter.
	 */
	private int textColor;
	private int cellColor;
	
	public SubmenuCursorAdapter(Context context, Cursor cursor, LowerCasePreferences settings) {
		super(context, cursor, 0);

		this.settings = settings;
		
		// Missing keys fall back to opaque white text on a grey cell.
		this.textColor = ColorUtils.parseColor(this.settings.getString("MenuTextColor", "#ffffffff"));
		this.cellColor = ColorUtils.parseColor(this.settings.getString("MenuCellColor", "#ff666666"));
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView label = (TextView)view.findViewById(R.id.submenu_list_item_name);
		label.setTextColor(this.textColor);
		label.setText(cursor.getString(cursor.getColumnIndex("Name")));
		
		GenericImageViewButton button = (GenericImageViewButton)view.findViewById(R.id.list_item_background);

		// A new background drawable is built on every bind, including for recycled views, so it
		// always matches the current skin and colour.
		button.setImageDrawable(new CellBackgroundDrawable(context, this.skin, "menu_cellback_off.png", "menu_cellback_off.png", this.cellColor, this.cellColor));
		
		// The cursor position in the tag is what lets the single shared listener tell which row
		// was tapped.
		button.setTag(cursor.getPosition());
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The field is read when the click happens, not at bind time, so a listener set
				// after binding still applies.
				itemClickListener.onClick(view);
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The context passed in must be an Activity, or this cast throws.
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		View view = inflater.inflate(R.layout.submenu_list_item, null);
		return view;
	}

	public void setSkin(String skin) {
		this.skin = skin;
	}
	
	public void setItemClickListener(View.OnClickListener listener) {
		this.itemClickListener = listener;
	}

}
