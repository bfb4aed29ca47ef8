/*
 * Shows the links attached to one parent record as a vertical stack of cells. A CursorLoader
 * queries a content URI built from resource strings. When rows arrive, bindCursor adds one
 * LinkCell per row with a thin divider between neighbours, or shows the empty text when nothing
 * matched. finishLoading is called after either path.
 */
package com.dradetia.mjf.views;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.RelativeLayout;

import com.dradetia.mjf.R;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;

public class LinksListView extends CursorListView {


	public LinksListView(Context context, LowerCasePreferences settings, String skinPath, long parentId, DataType databaseType,
			int loaderId, String dbNameOverride) {
		super(context, settings, skinPath, parentId, databaseType, loaderId, dbNameOverride);

	}
	
	@Override
	public String getEmptyListText() {
		return getSettings().getString("NoRecordsDetailLinksList", "There are no links associated with this record.");
	}
	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
		Resources r = getResources();
		String packageName = getContext().getPackageName();
		// The links_uri resource is a format pattern filled in the order package name, parent id,
		// parent data type, so its placeholders must keep that order.
		String uri = String.format(r.getString(R.string.links_uri), packageName, getParentId(), getParentDataType());
		String[] projection = r.getStringArray(R.array.links_projection);
		String sortOrder = r.getString(R.string.links_sort);
		return new CursorLoader(
				getContext(), Uri.parse(uri), projection, null, null, sortOrder);
	}
	
	@Override
	protected void bindCursor(Loader<Cursor> loader, Cursor cursor) {
		// The cell count is recorded before the empty check, so an empty result stores zero.
		setNumCells(cursor.getCount());
		
		if (!cursor.moveToFirst()) {
			showEmptyList();
		}
		else {
			// A height of 1 dp converted to pixels; the divider layout params below use it as a
			// fixed height at full parent width.
			final int pixelSize = AppHelper.dpToPx(1, getContext());
			
			int dividerColor = ColorUtils.parseColor(getSettings().getString("DetailTextColor", "#FF474747"));
			
			RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, pixelSize);
			// One template cell is built per bind, and each row gets a fresh cell constructed from
			// it, so every added view is a separate instance.
			LinkCell templateCell = new LinkCell(getContext(), getSettings(), getSkinPath());
			do {
				LinkCell linkCell = new LinkCell(templateCell);
				linkCell.bindCursor(cursor);
				addView(linkCell);
				// Thin divider between cells, none after the last one
				if (cursor.getPosition() < cursor.getCount() - 1) {
					View divider = new View(getContext());
					divider.setLayoutParams(mainParams);
					divider.setBackgroundColor(dividerColor);
					addView(divider);
				}
			} while (cursor.moveToNext());
			
		}
		invalidate();
		finishLoading();
	}


}
