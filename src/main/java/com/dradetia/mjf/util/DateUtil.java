package com.dradetia.mjf.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date and time texts.
 */
public class DateUtil {

	/** A time of day such as 9:30 PM, in the given time zone. */
	public static String formatTime(long millis, String timeZoneId) {
		SimpleDateFormat format = new SimpleDateFormat("h:mm a");
		format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		return format.format(new Date(millis));
	}

	/** A date such as Jun 2, 2027. */
	public static String formatDate(Date date) {
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
	}
}
