/*
 * Stacks one horizontal list per grid row in a vertical layout, each list followed by a divider,
 * inside a scroll view that can scroll in step with other views. Callers set the touch sync and
 * its fixed members with setSyncs, and the grid bounds with setGridBounds, before reset and
 * addRow. These calls come first because addRow copies the bounds into each new adapter and
 * registers each list with the touch sync. clearRows detaches the row adapters' cursors and
 * empties both the layout and the sync group.
 */
package com.dradetia.mjf.gridsched;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.ActivityContracts;
import com.dradetia.mjf.gridsched.widget.HListView;
import com.dradetia.mjf.util.LowerCasePreferences;

public class GridRowView extends SyncScrollView {
    protected HListTouchSync touchSync;

    protected TimeAxisView rowSync;
    protected GridScheduleView cellSync;
    protected TimeGridView headerSync;
    protected int gridStart, gridEnd;
    protected LowerCasePreferences settings;
    protected String itemKey;
    protected int mode;
    protected float pixelsPerUnit;
    protected LinearLayout rowsLayout;
    protected int rowHeight;
    protected ActivityContracts.DataListAdapterListener favoriteListener;

    public GridRowView(Context context, LowerCasePreferences settings,
                       String itemKey, int mode, float pixelsPerUnit, ActivityContracts.DataListAdapterListener favoriteListener) {
        super(context);
        this.settings = settings;
        this.itemKey = itemKey;
        this.mode = mode;
        this.pixelsPerUnit = pixelsPerUnit;
        this.rowsLayout = new LinearLayout(context);
        this.rowsLayout.setOrientation(LinearLayout.VERTICAL);
        this.rowsLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        addView(this.rowsLayout);

        // Uses the same dimension as the location axis cells, so each row lines up with its label.
        this.rowHeight = Math.round(getResources().getDimension(R.dimen.gs_data_row_height));
        this.favoriteListener = favoriteListener;
    }

    public void setGridBounds(int gridStart, int gridEnd) {
        this.gridStart = gridStart;
        this.gridEnd = gridEnd;
    }

    public void setSyncs(HListTouchSync touchSync, TimeAxisView rowSync, GridScheduleView cellSync, TimeGridView headerSync) {
        this.touchSync = touchSync;
        this.rowSync = rowSync;
        this.cellSync = cellSync;
        this.headerSync = headerSync;
    }

    /**
     * Empties the rows and re-seeds the touch sync with only the three fixed views passed to
     * setSyncs. It throws if setSyncs has not been called first.
     */
    public void reset() {
        this.rowsLayout.removeAllViews();
        this.touchSync.clear();
        this.touchSync.add(this.rowSync);
        this.touchSync.add(this.cellSync);
        this.touchSync.add(this.headerSync);
    }

    public void addRow(Cursor cursor) {
        HListView rowView = new HListView(getContext());
        rowView.setLayoutParams(new LinearLayout.LayoutParams(-1, this.rowHeight));
        this.rowsLayout.addView(rowView);

        BaseAdapter adapter;
        // A cursor with rows gets a full adapter. An empty cursor gets an offset adapter built
        // from the same scale and bounds.
        if(cursor.moveToFirst()) {
            // The scale and bounds are set before swapCursor, so the first bind sees them.
            adapter = new GridRowAdapter(getContext(), this.settings, this.itemKey, this.mode, this.favoriteListener);
            ((GridRowAdapter) adapter).setPixelsPerUnit(this.pixelsPerUnit);
            ((GridRowAdapter) adapter).setGridBounds(this.gridStart, this.gridEnd);
            ((GridRowAdapter) adapter).swapCursor(cursor);
        }
        else {
            adapter = new GridScheduleOffsetAdapter(getContext(), this.pixelsPerUnit, this.gridStart, this.gridEnd);
        }
        rowView.setAdapter(adapter);

        // Registering the list lets a touch on any row scroll every other row.
        this.touchSync.add(rowView);

        this.rowsLayout.addView(GridScheduleLayout.createDivider(getContext(), this.settings, 0));
    }

    public void clearRows() {
        // Dividers are interleaved with the rows, and the type checks skip them.
        for(int i = 0; i < this.rowsLayout.getChildCount(); i++) {
            View row = this.rowsLayout.getChildAt(i);
            if(row instanceof HListView && ((HListView) row).getAdapter() instanceof GridRowAdapter)
                ((GridRowAdapter) ((HListView) row).getAdapter()).swapCursor(null);
        }
        this.rowsLayout.removeAllViews();
        // Unlike reset, this leaves the touch sync empty, without the fixed views.
        this.touchSync.clear();
    }
}
