package com.dradetia.mjf.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.R;
import com.dradetia.mjf.controllers.ContentController;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.enums.ListHeaderType;
import com.dradetia.mjf.enums.ListOptions;
import com.dradetia.mjf.enums.SocialFlags;
import com.dradetia.mjf.fragments.dialogs.NetworkDialog;
import com.dradetia.mjf.handlers.AlertActionHandler;
import com.dradetia.mjf.handlers.ReminderReceiver;
import com.dradetia.mjf.holders.EventInfoHolder;

import com.dradetia.mjf.tasks.AsyncLoadTask;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * App-wide helpers: sizes for the skin's images, the network, links, and the SQL fragments that
 * the provider joins its lists with.
 */
public class AppHelper {

	/**
	 * Scales a size in pixels of a skin image to this screen. The skin's density is stored by
	 * DensityTask (mdpi skins are 160 dpi, the others 320).
	 */
	public static int scaleForDensity(int pixels, Context context) {
		int deviceDpi = context.getResources().getDisplayMetrics().densityDpi;
		int skinDpi = LowerCasePreferences.forSkin(context).getInt("SkinDensity", 320);
		return Math.round(pixels * (float) deviceDpi / skinDpi);
	}

	public static int dpToPx(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** Drops the drawables of a view tree, so that its bitmaps can be collected. */
	public static void releaseView(View view) {
		if (view == null) {
			return;
		}
		Drawable background = view.getBackground();
		if (background != null) {
			background.setCallback(null);
			view.setBackgroundDrawable(null);
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		if (view instanceof ViewGroup && !(view instanceof android.widget.AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				releaseView(group.getChildAt(i));
			}
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Tells the user when there is no network; true when there is one. */
	public static boolean checkNetwork(Context context) {
		boolean online = isNetworkAvailable(context);
		if (!online && context instanceof FragmentActivity) {
			NetworkDialog.newInstance().show(((FragmentActivity) context).getSupportFragmentManager(), "dialog");
		}
		return online;
	}

	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Fetches the weather feed of the backend into the provider, when weather is on. */
	public static void refreshWeather(Activity activity, LowerCasePreferences settings) {
		if (LowerCasePreferences.hasGeneralFlag(FeatureFlags.WeatherEnabled)) {
			new AsyncLoadTask().execute(new String[] { settings.getString("CloudDirectory", "") + "Feeds/weather.xml" });
		}
	}

	public static String getTableName(DataType type) {
		switch (type) {
		case Event:
			return "Events";
		case Item:
			return "Items";
		case SubItem:
			return "SubItems";
		case Location:
			return "Locations";
		case Vendor:
			return "Vendors";
		case VendorItem:
			return "VendorItems";
		case Sponsor:
			return "Sponsors";
		case List:
			return "Lists";
		case FeaturedContent:
			return "Featured";
		default:
			throw new IllegalArgumentException("No table for " + type.name());
		}
	}

	/** Joins Instances, through Locations for events. */
	public static String getInstancesJoin(DataType type) {
		if (type == DataType.Event) {
			return " LEFT JOIN Locations ON Events.LocationID = Locations._id"
					+ " LEFT JOIN Instances ON Locations.InstanceID = Instances._id";
		}
		return " LEFT JOIN Instances ON " + getTableName(type) + ".InstanceID = Instances._id";
	}

	/** Joins what a list's section headers are read from, as the column Header. */
	public static String getListHeaderJoin(ListHeaderType header, DataType type, String tableName, int instanceId) {
		switch (header) {
		case Categories:
			return " LEFT JOIN TagAssociations ON " + tableName + "._id = TagAssociations.ParentId AND TagAssociations.ParentType = "
					+ type.getCode() + " LEFT JOIN Tags ON TagAssociations.TagId = Tags._id";
		case TimeInterval:
			return " LEFT JOIN TimeIntervals ON Events.StartDate >= TimeIntervals.StartDate AND Events.StartDate < TimeIntervals.EndDate"
					+ " AND TimeIntervals.InstanceID = " + instanceId;
		default:
			return "";
		}
	}

	/** Joins Participants, which pairs events with items, for a list inside a parent. */
	public static String getParticipantsJoin(DataType type, DataType parentType) {
		if (type == DataType.Event && parentType == DataType.Item) {
			return " JOIN Participants AS Parents ON Events._id = Parents.EventID";
		}
		if (type == DataType.Item && parentType == DataType.Event) {
			return " JOIN Participants AS Parents ON Items._id = Parents.ItemID";
		}
		return "";
	}

	/** The condition that keeps the children of one parent record. */
	public static String getChildListWhere(DataType type, DataType parentType, int parentId) {
		if (type == DataType.Event && parentType == DataType.Item) {
			return "Parents.ItemID = " + parentId;
		}
		if (type == DataType.Item && parentType == DataType.Event) {
			return "Parents.EventID = " + parentId;
		}
		return getTableName(type) + ".ParentID = " + parentId;
	}

	/** The table whose Name and Description a list shows: Items for events shown with their item's info. */
	public static String getTableNameWithItemInfo(DataType type, int index) {
		if (type == DataType.Event && LowerCasePreferences.hasFlagFor(type, index, ListOptions.UseItemInfo)) {
			return getTableName(DataType.Item);
		}
		return getTableName(type);
	}

	/**
	 * The columns of a list: the type's own, then its section header and the user data that its
	 * settings turn on (the provider joins those tables on the same settings).
	 */
	public static String[] getProjection(Resources resources, LowerCasePreferences settings, DataType type, int index) {
		int base;
		switch (type) {
		case Event:
			base = LowerCasePreferences.hasFlagFor(type, index, ListOptions.UseItemInfo) ? R.array.events_w_item_info_projection
					: R.array.events_projection;
			break;
		case Item:
			base = R.array.items_projection;
			break;
		case Vendor:
			base = R.array.vendors_projection;
			break;
		case Sponsor:
			base = R.array.sponsors_projection;
			break;
		case SubItem:
			base = R.array.subitem_projection;
			break;
		case VendorItem:
			base = R.array.vendor_item_projection;
			break;
		default:
			base = R.array.generic_list_projection;
			break;
		}
		List<String> columns = new ArrayList<String>(Arrays.asList(resources.getStringArray(base)));
		switch (ListHeaderType.loadForDataType(settings, type, index)) {
		case Categories:
			columns.add("Tags.Name AS Header");
			break;
		case TimeInterval:
			columns.add("TimeIntervals.Name AS Header");
			break;
		default:
			break;
		}
		if (LowerCasePreferences.hasFlagFor(type, index, SocialFlags.FavoritesEnabled)
				|| LowerCasePreferences.hasFlagFor(type, index, SocialFlags.RatingsEnabled)
				|| LowerCasePreferences.hasFlagFor(type, index, SocialFlags.VotesEnabled)) {
			columns.addAll(Arrays.asList("UserData.Favorite AS Favorite", "UserData.Vote AS Vote", "UserData.Rating AS Rating"));
			if (LowerCasePreferences.hasFlagFor(type, index, SocialFlags.TotalFavoritesEnabled)
					|| LowerCasePreferences.hasFlagFor(type, index, SocialFlags.AvgRatingEnabled)
					|| LowerCasePreferences.hasFlagFor(type, index, SocialFlags.TotalVotesEnabled)) {
				columns.addAll(Arrays.asList("UserDataTotals.TotalFavorites AS TotalFavorites",
						"UserDataTotals.TotalVotes AS TotalVotes", "UserDataTotals.AverageRating AS AverageRating"));
			}
		}
		return columns.toArray(new String[columns.size()]);
	}

	/** A list's order: by section header first, then events by start and the others by name. */
	public static String getSortOrder(LowerCasePreferences settings, DataType type, int index) {
		String order = type == DataType.Event ? "StartDate, Name" : "Name";
		switch (ListHeaderType.loadForDataType(settings, type, index)) {
		case Categories:
			return "Header, " + order;
		case TimeInterval:
			return "TimeIntervals.StartDate, " + order;
		default:
			return order;
		}
	}

	/** The time zone of a row's instance (its TimeZone column), else of the selected instance. */
	public static TimeZone getTimeZone(Cursor cursor) {
		int column = cursor.getColumnIndex("TimeZone");
		String zone = column == -1 ? null : cursor.getString(column);
		if (StringUtils.isEmpty(zone)) {
			zone = LowerCasePreferences.lookupValue("Selected_InstanceTimeZone");
		}
		return StringUtils.isEmpty(zone) ? TimeZone.getDefault() : TimeZone.getTimeZone(zone);
	}

	/** Marks the record a favourite and offers its reminder and calendar entry. */
	public static void saveUserData(Activity activity, LowerCasePreferences settings, EventInfoHolder info, DataType type, int index) {
		setFavorite(activity, info.minute, type);
		showReminderDialog(activity, settings, info, type, index);
	}

	/** Clears the record's favourite and its reminder. */
	public static void removeUserData(Activity activity, LowerCasePreferences settings, EventInfoHolder info, DataType type, int index) {
		clearFavorite(activity, info.minute, type);
		cancelAlerts(activity, settings, info, type, index);
	}

	public static void setFavorite(Context context, long id, DataType type) {
		ContentValues values = new ContentValues();
		values.put("Favorite", 1);
		ContentController.writeUserData(context, id, type, values);
	}

	public static void clearFavorite(Context context, long id, DataType type) {
		ContentValues values = new ContentValues();
		values.put("Favorite", 0);
		ContentController.writeUserData(context, id, type, values);
	}

	/**
	 * For a favourited event of a list whose reminders or calendar items are on (and not turned
	 * off in the settings screen), asks whether to be reminded before it starts or to add it to
	 * the calendar.
	 */
	public static void showReminderDialog(Context context, LowerCasePreferences settings, final EventInfoHolder info,
			DataType type, int index) {
		boolean reminders = LowerCasePreferences.hasFlagFor(type, index, ListOptions.RemindersEnabled)
				&& settings.getBoolean("alerts_reminders", true) && info.startMillis != null
				&& info.startMillis > System.currentTimeMillis();
		boolean calendar = LowerCasePreferences.hasFlagFor(type, index, ListOptions.CalendarItemsEnabled)
				&& settings.getBoolean("alerts_calendar", true) && info.startMillis != null;
		if (!reminders && !calendar) {
			return;
		}
		final AlertActionHandler handler = new AlertActionHandler(context, settings);
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(info.title)
				.setMessage(R.string.reminder_prompt_message)
				.setNegativeButton(R.string.reminder_prompt_negative, null);
		if (reminders) {
			builder.setPositiveButton(R.string.reminder_prompt_remind, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.onReminderScheduled(info.minute, info.startMillis, false);
				}
			});
		}
		if (calendar) {
			builder.setNeutralButton(R.string.reminder_prompt_calendar, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					long end = info.endMillis == null ? info.startMillis : info.endMillis;
					handler.onCalendarEventAdded(info.minute, info.startMillis, end, info.title, info.location, info.notes, false);
				}
			});
		}
		builder.show();
	}

