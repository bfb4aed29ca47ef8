/*
 * Shows the event information for the instance selected in settings as an expandable list, where
 * groups and children each come from their own cursor loader. onActivityCreated reads the instance
 * id, builds the adapter and its floating-group wrapper, sets up the list, and then starts the
 * group loader with id -1. Loader results flow through onLoadFinished into bindCursor. bindCursor
 * hands the group cursor to the adapter or, for any other loader id, builds a child cursor headed
 * by that group's description. The instance id must be set before any loader is created, because
 * every query URI is formatted from it.
 */
package com.dradetia.mjf.fragments;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.dradetia.mjf.R;
import com.dradetia.mjf.adapters.EventInfoAdapter;
import com.dradetia.mjf.holders.ListItemHolder;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.StringUtils;

public class EventInfoFragment extends AppBaseFragment implements
		LoaderManager.LoaderCallbacks {
	/**
	 * Saved under "curID" and restored on recreation with a default of -1; nothing else in this
	 * class reads it.
	 */
	private long curId = -1;
	/**
	 * Saved and restored like curId with a default of 0; it is not otherwise used in this class.
	 */
	private int curChoice = 0;
	/**
	 * Read from settings in onActivityCreated and formatted into every loader URI; it is -1 when
	 * no instance is selected.
	 */
	private long instanceId;

	private ExpandableListView listView;
	private EventInfoAdapter adapter;
    /**
     * Wraps adapter so the floating-group list can pin group headers; it is attached to the list
     * only on API 11 and up.
     */
    WrapperExpandableListAdapter stickyAdapter;

	public EventInfoFragment() {
		setLayoutId(R.layout.event_info_fragment);
	}

	public static EventInfoFragment newInstance() {
		EventInfoFragment frag = new EventInfoFragment();
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set here as well as in the constructor, so the layout id is in place before getLayoutId
		// is read just below.
		setLayoutId(R.layout.event_info_fragment);
		RelativeLayout root = (RelativeLayout) inflater.inflate(
				getLayoutId(), container, false);
		setRootView(root);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Resources resources = getResources();
		// Must be read before initLoader below, since onCreateLoader builds its URI from this
		// value.
		instanceId = getSettings().getLong("Selected_InstanceID", -1);

		adapter = new EventInfoAdapter(getActivity(), null,
				R.layout.event_info_cell, R.layout.event_info_cell,
				resources.getStringArray(R.array.event_info_projection), null,
				resources.getStringArray(R.array.event_info_projection), null,
				this, getSettings());

        stickyAdapter = new WrapperExpandableListAdapter(adapter);

		if (savedInstanceState != null) {
			curChoice = savedInstanceState.getInt("curChoice", 0);
			curId = savedInstanceState.getLong("curID", -1);
		}

		// Runs after both adapters exist, because setupListView attaches one of them to the list.
		setupListView();

		// Id -1 marks the group loader, and bindCursor and onLoaderReset branch on that id;
		// forceLoad asks for a fresh load even if the loader already holds data.
		getLoaderManager().initLoader(-1, null, this).forceLoad();
	}

	@Override
	public void onResume() {
		super.onResume();
		listView.invalidate();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curChoice", curChoice);
		outState.putLong("curID", curId);
	}

	/**
	 * Define the information to retrieve at the time of a group or child cursor
	 * load.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Resources resources = getActivity().getResources();
		Loader<Cursor> loader = null;
		// Id -1 queries the top level with parent 0. Any other id queries the children of the
		// parent named in the bundle, so a child loader must be started with a bundle holding
		// group_parent_id, or getInt fails on a null bundle.
		if (id == -1) {
			loader = new CursorLoader(
					getActivity(),
					Uri.parse(
							String.format(
									resources.getString(R.string.event_info_uri),
									getActivity().getPackageName(),
									Long.valueOf(instanceId), 0)),
					resources.getStringArray(R.array.event_info_projection),
					null, null, resources
							.getString(R.string.event_info_sort));
		} else {
			int parentId = bundle.getInt("group_parent_id");
			loader = new CursorLoader(
					getActivity(),
					Uri.parse(
							String.format(
									resources.getString(R.string.event_info_uri),
									getActivity().getPackageName(),
									Long.valueOf(instanceId), parentId)),
					resources.getStringArray(R.array.event_info_projection),
					null, null, resources
							.getString(R.string.event_info_sort));
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		bindCursor(loader, (Cursor) data);
	}

	public void bindCursor(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case -1:
			adapter.setGroupCursor(data);
			break;
		default:
			// Cursor for a child group
			final int groupPosition = adapter.getGroupPositions().get(
					loader.getId());

			// The columns cover both the description row and the queried rows, so the two can be
			// merged into one child cursor.
			MatrixCursor mCursor = new MatrixCursor(new String[] { "_id",
					"InstanceID", "Name", "Description", "Url", "ParentID",
					"SortId" });

			// Add the description as a first row in the event information list
			String description = adapter.getGroup(groupPosition).getString(
					adapter.getGroup(groupPosition).getColumnIndex(
							"Description"));
			if (!StringUtils.isEmpty(description)) {
				// A row with _id -1 and SortId -1 stands for the description, not a stored record.
				mCursor.addRow(new Object[] { -1, 0, "", description, "", 0, -1 });
			}

			// MergeCursor puts the description row first. For example, a description and three
			// queried rows give four child rows. An empty query gives just the description row,
			// and with no description either, the child cursor has no rows.
			Cursor newCursor = data.getCount() > 0 ? new MergeCursor(
					new Cursor[] { mCursor, data }) : mCursor;

			adapter.setChildrenCursor(groupPosition, newCursor);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Clears the adapter's cursor by loader id, the same way bindCursor sets it; a
		// NullPointerException during the child lookup is logged as a warning instead of thrown.
		if (loader.getId() == -1)
			adapter.setGroupCursor(null);
		else
			try {
				adapter.setChildrenCursor(adapter.getGroupPositions().get(loader.getId()), null);
			} catch (NullPointerException npe) {
				Log.w("TAG", "Adapter expired, try again on the next query: "
						+ npe.getMessage());
			}

	}

	/**
	 * Setup the list view component.
	 */
	private void setupListView() {
		Resources resources = getResources();

        // API 11 and up uses the floating-group list with the sticky wrapper, and older versions
        // use the plain list with the adapter directly; each branch looks up a different view id.
        if (Build.VERSION.SDK_INT >= 11) {
            listView = ((FloatingGroupExpandableListView) getView().findViewById(R.id.event_info_expandable_list_sticky));
        } else {
            listView = ((ExpandableListView) getView().findViewById(R.id.event_info_expandable_list));
        }

		listView.setVisibility(View.VISIBLE);

		listView.setCacheColorHint(resources
				.getColor(android.R.color.transparent));
		// Zero-alpha color drawables hide the dividers and the selection highlight.
		listView.setDivider(new ColorDrawable(0));
		listView.setChildDivider(new ColorDrawable(0));
		listView.setSelector(new ColorDrawable(0));
		listView.setChildIndicator(null);
		listView.setGroupIndicator(null);
		listView.setOverscrollFooter(null);
		listView.setIndicatorBounds(5, 20);

		// Transparent header view above the list
		View v = new View(getActivity());
		// A 10dp spacer row. The false argument to addHeaderView makes it unselectable, and it is
		// added before setAdapter, which older Android versions require.
		v.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, AppHelper.dpToPx(10,
						getActivity())));
		v.setBackgroundColor(ColorUtils.parseColor("#00000000"));
		listView.addHeaderView(v, null, false);

        if (Build.VERSION.SDK_INT >= 11) {
            listView.setAdapter(stickyAdapter);
        } else {
            listView.setAdapter(getCursorAdapter());
        }

		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View groupView,
					int groupPosition, long id) {
				// The group view's tag is cast to ListItemHolder, so every group view must carry
				// one.
				ListItemHolder holder = (ListItemHolder) groupView.getTag();

				// Returning true consumes the click, so only an expandable group (one with
				// children or a description) lets the default expand or collapse run.
				return !holder.expandable;
			}
		});
	}

	protected EventInfoAdapter getCursorAdapter() {
		return adapter;
	}
}
