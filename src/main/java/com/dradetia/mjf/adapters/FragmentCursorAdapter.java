/*
 * Pages through cursor rows, creating one DataDetailFragment per row from the row's _ID and
 * configuring it with the item type and view mode. Each fragment reports content changes back to
 * this adapter. The adapter then reloads the visible fragment and, when a vote changed, every
 * other live fragment too.
 */
package com.dradetia.mjf.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dradetia.mjf.controllers.ContentController;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.fragments.DataDetailFragment;

public class FragmentCursorAdapter extends CursorFragmentStatePagerAdapter implements ContentController.ControlLoadListener {
	private DataType itemType;
	private int viewMode;
	
	public FragmentCursorAdapter(FragmentManager fm, Cursor cursor, DataType itemType, int viewMode) {
		super(fm, cursor);

		this.itemType = itemType;
		this.viewMode = viewMode;
	}
	
	@Override
	public Fragment createFragment(Cursor cursor) {
		DataDetailFragment f = DataDetailFragment.newInstance(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
		// Registering this adapter lets the fragment's content changes reach onContentChanged.
		f.setControlListener(this);
		f.configure(itemType, viewMode);
		
		return f;
	}

	public Fragment getFragmentAt(int position) {
		// Returns null when the position is past the end of the list or its slot is empty.
		if (fragments.size() > position) {
			Fragment f = fragments.get(position);
			if (f != null)
				return f;
		}
		return null;
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public void onContentChanged(ContentValues values) {
		try {
			((DataDetailFragment)getPrimaryItem()).reload();
			
			// Only bother updating other views if there was a change to the Vote column
			if (values.containsKey("Vote")) {
				for (int i = 0; i < fragments.size(); i++) {
					Fragment f = fragments.get(i);
					if (f != null && f != getPrimaryItem())
						((DataDetailFragment)f).reload();
				}
			}
			
		} catch (Exception e) {
			// Any error while reloading, such as a primary item that is not a DataDetailFragment,
			// is only printed.
			e.printStackTrace();
		}
	}
}