	/** Cancels the reminder of an event that is no longer a favourite. */
	public static void cancelAlerts(Context context, LowerCasePreferences settings, EventInfoHolder info, DataType type, int index) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarms.cancel(reminderIntent(context, info.minute, 0));
	}

	/** Sets the alarm that shows an event's reminder the given minutes before it starts. */
	public static void scheduleReminder(long eventId, long startMillis, int minutesBefore) {
		Context context = EventApplication.getAppContext();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarms.set(AlarmManager.RTC_WAKEUP, startMillis - minutesBefore * 60000L,
				reminderIntent(context, eventId, startMillis));
	}

	private static PendingIntent reminderIntent(Context context, long eventId, long startMillis) {
		Intent intent = new Intent(context, ReminderReceiver.class);
		intent.putExtra("EventID", eventId);
		intent.putExtra("StartDate", startMillis);
		return PendingIntent.getBroadcast(context, (int) eventId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/** Writes what is left of the input to the output; both stay open. */
	/** Reads the image file into the options, which ask for its bounds alone, and closes it. */
	public static void decodeBounds(String path, BitmapFactory.Options options) throws FileNotFoundException {
		FileInputStream in = new FileInputStream(path);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			closeQuietly(in);
		}
	}

	/** Closes the stream when there is one; a failure to close is only logged. */
	public static void closeQuietly(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = input.read(buffer)) > 0; ) {
			output.write(buffer, 0, n);
		}
	}

	/** The points of all the scavenger hunt's items together. */
	public static int getScavengerPointSum() {
		Context context = EventApplication.getAppContext();
		Cursor cursor = context.getContentResolver().query(
				Uri.parse(String.format(context.getString(R.string.sql_uri), context.getPackageName())), null,
				"SELECT SUM(PointValue) FROM ScavengerItems", null, null);
		int sum = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return sum;
	}
}
