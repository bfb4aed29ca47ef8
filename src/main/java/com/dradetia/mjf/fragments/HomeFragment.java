/*
 * Shows the selected instance's top-level menu items in an adapter view that a cursor loader
 * fills. onCreateView builds the view through createMenuView, which ListPageFragment overrides
 * together with getMenuViewType, and installs an adapter that starts with no cursor.
 * onActivityCreated starts loader 0, and each cursor it delivers is swapped into the adapter. A
 * tap reads the item's Type, Name and Custom columns and passes them, with the position and id, to
 * the hosting activity.
 */
package com.dradetia.mjf.fragments;

import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.ActivityContracts;
import com.dradetia.mjf.adapters.MenuCursorAdapter;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.util.ColorUtils;

/**
 * The home menu as a grid of the skin's icons, one for each top-level menu item of the selected
 * instance. A tap hands the item to the activity, a ChildAppSelectionListener.
 */
public class HomeFragment extends AppBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener {

	private MenuCursorAdapter adapter;

	/** The adapter's view type: 1 for grid icons. */
	protected int getMenuViewType() {
		return 1;
	}

	protected AbsListView createMenuView() {
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(GridView.AUTO_FIT);
		// AUTO_FIT lets the grid fit as many columns of this width as its own width allows.
		grid.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.menu_grid_column_width));
		return grid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AbsListView menu = createMenuView();
		// The adapter starts without a cursor, and rows appear only once onLoadFinished swaps one
		// in. The colour settings are stored as text and parsed here, with opaque black as the
		// default text colour.
		adapter = new MenuCursorAdapter(getActivity(), null, getMenuViewType(),
				ColorUtils.parseColor(getSettings().getString("MenuTextColor", "FF000000")),
				ColorUtils.parseColor(getSettings().getString("MenuCellColor", "")), getSkinPath());
		menu.setAdapter(adapter);
		menu.setOnItemClickListener(this);
		setRootView(menu);
		return menu;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The loader starts here, once the activity exists, because onCreateLoader needs the
		// activity for the package name and settings. After recreation, initLoader reuses the
		// existing loader 0.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Resources res = getResources();
		// The URI format string receives the package name and the selected instance id. The
		// projection and sort order come from resources.
		return new CursorLoader(getActivity(), Uri.parse(String.format(res.getString(R.string.menuitems_uri),
				getActivity().getPackageName(), Instance.getSelectedInstanceId(getSettings()))),
				res.getStringArray(R.array.menuitems_projection), null, null, res.getString(R.string.menuitems_sort));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor returns the old cursor without closing it; the loader owns its cursors and
		// closes them.
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Lets go of the cursor the loader is about to close, so the adapter no longer reads from
		// it.
		adapter.swapCursor(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItem returns the adapter's cursor moved to this position. The host activity must
		// implement ChildAppSelectionListener, or the cast throws.
		Cursor item = (Cursor) adapter.getItem(position);
		((ActivityContracts.ChildAppSelectionListener) getActivity()).onChildAppSelected(
				item.getInt(item.getColumnIndex("Type")), position, id,
				item.getString(item.getColumnIndex("Name")), item.getString(item.getColumnIndex("Custom")));
	}
}
