package com.dradetia.mjf.models;

import android.database.Cursor;

import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StringUtils;

/**
 * One record shown on a detail page: its own columns, its map location and the user's data for
 * it. A column the detail query lacks leaves its field at the default.
 */
public class DetailModel {
	public long id;
	public DataType type;
	public String title;
	public String description;
	public String imageUrl;
	public String webUrl;
	public String website;
	public String tickets;
	public String phone;
	public String email;
	public String directions;
	public String location;
	public String mapName;
	public String mapLocation;
	public long slideshowId;
	public long startTime;
	public long endTime;
	public String subheading1;
	public String subheading2;
	public String subheading3;
	public String subheading4;
	public String subheading5;
	public String shareMessage;
	public String notes;
	public boolean favorite;
	public float rating;
	public int vote;
	public double averageRating;
	public int totalVotes;
	/** Null when the totals are not shown for this type. */
	public Integer totalFavorites;

	/**
	 * Reads the first row. The share message is the type's &lt;prefix&gt;ShareMessage setting, else
	 * GeneralSocialCaption, with [Name] replaced by the record's title.
	 */
	public static DetailModel fromCursor(LowerCasePreferences settings, String prefix, DataType type, int index,
			Cursor cursor) {
		DetailModel model = new DetailModel();
		model.type = type;
		if (!cursor.moveToFirst()) {
			return model;
		}
		model.id = cursor.getLong(cursor.getColumnIndex("_id"));
		model.title = text(cursor, "Name");
		model.description = text(cursor, "Description");
		model.imageUrl = text(cursor, "Image");
		model.website = text(cursor, "URL");
		model.webUrl = model.website;
		model.tickets = text(cursor, "TicketURL");
		model.directions = text(cursor, "DirectionsURL");
		model.phone = text(cursor, "Phone");
		model.email = text(cursor, "Email");
		model.location = text(cursor, "Location");
		model.mapName = text(cursor, "MapName");
		model.mapLocation = text(cursor, "MapLocation");
		model.slideshowId = number(cursor, "SlideshowID");
		model.startTime = number(cursor, "StartDate");
		model.endTime = number(cursor, "EndDate");
		model.subheading1 = text(cursor, "Subheading1");
		model.subheading2 = text(cursor, "Subheading2");
		model.subheading3 = text(cursor, "Subheading3");
		model.subheading4 = text(cursor, "Subheading4");
		model.subheading5 = text(cursor, "Subheading5");
		model.notes = text(cursor, "Notes");
		model.favorite = number(cursor, "Favorite") == 1;
		model.vote = (int) number(cursor, "Vote");
		int column = cursor.getColumnIndex("Rating");
		model.rating = column == -1 ? 0 : cursor.getFloat(column);
		column = cursor.getColumnIndex("AverageRating");
		model.averageRating = column == -1 ? 0 : cursor.getDouble(column);
		model.totalVotes = (int) number(cursor, "TotalVotes");
		if (cursor.getColumnIndex("TotalFavorites") != -1) {
			model.totalFavorites = (int) number(cursor, "TotalFavorites");
		}
		String message = settings.getValueOr(prefix + "ShareMessage", settings.getString("GeneralSocialCaption", ""));
		model.shareMessage = message.replace("[Name]", model.title == null ? "" : model.title);
		return model;
	}

	/** A control's own text when it has one; null tells the caller to use the record's field. */
	public String resolveCustom(String custom) {
		return StringUtils.isEmpty(custom) ? null : custom;
	}

	private static String text(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index == -1 ? null : cursor.getString(index);
	}

	private static long number(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index == -1 ? 0 : cursor.getLong(index);
	}
}
