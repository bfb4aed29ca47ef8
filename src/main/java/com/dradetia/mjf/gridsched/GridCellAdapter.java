/*
 * Supplies a set number of identical grid columns that do not respond to input, each a cell-wide,
 * full-height layout with a divider on its right edge. The only data it holds is the count given
 * through setCount.
 */
package com.dradetia.mjf.gridsched;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.dradetia.mjf.R;
import com.dradetia.mjf.gridsched.widget.AbsHListView;
import com.dradetia.mjf.util.LowerCasePreferences;

public class GridCellAdapter extends BaseAdapter {

	protected Context context;
	protected int count;
	protected int cellWidth;
	protected LowerCasePreferences settings;
	
	public GridCellAdapter(Context context, LowerCasePreferences settings) {
		
		this.context = context;
		this.settings = settings;
		
		// Cell width comes from the same dimension the time axis uses, so grid columns line up
		// with axis labels.
		cellWidth = Math.round(context.getResources().getDimension(R.dimen.gs_timeaxis_cell_width));
	}
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		RelativeLayout layout;
		
		// Cells carry no data, so a recycled view is returned unchanged and only new ones are
		// built.
		if (convertView == null) {
			
			layout = new RelativeLayout(context);
			layout.setLayoutParams(new AbsHListView.LayoutParams(cellWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			layout.setGravity(Gravity.RIGHT);
			layout.addView(GridScheduleLayout.createDivider(context, settings, 1));
			
			convertView = layout;
			
		}
		
		return convertView;
	}
	
	/**
	 * Sends no change notice, so set the count before handing the adapter to a list.
	 */
	public void setCount(int count) {
		this.count = count;
	}
}
