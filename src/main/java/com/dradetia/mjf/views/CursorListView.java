/*
 * Shows the rows of one list type that belong to a parent record, as a vertical stack of list
 * cells. load stores the listener, list type and index, then starts a loader with this view as its
 * callbacks. onCreateLoader and onLoadFinished hand off to createCursorLoader and bindCursor,
 * which subclasses can replace. bindCursor rebuilds every child view from the cursor and ends in
 * finishLoading, which reports the row count to the listener.
 */
package com.dradetia.mjf.views;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.controllers.ExpandableDetailContainer;
import com.dradetia.mjf.dispatch.ActionRouter;
import com.dradetia.mjf.dispatch.UriBuilder;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.fragments.DataDetailFragment;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A detail card that lists the records of another type that belong to this one (an event's
 * artists, an artist's events), as list cells that open their own detail. Subclasses list other
 * rows through createCursorLoader and bindCursor.
 */
public class CursorListView extends LinearLayout implements ExpandableDetailContainer.ToggleInterceptor,
		LoaderManager.LoaderCallbacks<Cursor> {

	private final LowerCasePreferences settings;
	private final String skinPath;
	private final long parentId;
	private final DataType parentDataType;
	private DataType listType;
	private int listIndex;
	private int numCells;
	private ExpandableDetailContainer.ItemCountListener countListener;

	public CursorListView(Context context, LowerCasePreferences settings, String skinName, long parentId,
			DataType parentDataType, int parentIndex, String title) {
		super(context);
		setOrientation(VERTICAL);
		this.settings = settings;
		// A format pattern whose %1$s is left open for a file name inside the skin's folder; it is
		// given to each ListCellView and exposed by getSkinPath.
		this.skinPath = StorageUtils.getDirectory(context, "skins", false, true).getPath() + "/" + skinName + "/%1$s";
		this.parentId = parentId;
		this.parentDataType = parentDataType;
	}

	/** Starts the loader of the list; the listener is told how many rows it has. */
	public void load(LoaderManager loaderManager, DataDetailFragment.LoaderId loaderId, int index,
			ExpandableDetailContainer.ItemCountListener listener) {
		countListener = listener;
		// The list type is derived from the loader id, so the id chosen also decides which records
		// are listed.
		listType = DataDetailFragment.LoaderId.fromDataType(loaderId);
		listIndex = index;
		// initLoader reuses a loader already registered under this id in the manager instead of
		// creating one, so lists sharing a manager need different ids.
		loaderManager.initLoader(loaderId.getId(), null, this);
	}

	protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
		// The URI pattern is filled in order with the package, the selected instance, the list
		// type's code and index, then the parent's type code and id.
		String uri = String.format(getContext().getString(R.string.data_type_embedded_list_uri),
				getContext().getPackageName(), Instance.getSelectedInstanceId(settings), listType.getCode(), listIndex,
				parentDataType.getCode(), parentId);
		// An embedded list has no section headers, so their column and order are left out.
		List<String> projection = new ArrayList<String>(
				Arrays.asList(AppHelper.getProjection(getResources(), settings, listType, listIndex)));
		// The projection is copied into an ArrayList first because Arrays.asList gives a
		// fixed-size list, on which removeIf would throw as soon as a column matched.
		projection.removeIf(column -> column.endsWith(" AS Header"));
		// Events are sorted by start time and then name; every other type by name alone.
		return new CursorLoader(getContext(), Uri.parse(uri), projection.toArray(new String[projection.size()]), null,
				null, listType == DataType.Event ? "StartDate, Name" : "Name");
	}

	protected void bindCursor(Loader<Cursor> loader, Cursor cursor) {
		removeAllViews();
		// The count is stored before anything is bound, so an empty cursor reports 0 to the
		// listener.
		setNumCells(cursor.getCount());
		if (!cursor.moveToFirst()) {
			showEmptyList();
		} else {
			// Every row's _id is gathered first, so each cell's click can pass the whole list
			// along with its own id. For example, rows with ids 12, 40 and 7 give [12, 40, 7], and
			// the second cell routes to 40 with that array.
			final int[] ids = new int[cursor.getCount()];
			do {
				ids[cursor.getPosition()] = cursor.getInt(cursor.getColumnIndex("_id"));
			} while (cursor.moveToNext());
			// Rewinds after the id pass so the cell pass starts at the first row again.
			cursor.moveToFirst();
			do {
				ListCellView cell = new ListCellView(getContext(), settings, skinPath, listType, listIndex);
				cell.bindCursor(cursor);
				// Copied into a final local so the click listener keeps this row's id after the
				// cursor moves on.
				final int id = ids[cursor.getPosition()];
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentActivity activity = (FragmentActivity) getContext();
						ActionRouter.routeUrl(activity, activity, settings, activity.getSupportFragmentManager(), "",
								UriBuilder.buildDetailUri(activity.getPackageName(), id, listType, listIndex, ids));
					}
				});
				addView(cell);
			} while (cursor.moveToNext());
		}
		// Reached in the empty case too, once the child views are in place.
		finishLoading();
	}

	public String getEmptyListText() {
		return settings.getString("NoRecordsDetailList", "There are no records associated with this record.");
	}

	protected void showEmptyList() {
		TextView empty = new TextView(getContext());
		empty.setText(getEmptyListText());
		empty.setTextColor(ColorUtils.parseColor(settings.getString("DetailTextColor", "FF474747")));
		int padding = AppHelper.dpToPx(10, getContext());
		empty.setPadding(padding, padding, padding, padding);
		addView(empty);
	}

	/** Tells the card how many rows were added, so that it shows itself when there are some. */
	protected void finishLoading() {
		if (countListener != null) {
			countListener.onItemCountChanged(numCells);
		}
	}

	protected void setNumCells(int count) {
		numCells = count;
	}

	@Override
	public boolean canToggle(boolean isToExpand) {
		return false;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return createCursorLoader(id, args);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		bindCursor(loader, cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	public LowerCasePreferences getSettings() {
		return settings;
	}

	public String getSkinPath() {
		return skinPath;
	}

	public long getParentId() {
		return parentId;
	}

	public DataType getParentDataType() {
		return parentDataType;
	}
}
