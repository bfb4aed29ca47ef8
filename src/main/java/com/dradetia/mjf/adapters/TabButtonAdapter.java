/*
 * Shows each cursor row as a plain Button labelled with its "Name" column, with a skin-based
 * background and the tab text style. The protected constructor passes no context or cursor, so a
 * cursor must be supplied later.
 */
package com.dradetia.mjf.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dradetia.mjf.R;
import com.dradetia.mjf.drawables.SkinButtonDrawable;

public class TabButtonAdapter extends CursorAdapter {

	private String skin;

	protected TabButtonAdapter() {
		super(null, null, 0);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Button button = (Button)view;
		button.setText(cursor.getString(cursor.getColumnIndex("Name")));
		// A fresh drawable is created on each bind, so recycled buttons never share one.
		button.setBackgroundDrawable(new SkinButtonDrawable(view.getContext(), this.skin));
		button.setTextAppearance(view.getContext(), R.style.tab_bar_filter_text);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// One bare Button per row. bindView relies on this and casts the view back to Button.
		Button button = new Button(parent.getContext());
		
		return button;
	}
}
