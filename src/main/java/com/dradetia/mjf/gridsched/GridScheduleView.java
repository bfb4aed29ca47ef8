package com.dradetia.mjf.gridsched;

import android.content.Context;
import android.view.MotionEvent;

import com.dradetia.mjf.gridsched.widget.HListView;
import com.dradetia.mjf.util.LowerCasePreferences;

/**
 * Horizontal list showing the current time indicator across the time range
 * of the schedule. Touch events are passed on but never consumed.
 */
public class GridScheduleView extends HListView {

	protected GridScheduleIndicatorAdapter adapter;
	protected LowerCasePreferences preferences;
	
	protected int rangeStart;
	protected int rangeEnd;
	protected String imagePathFormat;
	protected float scale;

	public GridScheduleView(Context context, LowerCasePreferences preferences, String imagePathFormat, float scale) {
		super(context);
		this.preferences = preferences;
		this.imagePathFormat = imagePathFormat;
		this.scale = scale;
	}
	
	/**
	 * Define the time range. For example, setRange(0, 3600) means a time range
	 * of minutes 0 to 59.
	 * 
	 * @param rangeStart
	 *            Start point.
	 * @param rangeEnd
	 *            End point.
	 */
	public void setRange(int rangeStart, int rangeEnd) {
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		
		// The adapter is created on the first call and kept; later calls only refresh it. After
		// clearAdapter, the next call builds a new one and reads the image width again.
		if(adapter == null) {
			adapter = new GridScheduleIndicatorAdapter(getContext(), preferences, imagePathFormat, scale);
			this.setAdapter(adapter);
		}
		
		refresh();
	}
	
	/**
	 * Refresh the view to show an updated indicator of the current time.
	 */
	public void refresh() {
		// Does nothing until setRange has created the adapter.
		if(adapter != null) {
			adapter.setTimeRange(rangeStart, rangeEnd);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the touch reach the views drawn beneath this one.
		super.onTouchEvent(event);
		// we send the events downwards, but we handle no event directly
		return false;
	}

	/**
	 * Detaches the indicator; refresh is a no-op until setRange is called again.
	 */
	public void clearAdapter() {
		this.setAdapter(null);
		adapter = null;
	}

}
