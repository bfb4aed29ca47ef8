package com.dradetia.mjf.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.enums.ListHeaderType;
import com.dradetia.mjf.fragments.dialogs.NetworkDialog;
import com.dradetia.mjf.tasks.AsyncLoadTask;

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
}
