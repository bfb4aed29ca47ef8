package com.dradetia.mjf.fragments;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The home menu as a list of labelled rows on the skin's cell background.
 */
public class ListPageFragment extends HomeFragment {

	@Override
	protected int getMenuViewType() {
		return 0;
	}

	@Override
	protected AbsListView createMenuView() {
		ListView list = new ListView(getActivity());
		list.setDividerHeight(0);
		return list;
	}
}
