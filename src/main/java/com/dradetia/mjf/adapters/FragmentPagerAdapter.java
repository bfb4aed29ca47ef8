/*
 * Shows one StaticDetailFragment per cursor row in a pager, each built from the row's "_id" and
 * configured with the page config and mode the adapter was given. The inherited fragments list
 * caches the created pages. getFragmentAt returns a cached page or null, and onContentChanged
 * reloads pages in place instead of rebuilding them.
 */
package com.dradetia.mjf.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.fragments.StaticDetailFragment;

public class FragmentPagerAdapter extends FragmentCursorAdapter {
	
	private DataType pageConfig;
	private int mode;

	public FragmentPagerAdapter(FragmentManager fm, Cursor cursor,
			DataType pageConfig, int mode) {
		super(fm, cursor, pageConfig, mode);
		
		this.pageConfig = pageConfig;
		this.mode = mode;
	}

	@Override
	public Fragment createFragment(Cursor cursor) {
		// The cursor must already sit on the row being paged to and must have an "_id" column; the
		// fragment is keyed only by that id.
		StaticDetailFragment fragment = StaticDetailFragment.newInstance2(cursor.getLong(cursor.getColumnIndex("_id")));
		
		// The adapter registers itself as the fragment's control listener, so controls inside a
		// page report back here.
		fragment.setControlListener(this);
		
		fragment.configure(this.pageConfig, this.mode);
		
		return fragment;
	}
	
	/**
	 * Return a fragment inside the pager for a position.
	 */
	@Override
	public Fragment getFragmentAt(int fragmentPosition ) {
		// Positions at or past the list size, and empty slots in the list, both give null rather
		// than an exception.
		if(this.fragments.size() > fragmentPosition) {
			Fragment foundFrag = this.fragments.get(fragmentPosition);
			
			if(foundFrag != null) {
				return foundFrag;
			}
		}
		
		return null;
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public void onContentChanged(ContentValues contentValues) {
		
		// Any exception is printed and swallowed, so one failing reload also skips the reloads
		// after it in the loop.
		try {
			//Always reload the active fragment
			((StaticDetailFragment)this.getPrimaryItem()).reload();
			
			// A change carrying a "Vote" key reloads every cached page. Other changes reload only
			// the visible one.
			if(contentValues.containsKey("Vote")) { // We'll have to reload all of them

				for(int i = 0; i < this.fragments.size(); i++) {
					Fragment fragment = this.fragments.get(i);
					
					// The primary item is skipped because it was already reloaded above.
					if(fragment != null && fragment != this.getPrimaryItem()) {
						((StaticDetailFragment)fragment).reload();
					}
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
