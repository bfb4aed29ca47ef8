/*
 * Draws the column of location names beside the grid. Each location gets one fixed-height text
 * cell plus a divider, inside a scroll view so the column can scroll vertically in step with the
 * rows. loadLocations rebuilds the column from a cursor and records the location IDs in cursor
 * order, which tells the caller which location each grid row belongs to. Colors come from
 * settings, with resource defaults.
 */
package com.dradetia.mjf.gridsched;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;

import java.util.ArrayList;
import java.util.List;

public class LocationAxisView extends SyncScrollView {
    protected int rowHeight;
    protected int cellPadding;
    protected int textColor;
    protected float textSize;
    protected LinearLayout cellsLayout;
    protected LowerCasePreferences settings;
    /**
     * Location IDs in display order: index i is the ID shown in cell i.
     */
    protected List<Integer> rowIds;

    public LocationAxisView(Context context, LowerCasePreferences settings) {
        super(context);
        this.settings = settings;
        this.rowIds = new ArrayList<>();
        this.rowHeight = Math.round(getResources().getDimension(R.dimen.gs_data_row_height));
        this.cellPadding = Math.round(getResources().getDimension(R.dimen.gs_locationaxis_cell_padding));

        this.textColor = ColorUtils.parseColor(settings.getString("GridAxisTextColor",
                                               getResources().getString(R.string.gs_locationaxis_text_color)));
        this.textSize = getResources().getDimension(R.dimen.gs_locationaxis_textSize);

        this.cellsLayout = new LinearLayout(getContext());
        this.cellsLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        this.cellsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(this.cellsLayout);

        setBackgroundColor(ColorUtils.parseColor(settings.getString("GridScheduleAxisColor",
                                                                    context.getString(R.string.gs_locationaxis_bg_color))));
    }

    /**
     * Returns null when the cursor is empty or lacks either the _id or the Name column; the column
     * is still cleared first in those cases. Otherwise it returns the rowIds field itself, so a
     * later clearCells or loadLocations changes the list the caller holds.
     */
    public List<Integer> loadLocations(Cursor cursor) {
        List<Integer> list;
        clearCells();
        TextView cellView;

        if(cursor.moveToFirst()) {
            int colLocationId = cursor.getColumnIndex("_id"),
                    colLocationName = cursor.getColumnIndex("Name");
            if(colLocationId != -1 && colLocationName != -1) {
                int locationId;
                String locationName;
                // One params object is shared by every cell. Each cell is full width and one data
                // row tall.
                ViewGroup.LayoutParams cellParams = new ViewGroup.LayoutParams(-1, this.rowHeight);
                do {
                    locationId = cursor.getInt(colLocationId);
                    locationName = cursor.getString(colLocationName);
                    cursor.getPosition();
                    this.rowIds.add(locationId);
                    cellView = new TextView(getContext());
                    cellView.setLayoutParams(cellParams);
                    cellView.setText(locationName);
                    cellView.setTextColor(this.textColor);
                    // getDimension returns pixels, so the size is passed in raw pixel units.
                    cellView.setTextSize(0, this.textSize);
                    cellView.setGravity(17);
                    cellView.setPadding(this.cellPadding, this.cellPadding, this.cellPadding, this.cellPadding);
                    // Long names wrap to at most four lines and end in an ellipsis.
                    cellView.setMaxLines(4);
                    cellView.setEllipsize(TextUtils.TruncateAt.END);
                    this.cellsLayout.addView(cellView);

                    this.cellsLayout.addView(GridScheduleLayout.createDivider(getContext(), this.settings, 0));
                }
                while(cursor.moveToNext());

                list = this.rowIds;
            }
            else {
                list = null;
            }
        }
        else {
            list = null;
        }
        return list;
    }

    public List<Integer> getLocationData() {
        return this.rowIds;
    }

    public void clearCells() {
        this.cellsLayout.removeAllViews();
        this.rowIds.clear();
    }
}
