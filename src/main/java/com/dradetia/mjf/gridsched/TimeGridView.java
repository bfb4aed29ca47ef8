/*
 * Horizontal list of empty grid columns, one per interval step in the selected instance's time
 * zone. It counts slots with the same stepping loop as the time axis, so both hold the same number
 * of equal-width cells for a given range.
 */
package com.dradetia.mjf.gridsched;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import com.dradetia.mjf.gridsched.widget.HListView;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.util.LowerCasePreferences;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeGridView extends HListView {

	protected int startTime; // unix 10 digit timestamp
	protected int endTime; // unix 10 digit timestamp
	protected int intervalSeconds;
	protected String timeZoneId;
	
	protected LowerCasePreferences settings;
	protected GridCellAdapter adapter;
	
	public TimeGridView(Context context, LowerCasePreferences settings, int intervalSeconds) {
		super(context);
		
		this.settings = settings;
		this.intervalSeconds = intervalSeconds;
		timeZoneId = Instance.getSelectedInstanceTimeZone(settings);
		
		adapter = new GridCellAdapter(context, settings);
		setAdapter(adapter);
		
		setBackgroundColor(Color.TRANSPARENT);
	}

	public void setTimeRange(int startTime, int endTime) {
		
		this.startTime = startTime;
		this.endTime = endTime;
		
		int count = countSlots();
		
		adapter = new GridCellAdapter(getContext(), settings);
		// The count is set before setAdapter because GridCellAdapter.setCount sends no change
		// notice.
		adapter.setCount(count);
		setAdapter(adapter);
	}
	
	/**
	 * Returns how many steps of intervalSeconds from startTime begin before endTime, with longs
	 * guarding the millisecond product; zero when endTime is not after startTime.
	 */
	protected int countSlots() {
		
		int count = 0;
		
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(timeZoneId));
		calendar.setTimeInMillis((long)startTime * 1000);
		while (calendar.getTimeInMillis() < (long)endTime * 1000) {
			
			count ++;
			calendar.add(Calendar.SECOND, intervalSeconds);
		}
		
		return count;
	}

	public int getStartTime() {
		return startTime;
	}

	public int getEndTime() {
		return endTime;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Lets the list run its own touch handling but reports the event as not consumed, so
		// dispatch treats it as unhandled by this view.
		super.onTouchEvent(event);
		return false;
	};
	
}
