/*
 * Pages through a cursor of image URLs, creating one ImageFragment per row from its "url" column;
 * paging and state handling come from CursorFragmentStatePagerAdapter.
 */
package com.dradetia.mjf.adapters;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dradetia.mjf.fragments.ImageFragment;

public class UrlFragmentPagerAdapter extends CursorFragmentStatePagerAdapter {

	public UrlFragmentPagerAdapter(FragmentManager fm, Cursor c) {
		super(fm, c);
	}

	@Override
	public Fragment createFragment(Cursor c) {
		// The base class has already moved the cursor to this page's row.
		return ImageFragment.newInstance(c.getString(c.getColumnIndex("url")));
	}
}
