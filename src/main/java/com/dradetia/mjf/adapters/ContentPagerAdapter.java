/*
 * Builds one pager fragment per cursor row: createFragment reads the row's _id, ParentID,
 * ParentType, Name, Custom and Image columns and passes them to FeatureFragment.newInstance, while
 * paging and counting come from CursorFragmentStatePagerAdapter.
 */
package com.dradetia.mjf.adapters;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dradetia.mjf.fragments.FeatureFragment;

public class ContentPagerAdapter extends CursorFragmentStatePagerAdapter {

	public ContentPagerAdapter(FragmentManager fm, Cursor cursor) {
		super(fm, cursor);
	}

    @Override
    public Fragment createFragment(Cursor cursor) {
        // Each column is found by name and read from whatever row the cursor is on when this
        // method is called.
        return FeatureFragment.newInstance(
                cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getLong(cursor.getColumnIndex("ParentID")),
                cursor.getInt(cursor.getColumnIndex("ParentType")),
                cursor.getString(cursor.getColumnIndex("Name")),
                cursor.getString(cursor.getColumnIndex("Custom")),
                cursor.getString(cursor.getColumnIndex("Image")));
    }


	@Override
	public int getCount() {
		return super.getCount();
	}
	
	

}
