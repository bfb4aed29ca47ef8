/*
 * Builds a calendar event row from the given times and texts and inserts it through the calendar
 * provider, after asking that provider which calendar to use.
 */
package com.dradetia.mjf.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Adds events to the device's calendar, in its first calendar.
 */
public class CalendarManager {

	private final Context context;

	private CalendarManager(Context context) {
		this.context = context;
	}

	public static CalendarManager getInstance(Context context) {
		// Makes a new object on each call and keeps only the application context, so no activity
		// is held by it.
		return new CalendarManager(context.getApplicationContext());
	}

	/** Inserts the event; the calendar's own id when it lists one, else the first (1). */
	public Uri addEvent(long startMillis, long endMillis, String title, String location, String description) {
		ContentResolver resolver = context.getContentResolver();
		// Used when the provider returns no cursor or no calendars; otherwise the first row it
		// returns wins.
		long calendarId = 1;
		Cursor calendars = resolver.query(CalendarContract.Calendars.CONTENT_URI,
				new String[] { CalendarContract.Calendars._ID }, null, null, null);
		if (calendars != null) {
			if (calendars.moveToFirst()) {
				calendarId = calendars.getLong(0);
			}
			calendars.close();
		}
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		values.put(CalendarContract.Events.DTSTART, startMillis);
		values.put(CalendarContract.Events.DTEND, endMillis);
		values.put(CalendarContract.Events.TITLE, title);
		values.put(CalendarContract.Events.EVENT_LOCATION, location);
		values.put(CalendarContract.Events.DESCRIPTION, description);
		// The event stores the device's current zone; the times themselves are absolute
		// milliseconds.
		values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		return resolver.insert(CalendarContract.Events.CONTENT_URI, values);
	}
}
