/*
 * Supplies one disabled, blank cell whose width equals a time range converted to pixels, so a
 * horizontal list can be pushed along by that span.
 */
package com.dradetia.mjf.gridsched;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dradetia.mjf.gridsched.widget.AbsHListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter with a single empty view whose width spans the given time range at
 * the given scale.
 */
public class GridScheduleOffsetAdapter extends BaseAdapter {

	protected List<String> items = new ArrayList<String>();
	protected Context context;
	protected Integer startTime;
	protected int endTime;
	protected float scale;
	protected int width;

	public GridScheduleOffsetAdapter(Context context,
			float scale, int startTime,
			int endTime) {
		super();
		this.context = context;
		this.scale = scale;
		this.startTime = startTime;
		this.endTime = endTime;
		computeWidth();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {
		// Exactly one cell; getItem returns a fresh placeholder object for any position.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return new Object();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Layout params are set only when the view is first created, so a recycled view keeps its
		// earlier width.
		if (view == null) {
			view = new View(context);
			view.setLayoutParams(new AbsHListView.LayoutParams(width,
					LinearLayout.LayoutParams.FILL_PARENT));
		}

		return view;
	}
	
	public void computeWidth() {
		// Multiplies the span in seconds by the scale and rounds; for example, 0 to 3600 at scale
		// 0.05 gives 180 px.
		width = Math.round(((float)(endTime - startTime)) * scale);
	}

}
