/*
 * Shows each cursor row's Name in a cell whose layout is chosen from the DetailCellType value in
 * the item's settings. The row's Url is kept in the view's holder. newView builds the cell and its
 * LabelHolder, and bindView refills them for each row.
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
import com.dradetia.mjf.enums.CellType;
import com.dradetia.mjf.holders.LabelHolder;
import com.dradetia.mjf.util.LowerCasePreferences;

public class DetailCursorAdapter extends CursorAdapter {
	private LowerCasePreferences settings;
	
	private int cellType;
	private int textColor;

	public DetailCursorAdapter(Context context, Cursor cursor, int textColor, String itemKey) {
		super(context, cursor, 0);
		
		this.settings = LowerCasePreferences.settingsNamed(context, itemKey);
		
		this.textColor = textColor;
		
		// Defaults to 2 when the setting is absent; newView maps this value to a layout for every
		// cell.
		cellType = settings.getInt("DetailCellType", 2);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LabelHolder tag = (LabelHolder) view.getTag();
		TextView label = tag.label;
		label.setText(cursor.getString(cursor.getColumnIndex("Name")));
		
		int contentIdx = cursor.getColumnIndex("Url");
		// The Url is only stored on the holder for later use; it is not displayed.
		if (contentIdx != - 1)
			tag.text = cursor.getString(contentIdx);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup group) {
		int cellLayout = CellType.getLayoutResId(CellType.fromIndex(cellType));
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View view = inflater.inflate(cellLayout, null);
        LabelHolder tag = new LabelHolder();
		TextView label = (TextView) view.findViewById(R.id.list_item_row1);
        tag.label = label;
        label.setTextColor(textColor);
        view.setTag(tag);
		return view;
	}
	
}
