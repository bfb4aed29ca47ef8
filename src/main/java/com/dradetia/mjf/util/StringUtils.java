package com.dradetia.mjf.util;

import android.database.Cursor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * String helpers.
 */
public class StringUtils {

	/** True for null as well as for "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** True for null, "" and text of only whitespace. */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** A count with grouping, e.g. 1,234. */
	public static String formatCount(int count) {
		return NumberFormat.getIntegerInstance().format(count);
	}

	/** A rating with at most one decimal, e.g. 3.5 or 4. */
	public static String formatRating(float rating) {
		return new DecimalFormat("0.#").format(rating);
	}

	/**
	 * The text of a list cell's line, by the line type that the &lt;prefix&gt;CellLine&lt;n&gt;Type
	 * setting gives: 0 the name, 1 the description, 2 the location, 3 the start day and time, 4
	 * the start and end times. A column the row lacks gives "".
	 */
	public static String getCellText(int type, Cursor cursor) {
		switch (type) {
		case 1:
			return column(cursor, "Description");
		case 2:
			return column(cursor, "Location");
		case 3:
		case 4:
			int start = cursor.getColumnIndex("StartDate");
			if (start == -1 || cursor.getLong(start) <= 0) {
				return "";
			}
			SimpleDateFormat format = new SimpleDateFormat(type == 3 ? "EEE, MMM d h:mm a" : "h:mm a");
			format.setTimeZone(AppHelper.getTimeZone(cursor));
			String text = format.format(new Date(1000L * cursor.getLong(start)));
			int end = cursor.getColumnIndex("EndDate");
			if (type == 4 && end != -1 && cursor.getLong(end) > 0) {
				text += " - " + format.format(new Date(1000L * cursor.getLong(end)));
			}
			return text;
		default:
			return column(cursor, "Name");
		}
	}

	private static String column(Cursor cursor, String name) {
		int index = cursor.getColumnIndex(name);
		String value = index == -1 ? null : cursor.getString(index);
		return value == null ? "" : value;
	}

	/** Reads the stream to its end as UTF-8 text; a null stream reads as "". */
	public static String readStream(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
