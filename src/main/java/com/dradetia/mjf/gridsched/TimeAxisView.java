/*
 * Horizontal list of time labels covering a range of seconds, one label per interval step in the
 * selected instance's time zone. Each setTimeRange rebuilds the labels and installs a fresh
 * adapter; clearLabels empties the current one.
 */
package com.dradetia.mjf.gridsched;

import android.content.Context;

import com.dradetia.mjf.R;
import com.dradetia.mjf.gridsched.widget.HListView;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.DateUtil;
import com.dradetia.mjf.util.LowerCasePreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class TimeAxisView extends HListView {
	
	protected int startTime; // unix 10 digit timestamp
	protected int endTime; // unix 10 digit timestamp
	protected int intervalSeconds;
	protected String timeZoneId;
	
	protected LowerCasePreferences settings;
	protected TimeAxisAdapter adapter;
	
	public TimeAxisView(Context context, LowerCasePreferences settings, int intervalSeconds) {
		super(context);
		
		this.settings = settings;
		this.intervalSeconds = intervalSeconds;
		timeZoneId = Instance.getSelectedInstanceTimeZone(settings);
		
		adapter = new TimeAxisAdapter(context, settings);
		setAdapter(adapter);
		
		setBackgroundColor(ColorUtils.parseColor(settings.getString("GridScheduleAxisColor", context.getString(R.string.gs_timeaxis_bg_color))));
	}

	public void setTimeRange(int startTime, int endTime) {
		
		this.startTime = startTime;
		this.endTime = endTime;
		adapter = new TimeAxisAdapter(getContext(), settings);
		// Built after the range fields are set, since buildLabels reads them.
		List<String> items = buildLabels();
		adapter.setItems(items);
		setAdapter(adapter);
	}
	
	/**
	 * Steps from startTime by intervalSeconds while still before endTime; for example 3600 to 7200
	 * by 1800 gives two labels, for 3600 and 5400, and equal start and end give none.
	 * intervalSeconds must be positive or the loop never ends.
	 */
	protected List<String> buildLabels() {
		
		List<String> items = new ArrayList<String>();
		
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(timeZoneId));
		// Seconds are widened to long before multiplying by 1000 so the millisecond value cannot
		// overflow int.
		calendar.setTimeInMillis((long)startTime * 1000);
		while (calendar.getTimeInMillis() < (long)endTime * 1000) {
			
			String label = DateUtil.formatTime(calendar.getTimeInMillis(), timeZoneId);
			items.add(label);
			
			calendar.add(Calendar.SECOND, intervalSeconds);
		}
		
		return items;
	}

	public int getStartTime() {
		return startTime;
	}

	public int getEndTime() {
		return endTime;
	}
	
	public void clearLabels() {
		adapter.setItems(new ArrayList<String>());
	}
	
}
